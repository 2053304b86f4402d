package com.galsatix.qjtc;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side of android.hardware.Camera under Robolectric: on a device a camera has one client at
 * a time, and opening a camera that is held throws "Fail to connect to camera service";
 * Robolectric's camera opens any number of times. A one-shot preview callback gets one frame, then
 * frames go nowhere until the next request; Robolectric's keeps it. held(id) is the camera in use,
 * and a run hands it what its sensor sees with takeFrame. Listed in a test's @Config(shadows).
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    private static final Map<Integer, Camera> HELD = new HashMap<>();

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback oneShot;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (HELD.containsKey(cameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        HELD.put(cameraId, camera);
        return camera;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        HELD.values().remove(camera);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        oneShot = callback;
    }

    /** A frame (NV21) of the sensor: false when no one asked for a frame, true when the one-shot callback got it. */
    public boolean takeFrame(byte[] frame) {
        if (oneShot == null || !isPreviewing()) {
            return false;
        }
        super.setOneShotPreviewCallback(null);
        Camera.PreviewCallback callback = oneShot;
        oneShot = null;
        callback.onPreviewFrame(frame, camera);
        return true;
    }

    public static Camera held(int cameraId) {
        return HELD.get(cameraId);
    }

    /** The phone switched on: no camera held. Robolectric resets only its own shadows, so a test calls this first. */
    public static void reset() {
        HELD.clear();
    }
}
