/*
 * Carries one int index, fixed at construction and exposed read-only.
 */
package com.galsatix.smartpark.event;

public class MoreCloseEvent {

    private int index;

    public MoreCloseEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
