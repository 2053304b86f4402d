/*
 * Holds one boolean from the constructor's isShow argument, which getNewYearRedEnvelopes returns
 * unchanged; there is no setter.
 */
package com.galsatix.smartpark.event;

public class NewYearRedEnvelopesEvent {
    private boolean isNewYearRedEnvelopes;

    public NewYearRedEnvelopesEvent(boolean isShow) {
        this.isNewYearRedEnvelopes = isShow;
    }

    public boolean getNewYearRedEnvelopes() {
        return isNewYearRedEnvelopes;
    }
}
