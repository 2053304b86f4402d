package com.galsatix.qjtc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatix.smartpark.common.Constants;

import backend.BackendServer;
import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in (backend.BackendServer) on the loopback port
 * of Constants.BASE_URL, boots the Application of the manifest under Robolectric, launches the
 * launcher activity, runs the main looper on simulated time in 100 ms steps, each also 100 ms of real
 * time and not before the server has answered, drawing a frame each step as a device would (Fresco's
 * fade-in goes by frames), follows the activities it starts, then prints the activity in front with
 * its visible texts and the requests the server got, and writes target/start.png.
 * -Dstart.agree=true taps "agree" on the privacy dialog; -Dstart.seconds=N sets the simulated time.
 * -Dstart.location=LAT,LNG gives the device a GPS and network fix there (WGS-84) and grants the
 * location permissions; -Dstart.token=TOKEN logs that user of the server's data in first, as the H5
 * login page does it (the bridge's key-value store, JsHelper type 15: token and userInfo);
 * -Dstart.tap=TEXT[,TEXT...] taps each text in turn as soon as it is shown (e.g. 关闭 on the pop-up ad);
 * -Dstart.qualifiers=+h1100dp sets the device's resource qualifiers (here a taller screen).
 * -Dstart.activity=CLASS starts that activity of the manifest instead of the launcher.
 * As a device does, the player plays the scanner's beep (300 ms), the camera is ShadowDeviceCamera,
 * and a laid-out SurfaceView tells its holder's callbacks surfaceCreated; -Dstart.scan=TEXT holds a
 * QR code of TEXT in the scan box of the front screen, so the camera's preview frames show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceCamera.class)
public class StartApp {

    private final List<Activity> stack = new ArrayList<>();
    /**
     * Compared by identity so an equals() override cannot merge two callbacks. Each callback is
     * told only once.
     */
    private final Set<SurfaceHolder.Callback> surfaced = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        BackendServer.start(URI.create(Constants.BASE_URL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        // Splitting "" gives one empty part, so an absent property, or anything that is not two
        // parts, sets no fix.
        String[] at = System.getProperty("start.location", "").split(",");
        if (at.length == 2) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // The same fix is given again as the network provider, so both providers report it.
            fix.setProvider(LocationManager.NETWORK_PROVIDER);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        String token = System.getProperty("start.token", "");
        // Logs in before launch so the first screen finds the stored token.
        if (!token.isEmpty()) System.out.println("-- logged in: " + ServerTest.logIn(token));
        // Every media source reports a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String scan = System.getProperty("start.scan", "");
        // Set before launch so the first activity's resources use these qualifiers. A bare "+"
        // adds none.
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "+"));
        String screen = System.getProperty("start.activity", "");
        launch(screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen));
        boolean agree = Boolean.getBoolean("start.agree");
        long seconds = Long.getLong("start.seconds", 8);
        // With no property the list holds one "" and nothing is tapped. After each tap a "" is
        // appended, so get(0) never runs past the end.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.tap", "").split(",")));
        // seconds × 10 ticks of 100 ms each.
        for (int tick = 0; tick < seconds * 10; tick++) {
            // At least 100 ms of real time per tick, and longer while the server still has
            // requests in flight.
            do {
                Thread.sleep(100);
            } while (!BackendServer.idle());
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getIdentifier answers 0 when the app has no such id.
            int positive = app.getResources().getIdentifier("btn_positive", "id", app.getPackageName());
            if (agree && dialog != null && dialog.isShowing() && dialog.findViewById(positive) != null) {
                dialog.findViewById(positive).performClick();
            }
            // Only the first pending text is looked for; later ones wait until it has been tapped.
            if (!taps.get(0).isEmpty() && tap(front().getWindow().getDecorView(), taps.get(0))) {
                System.out.println("-- tapped " + taps.remove(0));
                taps.add("");
            }
            // Drawing every tick lets frame-driven animations advance.
            frame(front().getWindow().getDecorView());
            surfaces(front().getWindow().getDecorView());
            View box = front().findViewById(R.id.capture_crop_view);
            if (!scan.isEmpty() && box != null && ShadowDeviceCamera.held(0) != null) {
                ShadowDeviceCamera camera = Shadow.extract(ShadowDeviceCamera.held(0));
                // At most one frame per tick, and only when the camera has asked for one.
                camera.takeFrame(ShadowDeviceCamera.codeInBox(front().findViewById(R.id.capture_preview), box, scan));
            }
        }
        Activity front = front();
        System.out.println("== activity in front: " + front.getClass().getName());
        View decor = front.getWindow().getDecorView();
        printTexts(decor);
        Bitmap shot = frame(decor);
        Canvas canvas = new Canvas(shot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("== dialog:");
            printTexts(dialogDecor);
            canvas.drawARGB(0x99, 0, 0, 0);
            // The dialog is centred over the screen, drawn on top of a dim of 0x99 alpha (about
            // 60%).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
        System.out.println("== server requests:");
        for (BackendServer.Request request : BackendServer.requests()) {
            System.out.println("   " + request.method + " /" + request.path);
        }
        BackendServer.stop();
    }

    /** Clicks the shown text (its first clickable ancestor); false when it is not shown. */
    private static boolean tap(View view, String text) {
        // Hidden and off-screen views are skipped, so their texts are never tapped.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Tells the callbacks of each laid-out SurfaceView, once each, that its surface is there. */
    private void surfaces(View view) {
        if (view instanceof SurfaceView && view.isLaidOut()) {
            // Iterates over a copy so a callback that changes the holder's callbacks does not
            // disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                if (surfaced.add(callback)) callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Bitmap frame(View decor) {
        // At least 1×1, because createBitmap rejects a zero width or height.
        Bitmap frame = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        return frame;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // An intent without a component goes to another app, so it is printed and skipped.
        if (intent.getComponent() == null) {
            System.out.println("-- not in this app: " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("-- start " + type.getName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        // setup takes the activity through create, start and resume.
        stack.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity front() {
        // The topmost screen that is not finishing. Index 0 is the fallback even when it is
        // finishing.
        for (int i = stack.size() - 1; i > 0; i--) {
            if (!stack.get(i).isFinishing()) return stack.get(i);
        }
        return stack.get(0);
    }

    private static void printTexts(View view) {
        // Uses the same visibility rule as tap, so only texts a user can see are printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
