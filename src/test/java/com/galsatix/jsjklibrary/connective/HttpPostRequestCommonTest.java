package com.galsatix.jsjklibrary.connective;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;
import com.galsatix.jsjklibrary.common.Constants;
import com.galsatix.qjtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Volley helper against the server stand-in: a form POST, and images kept one file each. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostRequestCommonTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = System.getProperty("qjtc.server");

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void formPostAnswersThroughTheHandlerWithItsType() throws Exception {
        // No screen posts a form yet: this route answers the form body it was sent.
        BackendServer.route("form/echo", r -> BackendServer.ok(r.body));
        List<Message> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is kept
                // rather than the message itself.
                answers.add(Message.obtain(msg));
            }
        };
        HashMap<String, String> form = new HashMap<>();
        form.put("carNo", "浙A12345");
        // The constructor taking the form, the handler and tag 7 sends the POST on its own;
        // nothing else is called on it.
        new HttpPostRequestCommon(app, form, handler, base + "form/echo", 7);
        // form/none has no route, so this request, tagged 8, takes the error path.
        new HttpPostRequestCommon(app, base + "form/none").getStringVolley(form, handler, 8);
        settle();

        BackendServer.Request sent = BackendServer.requests("form/echo").get(0);
        assertEquals("POST", sent.method);
        assertEquals("application/x-www-form-urlencoded", sent.header("Content-Type"));
        // The value is percent-encoded from its UTF-8 bytes, and every pair ends with "&", so one
        // field still leaves a trailing "&".
        assertEquals("carNo=%E6%B5%99A12345&", sent.body);
        assertEquals(2, answers.size());
        // The two answers can arrive in either order, so each is picked by its arg1 tag rather
        // than by position.
        Message ok = answers.get(0).arg1 == 7 ? answers.get(0) : answers.get(1);
        Message err = answers.get(0).arg1 == 8 ? answers.get(0) : answers.get(1);
        assertEquals(Constants.OK, ok.what);
        assertTrue(ok.obj.toString().contains("\"data\":\"carNo=%E6%B5%99A12345&\""));
        assertEquals(Constants.ERR, err.what);
        assertTrue(err.obj.toString().contains("ServerError"));

        // One helper per request, as the screens make them: all share one queue and its threads.
        int dispatchers = dispatchers();
        new HttpPostRequestCommon(app, form, handler, base + "form/echo", 9);
        settle();
        assertEquals(3, answers.size());
        assertEquals(dispatchers, dispatchers());
    }

    private static int dispatchers() {
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void imagesAreShownAndEachKeepsItsOwnFile() throws Exception {
        // The trailing "/" matters because file names are appended to dir by plain string joining.
        String dir = new File(app.getCacheDir(), "images").getPath() + "/";
        HttpPostRequestCommon loader = new HttpPostRequestCommon(app);
        ImageView first = new ImageView(app), second = new ImageView(app), third = new ImageView(app), missing = new ImageView(app);
        loader.loadImageForListWithCache(first, 0, R.drawable.ic_default_image, base + "news/cover?newsNo=N20261212", dir, "N20261212.png", 480, 800);
        loader.loadImageForListWithCache(second, 0, R.drawable.ic_default_image, base + "news/cover?newsNo=N20261210", dir, "N20261210.png", 480, 800);
        List<Object> called = new ArrayList<>();
        loader.loadImageForListWithCacheAndCallback(third, 0, R.drawable.ic_default_image, base + "news/cover?newsNo=N20261208", dir, "N20261208.png", called::add);
        // news/none has no route, so this load fails. Its callback is never called, and the view
        // keeps the default drawable it was given.
        loader.loadImageForListWithCacheAndCallback(missing, 0, R.drawable.ic_default_image, base + "news/none", dir, "none.png", called::add);
        settle();
        // Volley's image loader hands out its answers in batches 100 ms apart.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(240, width(first));
        assertEquals(240, width(second));
        for (String file : new String[]{"N20261212.png", "N20261210.png", "N20261208.png"}) {
            assertTrue(file, new File(dir + file).exists());
        }
        // Only the third load succeeds through the callback variant, so exactly one Bitmap, 240
        // wide, is collected.
        assertEquals(1, called.size());
        assertEquals(240, ((Bitmap) called.get(0)).getWidth());
        assertEquals(R.drawable.ic_default_image, shadowOf(missing.getDrawable()).getCreatedFromResId());

        // The avatar is shown, round, on the first load and again once its file exists.
        List<Boolean> avatars = new ArrayList<>();
        // Both views load the same URL into the same file. The first pass fetches it and writes
        // avatar.png, the second finds the file already there. Each pass must still call the
        // callback once and show a 96-wide image.
        for (ImageView avatar : new ImageView[]{first, second}) {
            loader.loadAvatarImageForSingleWithCache(avatar, base + "user/portrait?userId=10001", 0, 0, dir, "avatar.png", avatars::add);
            settle();
            assertEquals(96, width(avatar));
        }
        assertEquals(2, avatars.size());
        assertTrue(new File(dir + "avatar.png").exists());
    }
}
