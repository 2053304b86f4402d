// Stand-in for the DCloud H5+ runtime's IMgr: only the manager type enum is used (as the
// target of AbsMgr.processEvent).
package io.dcloud.common.DHInterface;

public interface IMgr {
    enum MgrType {
        WindowMgr
    }
}
