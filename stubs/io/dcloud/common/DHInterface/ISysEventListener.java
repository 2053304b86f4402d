// Stand-in for the DCloud H5+ runtime's ISysEventListener: only its event type enum is used, to
// tell EntryProxy.onActivityExecute which activity event it is given.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onCreateOptionMenu,
        onKeyDown,
        onKeyUp,
        onKeyLongPress,
        onActivityResult
    }
}
