/*
 * Runs the scan loop on the main thread. It requests one preview frame at a time for a background
 * decode thread, which rotates the frame to portrait, decodes only the crop area with ZXing, and
 * posts success or failure back. A failure requests the next frame while in PREVIEW. A success
 * switches to SUCCESS and hands the message to the activity, after which restart_preview resumes
 * scanning. quitSynchronously moves to DONE, which ends the loop.
 */
package zbarcode.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import zbarcode.camera.CameraManager;

/**
 * 扫码消息处理（主线程）。
 * 创建时开始预览，并开一个解码线程：每取到一帧预览数据，旋转成竖屏后只解扫描框（activity.initCrop()）内的部分。
 * 解出后发R.id.decode_succeeded（obj为文本）交给activity.checkResult；解不出发R.id.decode_failed，接着取下一帧。
 * activity要求重新扫描时发R.id.restart_preview。
 */
public class MainHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureBaseActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;
    /**
     * 扫描框在竖屏预览帧中的位置，主线程算好给解码线程用
     */
    private volatile Rect cropRect;

    public MainHandler(CaptureBaseActivity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper());
        // Starting in SUCCESS is what lets the restart call below move to PREVIEW and request the
        // first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW means a decode_failed still in flight no longer requests frames.
            state = State.SUCCESS;
            activity.checkResult(message);
        } else if (message.what == R.id.decode_failed) {
            // 这一帧没解出，继续取下一帧
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    private void restartPreviewAndDecode() {
        // A restart acts only after a success, so restart_preview during scanning or after
        // quitting is ignored and does not double the frame requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            // The crop is recomputed on each restart and read by the decode thread through the
            // volatile field.
            cropRect = activity.initCrop();
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * 停止预览和解码线程，并丢掉还没处理的结果
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to finish its current frame.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Queued results are dropped so the activity gets no decode callbacks that were posted
        // before quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    /**
     * 解码线程上的handler
     */
    private class DecodeHandler extends Handler {

        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        /**
         * @param data   横向预览帧（NV21，只用前width*height个亮度字节）
         * @param width  帧宽
         * @param height 帧高
         */
        private void decode(byte[] data, int width, int height) {
            // 竖屏显示：亮度数据顺时针转90度，宽高互换
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) of the landscape frame lands at row x, column height - 1 - y of
                    // the portrait image. For example, with width 4 and height 2, pixel (0, 0)
                    // goes to index 1, the top-right corner.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int portraitWidth = height;
            int portraitHeight = width;

            Rect rect = new Rect(cropRect);
            // intersect clips the crop to the frame; if the two do not overlap at all, the whole
            // frame is decoded instead.
            if (!rect.intersect(0, 0, portraitWidth, portraitHeight)) {
                rect.set(0, 0, portraitWidth, portraitHeight);
            }
            Result rawResult = null;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 这一帧没有码
            } finally {
                // The reader is reset whether or not a code was found, so state from this frame
                // does not carry over to the next.
                reader.reset();
            }
            if (rawResult != null) {
                Message.obtain(MainHandler.this, R.id.decode_succeeded, rawResult.getText()).sendToTarget();
            } else {
                Message.obtain(MainHandler.this, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
