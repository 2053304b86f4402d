/*
 * Drives WebViewActivity through its Intent extras: page URL and parameter, internal or external
 * page, native title bar, overlay back button, and whether the title follows the page. open builds
 * one common configuration, and webView searches the fl_webview frame depth-first for the WebView
 * the activity added. Tests then fire page-finished, back presses and EventBus posts by hand and
 * check the loaded URL, the title bar, the JavaScript interfaces and whether the screen is
 * finishing.
 */
package com.galsatix.smartpark.activity.base;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.WebAppCloseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page path opens inside the bundled H5 app; a full URL opens as it is; the page closes on WebAppCloseEvent(true);
 * the native title bar (with the page's title when asked) or the overlay back button; back walks the page history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Every screen built here carries a fixed order parameter and the native title bar, and is
     * internal or not as asked.
     */
    private static WebViewActivity open(String url, boolean internal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL_INTENT", url)
                .putExtra("WEBVIEW_PARAM_INTENT", "{\"orderId\":\"7\"}")
                .putExtra("IS_INTERNAL_H5_WEBVIEW", internal)
                .putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        // setup runs the activity through resume, so the page has been loaded by the time this
        // returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        FrameLayout frame = activity.findViewById(R.id.fl_webview);
        return findWebView(frame);
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pagePathOpensInTheBundledAppAndFullUrlAsItIs() {
        // An internal page path is appended to the bundled web app's www folder.
        WebViewActivity internal = open(Constants.AGREEMENT_PAGE, true);
        assertEquals("file:///android_asset/apps/jstapp/www/" + Constants.AGREEMENT_PAGE,
                shadowOf(webView(internal)).getLastLoadedUrl());

        WebViewActivity external = open("https://example.org/news/1", false);
        assertEquals("https://example.org/news/1", shadowOf(webView(external)).getLastLoadedUrl());
    }

    @Test
    public void titleBarTakesThePageTitleAndBackWalksThePageHistoryThenCloses() {
        Intent titled = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE)
                .putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
        // Only the URL and update-title extras are set, so the other extras take their defaults.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, titled).setup().get();
        WebView webView = webView(page);
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        shadowOf(webView).pushEntryToHistory("file:///android_asset/apps/jstapp/www/a.html");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/apps/jstapp/www/b.html");
        // Three entries are in history; page-finished is fired by hand so the title bar takes the
        // page's title.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_titlebar).getVisibility());
        assertEquals(webView.getTitle(), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // With the title bar shown, the overlay back button stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_webview_back).getVisibility());
        // With no WEBVIEW_PARAM_INTENT, the parameter the page reads is "{}"; this page also gets
        // the _dcloudBridge interface.
        assertEquals("{}", ((WebViewActivity) shadowOf(webView).getJavascriptInterface("webview")).getParam());
        assertNotNull(shadowOf(webView).getJavascriptInterface("_dcloudBridge"));

        // The title-bar back and the system back each call goBack while history remains; the third
        // back, with none left, finishes the screen.
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        page.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        Intent bare = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL_INTENT", "https://example.org/news/1")
                .putExtra("IS_INTERNAL_H5_WEBVIEW", false)
                .putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false)
                .putExtra("WEBVIEW_CAN_BANCK_INTENT", true)
                .putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
        WebViewActivity external = Robolectric.buildActivity(WebViewActivity.class, bare).setup().get();
        // With no native title bar and IS_INTERNAL_H5_WEBVIEW false, the title bar is hidden, no
        // bridge is added, and the overlay back button closes the screen.
        assertEquals(View.GONE, external.findViewById(R.id.ll_titlebar).getVisibility());
        assertNull(shadowOf(webView(external)).getJavascriptInterface("_dcloudBridge"));
        external.findViewById(R.id.iv_webview_back).performClick();
        assertTrue(external.isFinishing());
    }

    @Test
    public void closesOnlyWhenThePageAsksToClose() {
        WebViewActivity page = open(Constants.AGREEMENT_PAGE, true);
        // Only a close event carrying true finishes the screen; false leaves it open.
        EventBus.getDefault().post(new WebAppCloseEvent(false));
        assertFalse(page.isFinishing());
        EventBus.getDefault().post(new WebAppCloseEvent(true));
        assertTrue(page.isFinishing());
    }
}
