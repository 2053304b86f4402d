// Stand-in for the DCloud H5+ runtime's ICore: the handle of a started runtime core, handed to
// the host's ICoreStatusListener and then to SDK.initSDK.
package io.dcloud.common.DHInterface;

public interface ICore {

    /**
     * Host callbacks, called in this order by EntryProxy.onCreate: onCoreReady, onCoreInitEnd;
     * onCoreStop when EntryProxy.onStop ends the core.
     */
    interface ICoreStatusListener {
        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);

        boolean onCoreStop();
    }
}
