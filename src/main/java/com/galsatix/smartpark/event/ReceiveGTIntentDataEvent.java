/*
 * Wraps one push message string, set once in the constructor; a null argument passes through
 * unchecked.
 */
package com.galsatix.smartpark.event;

public class ReceiveGTIntentDataEvent {
    private String pushMsg;

    public ReceiveGTIntentDataEvent(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getPushMsg() {
        return pushMsg;
    }
}
