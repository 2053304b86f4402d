/*
 * Wraps one boolean fixed at construction, returned by getSurroundTabGone; no setter exists to
 * change it.
 */
package com.galsatix.smartpark.event;

public class SurroundTabGoneEvent {
    private boolean isSurroundTabGone;

    public SurroundTabGoneEvent(boolean isSurroundTabGone) {
        this.isSurroundTabGone = isSurroundTabGone;
    }

    public boolean getSurroundTabGone(){
        return isSurroundTabGone;
    }
}
