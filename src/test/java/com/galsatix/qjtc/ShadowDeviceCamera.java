package com.galsatix.qjtc;

import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Host side of android.hardware.Camera under Robolectric: on a device a camera has one client at
 * a time, and opening a camera that is held throws "Fail to connect to camera service";
 * Robolectric's camera opens any number of times. A one-shot preview callback gets one frame, then
 * frames go nowhere until the next request; Robolectric's keeps it. held(id) is the camera in use,
 * and a run hands it what its sensor sees with takeFrame (codeInBox: a QR code held in a box of the
 * screen). Listed in the @Config(shadows) of a test and of the start command.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    /**
     * Static map from camera id to the open Camera. It persists across tests until reset().
     */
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
        // Opening a held id fails here the same way it does on a device.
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
        // Removes by value because the id is not kept per instance.
        HELD.values().remove(camera);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        // Kept here so takeFrame can deliver it once and then drop it.
        oneShot = callback;
    }

    /** A frame (NV21) of the sensor: false when no one asked for a frame, true when the one-shot callback got it. */
    public boolean takeFrame(byte[] frame) {
        // No pending request, or preview stopped: the frame goes nowhere.
        if (oneShot == null || !isPreviewing()) {
            return false;
        }
        // Cleared before the call, so a callback that asks again inside onPreviewFrame sets a new
        // one-shot that is not lost.
        super.setOneShotPreviewCallback(null);
        Camera.PreviewCallback callback = oneShot;
        oneShot = null;
        callback.onPreviewFrame(frame, camera);
        return true;
    }

    /**
     * What camera 0 sees (NV21) when a QR code of text (none for null) is held in the middle of box,
     * a view on the screen above preview, the view that shows the camera's frame.
     */
    public static byte[] codeInBox(View preview, View box, String text) throws WriterException {
        Camera.Size size = held(0).getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The sensor lies landscape; the screen shows its frame turned to portrait (h wide, w high), stretched.
        int[] at = new int[2];
        box.getLocationInWindow(at);
        // Maps screen pixels to the portrait frame (h wide, w high). For example, a 720×1280
        // preview over a 1280×720 size gives sx = sy = 1.
        float sx = (float) h / preview.getWidth(), sy = (float) w / preview.getHeight();
        // The code's side is 60% of the box's shorter side, in frame pixels.
        int side = (int) (Math.min(box.getWidth() * sx, box.getHeight() * sy) * 0.6f);
        // The top-left corner of the code in portrait coordinates, chosen so the code is centred
        // on the box.
        int left = (int) ((at[0] + box.getWidth() / 2f) * sx) - side / 2, top = (int) ((at[1] + box.getHeight() / 2f) * sy) - side / 2;
        // An empty BitMatrix is all light, so the frame shows no code.
        BitMatrix code = text == null ? new BitMatrix(side) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is w×h luma followed by w×h/2 chroma; a 1280×720 frame is 1,382,400 bytes. Chroma
        // of 128 keeps the frame grey.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Turns landscape (x, y) into portrait (h-1-y, x), then offsets by the code's
                // corner.
                int px = h - 1 - y - left, py = x - top;
                boolean dark = px >= 0 && py >= 0 && px < side && py < side && code.get(px, py);
                // Only luma is written: 20 for dark modules, 235 for light ones.
                frame[x + y * w] = (byte) (dark ? 20 : 235);
            }
        }
        return frame;
    }

    public static Camera held(int cameraId) {
        return HELD.get(cameraId);
    }

    /** The phone switched on: no camera held. Robolectric resets only its own shadows, so a test calls this first. */
    public static void reset() {
        HELD.clear();
    }
}
