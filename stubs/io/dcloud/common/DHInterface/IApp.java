// Stand-in for the DCloud H5+ runtime's IApp: a started web app (returned by SDK.startWebApp).
package io.dcloud.common.DHInterface;

public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    /**
     * onStart once the app's first page has loaded; onPause(next, current) when another web app
     * is started in the same host; onStop then onStoped when the host stops the runtime.
     */
    interface IAppStatusListener {
        void onStart();

        void onPause(IApp next, IApp current);

        boolean onStop();

        String onStoped(boolean isWebAppStopedNow, String status);
    }
}
