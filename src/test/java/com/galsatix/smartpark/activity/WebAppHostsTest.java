/*
 * Checks the screens and the fragment that host the bundled web app in a WebView. Each test builds
 * its host with Robolectric, finds the WebView by walking the content view with
 * H5Page.findWebView, and checks the URL loaded, how back presses map onto WebView history and
 * when the host closes. pressBack reaches the key listener by reflection, because the shadow
 * WebView does not route key events. The PaySDK test reads the JavaScript evaluated after page
 * load to recover the session arguments handed to the web app.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.activity.base.BaseWebAppFragment;
import com.galsatix.smartpark.adapter.ParkingPagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingInfo;
import com.galsatix.smartpark.helper.H5Page;
import com.galsatix.smartpark.helper.PaySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DCloud hosts: SDK_WebView (one page), SDK_WebApp through PaySDK (the web app as a fragment), LanuchActivity (full screen). */
@RunWith(RobolectricTestRunner.class)
public class WebAppHostsTest {

    /**
     * The running Robolectric application; preferences written through it are read by the code
     * under test after reloadPreferences.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    /** A back press (down, then up) as the WebView hands it to its key listener (Robolectric's WebView does not). */
    private static void pressBack(View view) throws Exception {
        // Walks the private framework fields mListenerInfo and mOnKeyListener; a key listener must
        // already be set, or the listener is null and onKey throws a NullPointerException.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        Field onKey = listeners.getClass().getDeclaredField("mOnKeyListener");
        onKey.setAccessible(true);
        View.OnKeyListener listener = (View.OnKeyListener) onKey.get(listeners);
        // Down then up, like a real back press; the tests count at most one go-back per pair.
        listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void parkItemOpensItsPageInSdkWebViewWithOnePagePerBackPress() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // ParkingDetail is an inner class, so it is created through a ParkingInfo instance.
        ParkingInfo.ParkingDetail park = new ParkingInfo().new ParkingDetail();
        park.setParkelecid("P7");
        park.setRange("350");
        park.setName("花果园停车场");
        ParkingPagerAdapter adapter = new ParkingPagerAdapter(Collections.singletonList(park), app, list);
        ((View) adapter.instantiateItem(new FrameLayout(list), 0)).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();

        SDK_WebView screen = Robolectric.buildActivity(SDK_WebView.class, open).setup().get();
        WebView webView = H5Page.findWebView(screen.findViewById(android.R.id.content));
        // The park id and range become the parkId and distance query parameters of the park-info
        // page.
        assertEquals("file:///android_asset/apps/jstapp/www/smartpark/park/park_info.html?parkId=P7&distance=350",
                shadowOf(webView).getLastLoadedUrl());
        // Three history entries: the first two back presses each go back once, and the third finds
        // no history left and finishes the screen, so goBack is counted twice in all.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).pushEntryToHistory("b.html");
        shadowOf(webView).pushEntryToHistory("c.html");
        pressBack(webView);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        pressBack(webView);
        pressBack(webView);
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertTrue(screen.isFinishing());

        // The same Intent with the back-button extra adds an ImageView as the last child of the
        // root layout; clicking it finishes the screen.
        SDK_WebView withBack = Robolectric.buildActivity(SDK_WebView.class,
                new Intent(open).putExtra("WEBVIEW_CAN_BANCK_INTENT", true)).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) withBack.findViewById(android.R.id.content)).getChildAt(0);
        ImageView back = (ImageView) root.getChildAt(root.getChildCount() - 1);
        back.performClick();
        assertTrue(withBack.isFinishing());

        // A third screen from the plain Intent: the JavaScript interface named webview is the
        // activity itself, and the page's closeFromJs call finishes it.
        SDK_WebView closable = Robolectric.buildActivity(SDK_WebView.class, open).setup().get();
        WebView closableView = H5Page.findWebView(closable.findViewById(android.R.id.content));
        ((SDK_WebView) shadowOf(closableView).getJavascriptInterface("webview")).closeFromJs();
        assertTrue(closable.isFinishing());
    }

    @Test
    public void paySdkOpensTheWebAppFragmentWithTheSessionArgs() throws Exception {
        // Token and user info are written to preferences and reloaded, so they appear in the web
        // app's arguments checked below.
        PreferencesUtils.putAppString(app, "TOKEN", "t-9");
        PreferencesUtils.putAppString(app, "USERINFO", "{\"userId\":\"u9\"}");
        GlobalApplication.reloadPreferences();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaySDK.pay("{\"orderId\":\"42\"}", host);
        // Idles the main looper, so work posted by pay has run before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = H5Page.findWebView(host.findViewById(android.R.id.content));
        assertEquals("file:///android_asset/apps/jstapp/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // A loading dialog shows until the page reports finished; onPageFinished is called by hand
        // because the shadow WebView never finishes a load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String plus = shadowOf(webView).getLastEvaluatedJavascript();
        // The arguments sit after "arguments:" (10 characters, hence the offset) up to
        // "};document" as a JSON string literal; JSONTokener unquotes it into the JSON text parsed
        // next.
        String quoted = plus.substring(plus.indexOf("arguments:") + 10, plus.indexOf("};document"));
        JSONObject args = new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
        assertEquals("smartpark", args.getString("loadModule"));
        assertEquals("t-9", args.getString("token"));
        assertEquals("{\"userId\":\"u9\"}", args.getString("userInfo"));
        assertEquals("{\"orderId\":\"42\"}", args.getString("data"));
    }

    /** A page on BaseWebAppFragment, as a screen makes one: the bundled web app. */
    public static class WebAppPage extends BaseWebAppFragment {
        @Override
        protected void setWebAppUrlAndParam() {
            // With this app folder the fragment loads www/index.html under the bundled assets, as
            // the test below checks.
            mWebAppUrl = "/apps/jstapp/";
            mWebAppParam = "{}";
        }
    }

    @Test
    public void aWebAppFragmentStopsItsWebAppWhenItGoes() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebAppPage page = new WebAppPage();
        // commitNow runs the add at once, so the fragment's view exists when it is searched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView webView = H5Page.findWebView(page.getView());
        assertEquals("file:///android_asset/apps/jstapp/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // Removing the fragment must destroy its WebView.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void lanuchActivityRunsTheWebAppFullScreenAndBackWalksItsHistory() {
        LanuchActivity screen = Robolectric.buildActivity(LanuchActivity.class).setup().get();
        WebView webView = H5Page.findWebView(screen.findViewById(android.R.id.content));
        assertEquals("file:///android_asset/apps/jstapp/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // isShown is true only if the WebView and every parent are visible and attached.
        assertTrue(webView.isShown());

        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).pushEntryToHistory("b.html");
        // With two history entries, the first back press goes back once and keeps the screen open;
        // the second finds no history left and finishes it with no further goBack.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(screen.isFinishing());
    }
}
