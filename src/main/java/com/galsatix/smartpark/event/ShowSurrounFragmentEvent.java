/*
 * Wraps one boolean from the constructor, read back through isRecommendParking; there is no
 * setter, so the value never changes.
 */
package com.galsatix.smartpark.event;

public class ShowSurrounFragmentEvent {
    private boolean isRecommendParking;

    public ShowSurrounFragmentEvent(boolean isRecommendParking) {
        this.isRecommendParking = isRecommendParking;
    }

    public boolean isRecommendParking() {
        return isRecommendParking;
    }
}
