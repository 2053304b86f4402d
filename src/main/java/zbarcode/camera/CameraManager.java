/*
 * Opens the default camera for code scanning, picks a preview size close to the screen's shape,
 * and hands single preview frames to a Handler on request. openDriver must run before
 * startPreview, and requestPreviewFrame only works while the preview is running. cameraResolution,
 * set in openDriver, tells receivers the frame size. closeDriver stops the preview and releases
 * the camera so it can be opened again.
 */
package zbarcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机封装（android.hardware.Camera）。
 * 相机由打开它的CameraManager持有，closeDriver后别人才能再打开。
 * 预览方向固定为竖屏（旋转90度），预览尺寸为相机的横向尺寸。
 */
public class CameraManager {

    private Camera camera;

    private final Context context;
    /**
     * 预览尺寸（横向：x为宽，y为高）
     */
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开相机并把预览输出到holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // The camera is reused across calls; Camera.open() gives null when the device has no
            // back-facing camera, and that case is turned into an IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的相机");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = findPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // This rotates only the on-screen preview; the frame data stays landscape, which is why
        // the decoder rotates it itself.
        camera.setDisplayOrientation(90);
        cameraResolution = new Point(size.width, size.height);
    }

    /**
     * 选和屏幕（横过来）比例最接近、面积最接近的预览尺寸
     */
    private Camera.Size findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
        int screenShort = Math.min(dm.widthPixels, dm.heightPixels);
        float screenRatio = (float) screenLong / screenShort;
        // Falls back to the current preview size when the camera lists no supported sizes.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return best;
        }
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float areaDiff = Math.abs((float) size.width * size.height / ((float) screenLong * screenShort) - 1);
            // Aspect mismatch weighs ten times the area mismatch. Example on a 1920x1080 screen:
            // 1920x1080 scores 0, 1280x720 scores about 0.56 (same shape, 44% of the area), and
            // 1440x1080 scores about 4.7 (ratio 1.33 against 1.78).
            float score = Math.abs(ratio - screenRatio) * 10 + areaDiff;
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    /**
     * 关闭相机
     */
    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a pending frame request from firing after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，发给handler：what，arg1/arg2为帧的宽高，obj为NV21数据
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Each request yields at most one frame, so the receiver must ask again for
                    // the next one; the width and height come from cameraResolution.
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 打开闪光灯
     */
    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 关闭闪光灯
     */
    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Unsupported modes, like a closed camera, are ignored without any error.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }
}
