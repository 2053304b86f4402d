/*
 * Wraps one boolean set in the constructor and read back through getParking, with no setter.
 */
package com.galsatix.smartpark.event;

public class ParkingingEvent {
    private boolean isParkinging;

    public ParkingingEvent(boolean isParkinging) {
        this.isParkinging = isParkinging;
    }

    public boolean getParking() {
        return isParkinging;
    }
}
