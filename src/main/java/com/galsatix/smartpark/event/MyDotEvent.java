/*
 * Carries one flag, passed in as isShow and returned by getMyDot.
 */
package com.galsatix.smartpark.event;

public class MyDotEvent {
    private boolean hasDot;

    public MyDotEvent(boolean isShow) {
        this.hasDot = isShow;
    }

    public boolean getMyDot() {
        return hasDot;
    }
}
