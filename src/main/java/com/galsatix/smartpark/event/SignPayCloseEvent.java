/*
 * Holds a single boolean fixed in the constructor; getSignPayClose returns it, and no method can
 * change it later.
 */
package com.galsatix.smartpark.event;

public class SignPayCloseEvent {

    private boolean isCloseSignPayActivity;

    public SignPayCloseEvent(boolean isCloseSignPayActivity) {
        this.isCloseSignPayActivity = isCloseSignPayActivity;
    }

    public boolean getSignPayClose() {
        return isCloseSignPayActivity;
    }
}
