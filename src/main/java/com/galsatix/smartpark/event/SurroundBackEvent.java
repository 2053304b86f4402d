/*
 * Holds a single boolean fixed in the constructor; getSurroundBack returns it, and no method can
 * change it afterwards.
 */
package com.galsatix.smartpark.event;

public class SurroundBackEvent {

    private boolean isCloseSurroundFragment;

    public SurroundBackEvent(boolean isCloseSurroundFragment) {
        this.isCloseSurroundFragment = isCloseSurroundFragment;
    }

    public boolean getSurroundBack() {
        return isCloseSurroundFragment;
    }
}
