// Stand-in for the DCloud H5+ runtime's AbsMgr: base of the runtime's managers, which take
// events addressed to a manager type.
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
    public abstract Object processEvent(IMgr.MgrType type, int event, Object args);
}
