/*
 * Runs CaptureActivity against a local BackendServer and a shadowed device camera. It feeds the
 * scanner QR frames and album images and checks where each decoded text goes: a charge request, a
 * web page, a toast or a retry dialog. Scanners are opened through openScanner, which records
 * their controllers so closeScanners can tear down whatever is left after each test. await pumps
 * the main looper while decoding and HTTP work run on other threads. In the charge cases, logIn
 * supplies the token that the server later sees as the SESSIONNO header, and the requests it
 * received are read back through BackendServer.requests.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.qjtc.ShadowDeviceCamera;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.view.JSGoodCommonDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner: a code it sees through the camera (or in an album image) into each result path; the result and subway screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureActivityTest extends ServerTest {

    /**
     * The Robolectric application, cast to the app's own class. It supplies the started-activity
     * queue, the vibrator and audio services, and the cache directory used for album images.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test, in order, filled by the create listener set in
     * serverAndPhone. A size of 1 therefore means exactly one beep player was made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Controllers not yet closed: openScanner adds to the list, close removes from it, and
     * closeScanners drains the rest.
     */
    private final List<ActivityController<CaptureActivity>> scanners = new ArrayList<>();

    /** A fresh server; a phone whose back camera has a torch and whose player plays the beep (300 ms). */
    @Before
    public void serverAndPhone() throws Exception {
        BackendServer.start(port);
        ShadowDeviceCamera.reset();
        // Camera 0 is opened once before any scanner exists so its flash modes can include torch.
        // It is then released so the scanner can open it later.
        Camera camera = Camera.open(0);
        camera.getParameters().set("flash-mode-values", "auto,on,off,torch");
        camera.release();
        // Each media source reports a 300 ms duration and no preparation delay, so the beep player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Runs the main looper while the decoder, the server and the HTTP threads work, until done holds (5 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so one that already holds passes without
        // running the looper.
        boolean held = done.getAsBoolean();
        // At most 500 rounds of 10 ms bound the wait to about 5 s. Each round idles the main
        // looper so that posted results, toasts and activity starts can happen; if the condition
        // never holds, assertTrue fails the test.
        for (int i = 0; i < 500 && !held; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    /** Closes the scanners still open, as the system ends a finished or left screen. */
    @After
    public void closeScanners() {
        // close removes the controller it is given, so taking index 0 each time shrinks the list
        // until the loop ends.
        while (!scanners.isEmpty()) {
            close(scanners.get(0));
        }
    }

    private void close(ActivityController<CaptureActivity> scanner) {
        // Removing the controller before tearing it down keeps closeScanners from closing the same
        // scanner twice.
        scanners.remove(scanner);
        // pause, stop and destroy run in lifecycle order, so the scanner goes through its own
        // teardown as the system would drive it.
        scanner.pause().stop().destroy();
    }

    /** Opens the scanner (as the old home page's scan item does); its preview surface comes up. */
    private ActivityController<CaptureActivity> openScanner() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        scanners.add(controller);
        SurfaceView preview = controller.get().findViewById(R.id.capture_preview);
        // The fake surface holder does not fire its callbacks, so the test calls surfaceCreated on
        // each one. It iterates over a copy so that callbacks added or removed during the calls
        // don't disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        return controller;
    }

    /** A QR code of text (none for null) held in the middle of the scan box: the camera's next frame shows it. */
    private static void show(Activity scanner, String text) throws Exception {
        // The frame places the code where the crop view sits over the preview; a null text gives a
        // frame with no code in it.
        byte[] frame = ShadowDeviceCamera.codeInBox(scanner.findViewById(R.id.capture_preview), scanner.findViewById(R.id.capture_crop_view), text);
        ShadowDeviceCamera sensor = Shadow.extract(ShadowDeviceCamera.held(0));
        // await retries takeFrame, with looper runs in between, until it returns true.
        await(() -> sensor.takeFrame(frame));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started() {
        // Each call pops one intent from the application's queue, so a second call sees the next
        // start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that the intent opens the in-app WebViewActivity with the given url and param extras,
     * flagged as internal and with a native title bar. A null param means the intent has no param
     * extra.
     */
    private static void assertPage(String url, String param, Intent page) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("WEBVIEW_URL_INTENT"));
        assertEquals(param, page.getStringExtra("WEBVIEW_PARAM_INTENT"));
        assertTrue(page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", false));
        assertTrue(page.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false));
    }

    private static String lastOrder() throws Exception {
        // The ordid of the last order the server recorded under scan/orders; the charge-state page
        // must receive it as orderId.
        JSONArray orders = BackendServer.data().getJSONObject("scan").getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1).getString("ordid");
    }

    @Test
    public void aChargerCodeStartsChargingAndOpensTheChargeState() throws Exception {
        logIn("TK-10001-A");
        CaptureActivity scanner = openScanner().get();
        scanner.findViewById(R.id.rl_bottom_item_charge).performClick();
        show(scanner, "CP110101001-01");
        Intent[] page = new Intent[1];
        // The lambda can only write to an array element, so the started intent is kept in page[0]
        // for the check at the end.
        await(() -> (page[0] = started()) != null);
        BackendServer.Request request = BackendServer.requests("charge/scanCharge").get(0);
        assertEquals("TK-10001-A", request.header("SESSIONNO"));
        assertEquals("CP110101001-01", request.json().getString("sn"));
        assertEquals(Constants.APP_TIANQI_ACCOUNT, request.json().getString("topAccount"));
        assertPage(Constants.SCAN_CHARGE_STATE, "{\"orderId\":\"" + lastOrder() + "\"}", page[0]);
    }

    @Test
    public void chargeErrorsShowTheirToastAndTheScannerReadsOn() throws Exception {
        ActivityController<CaptureActivity> controller = openScanner();
        CaptureActivity scanner = controller.get();
        // The charge tab is chosen before any login. Logging in afterwards still counts, because
        // the session is read when a code is handled.
        scanner.findViewById(R.id.rl_bottom_item_charge).performClick();
        // The user has an order charging: 1438 and its own words.
        logIn("TK-10003-A");
        show(scanner, "CP110101001-01");
        await(() -> "您有充电中的订单，请结束充电后在试！".equals(toast()));
        // Another code: the server's message.
        logIn("TK-10001-A");
        show(scanner, "CP110101001-02");
        await(() -> "该充电桩正在使用中".equals(toast()));
        // The server can't be reached: nothing to say, the next code goes through.
        BackendServer.stop();
        show(scanner, "CP110101001-01");
        show(scanner, null);
        BackendServer.start(port);
        show(scanner, "CP110101001-01");
        await(() -> started() != null);
        // One recorded request shows that the attempt made while the server was down never reached
        // it.
        assertEquals(1, BackendServer.requests("charge/scanCharge").size());
        // Back from that page logged out: asked to log in, nothing sent.
        GlobalApplication.clearPreferences();
        controller.pause().resume();
        show(scanner, "CP110101001-02");
        await(() -> "请先登录".equals(toast()));
        assertEquals(1, BackendServer.requests("charge/scanCharge").size());
    }

    @Test
    public void aPayCodeOpensItsPage() throws Exception {
        ActivityController<CaptureActivity> controller = openScanner();
        String pay = "http://127.0.0.1:" + port + "/pay/toPage?parkNo=P110101002";
        // The scanner reads on past a frame with no code; only the pay URL after it leads to a
        // page.
        show(controller.get(), null);
        show(controller.get(), pay);
        await(() -> controller.get().isFinishing());
        // A pay URL on this server opens with &fromType=app appended; the URL of another host
        // further down opens unchanged.
        assertPage(pay + "&fromType=app", null, started());
        // The first scanner is torn down before a second one opens the camera.
        close(controller);

        // A code of another page opens as it is.
        CaptureActivity scanner = openScanner().get();
        show(scanner, "https://example.com/pay?order=9");
        await(() -> scanner.isFinishing());
        assertPage("https://example.com/pay?order=9", null, started());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlbumImageIsDecodedOrOffersARetry() throws Exception {
        CaptureActivity scanner = openScanner().get();
        File plain = image("plain.png", null), coded = image("coded.png", "http://127.0.0.1:" + port + "/pay/toPage?parkNo=P110105001");
        scanner.findViewById(R.id.tv_photo_select).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An all-white image decodes to nothing and brings up the retry dialog; its positive
        // button starts a new pick.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));
        ShadowLooper.idleMainLooper();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof JSGoodCommonDialog && retry.isShowing());
        assertEquals("扫描失败,请重试", ((TextView) retry.findViewById(R.id.tv_dialog_message)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        retry.findViewById(R.id.tv_dialog_positive).performClick();
        pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(coded)));
        ShadowLooper.idleMainLooper();
        assertPage("http://127.0.0.1:" + port + "/pay/toPage?parkNo=P110105001&fromType=app", null, started());
    }

    /** A PNG in the album: the QR code of text on white, or white only. */
    private File image(String name, String text) throws Exception {
        // new BitMatrix(300) is a 300 by 300 matrix with no dark cells, so a null text gives an
        // image that is white only. A set cell is painted black (0) and any other cell white
        // (0xffffff).
        BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage png = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                png.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The file goes to the app's cache directory; the picker result carries its file URI.
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(png, "png", file);
        return file;
    }

    @Test
    public void lightModeTabsInputAndHelp() throws Exception {
        CaptureActivity scanner = openScanner().get();
        Camera camera = ShadowDeviceCamera.held(0);
        View lamp = scanner.findViewById(R.id.image_lamp);
        // The first tap sets the camera to torch with the open icon; the second tap sets it back
        // to off with the closed icon.
        lamp.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_light_open, shadowOf(lamp.getBackground()).getCreatedFromResId());
        lamp.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_light_close, shadowOf(lamp.getBackground()).getCreatedFromResId());

        // Pay mode first: no input or help; charge mode shows them.
        View input = scanner.findViewById(R.id.rl_item_input), help = scanner.findViewById(R.id.rl_item_help);
        // The scanner starts in pay mode. Choosing charge shows input and help, the charge icon
        // turns selected, the charge label turns 0xFF3296FA and the pay label 0xFFBCBCBC.
        assertEquals(View.GONE, input.getVisibility());
        scanner.findViewById(R.id.rl_bottom_item_charge).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(R.drawable.ic_scan_bottom_charge_select, shadowOf(((ImageView) scanner.findViewById(R.id.iv_bottom_item_charge)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF3296FA, ((TextView) scanner.findViewById(R.id.tv_bottom_item_charge)).getCurrentTextColor());
        assertEquals(0xFFBCBCBC, ((TextView) scanner.findViewById(R.id.tv_bottom_item_pay)).getCurrentTextColor());
        input.performClick();
        assertPage(Constants.SCAN_CHARGE_INPUT, "{}", shadowOf(scanner).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        help.performClick();
        assertPage(Constants.SCAN_CHARGE_HELP, "{}", shadowOf(scanner).getNextStartedActivity());
        scanner.findViewById(R.id.rl_bottom_item_pay).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(R.drawable.ic_scan_bottom_pay_select, shadowOf(((ImageView) scanner.findViewById(R.id.iv_bottom_item_pay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBusyCameraOffersTheAppSettings() throws Exception {
        Camera other = Camera.open(0);
        CaptureActivity scanner = openScanner().get();
        // The camera is already held by another opener, so exactly one dialog is shown. Its
        // positive button opens this app's details settings and finishes the scanner.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.string_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(scanner).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(scanner.isFinishing());
        other.release();
    }

    @Test
    public void aResultBeepsAndVibrates() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);
        ActivityController<CaptureActivity> controller = openScanner();
        show(controller.get(), "https://example.com/pay?order=1");
        await(() -> controller.get().isFinishing());
        // One decoded result creates a single player that is started, and vibrates for 200 ms.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        close(controller);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A silent phone only vibrates.
        ((AudioManager) app.getSystemService(Activity.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity silent = openScanner().get();
        show(silent, "https://example.com/pay?order=2");
        await(() -> silent.isFinishing());
        // The player count stays at 1, so the silent ringer made no new beep player while the
        // phone still vibrated.
        assertEquals(1, players.size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void afterAResultTheLightIsOffAndTheOpenCameraReadsOn() throws Exception {
        logIn("TK-10001-A");
        CaptureActivity scanner = openScanner().get();
        scanner.findViewById(R.id.rl_bottom_item_charge).performClick();
        Camera camera = ShadowDeviceCamera.held(0);
        View lamp = scanner.findViewById(R.id.image_lamp);
        lamp.performClick();
        show(scanner, "CP000000000-00");
        await(() -> "未找到该充电桩".equals(toast()));
        // After the not-found toast the flash is back off with the closed icon. A further tap
        // turns the torch on again.
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_light_close, shadowOf(lamp.getBackground()).getCreatedFromResId());
        lamp.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());

        show(scanner, "CP110101001-01");
        await(() -> started() != null);
        // The same Camera object is still held and no alert dialog appeared, so the scanner kept
        // its open camera through the result and read the next code.
        assertSame(camera, ShadowDeviceCamera.held(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theResultAndSubwayScreens() {
        CaptureResultActivity result = Robolectric.buildActivity(CaptureResultActivity.class,
                new Intent().putExtra("WEBVIEW_URL_INTENT", "CP110101001-01")).setup().get();
        // The result screen shows whatever text arrives in the WEBVIEW_URL_INTENT extra.
        assertEquals("CP110101001-01", ((TextView) result.findViewById(R.id.tv_scan_result)).getText().toString());
        result.findViewById(R.id.iv_back).performClick();
        assertTrue(result.isFinishing());

        SubwayRouteActivity subway = Robolectric.buildActivity(SubwayRouteActivity.class).setup().get();
        assertEquals("地铁线路图", ((TextView) subway.findViewById(R.id.tv_titlebar_title)).getText().toString());
        ImageView map = subway.findViewById(R.id.iv_subway);
        assertEquals(R.drawable.ic_subway_route, shadowOf(map.getDrawable()).getCreatedFromResId());
        subway.findViewById(R.id.iv_titlebar_back).performClick();
        assertTrue(subway.isFinishing());
    }
}
