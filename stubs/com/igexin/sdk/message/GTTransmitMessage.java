/*
 * Stand-in for Getui's GTTransmitMessage: one pass-through message as handed to the app's
 * GTIntentService, with its payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
