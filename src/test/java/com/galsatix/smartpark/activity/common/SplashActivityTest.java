/*
 * Robolectric tests of the splash screen's first-start privacy dialog, run with the server URL
 * pointing at a port where nothing listens. Agreeing stores consent, and after the delay the
 * splash starts the tab host and finishes. Disagreeing ends the process with status 0 (caught by
 * ProcessExit.during), finishes the splash and leaves consent unset. Each clickable span in the
 * dialog's link text opens its page in WebViewActivity with the internal flag set. After every
 * test, allowExit resets the security manager to null.
 */
package com.galsatix.smartpark.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import standin.ProcessExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start: the privacy dialog, its two links, "agree" and "disagree". */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** No server: a free loopback port where nothing listens. */
    @BeforeClass
    public static void noServer() throws IOException {
        // Port 0 makes the system pick any free port; the socket is closed when the try block
        // ends, so nothing listens on that port afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            // Sets the qjtc.server property, for the whole class, to a loopback URL on that port
            // with a trailing slash.
            System.setProperty("qjtc.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    /**
     * Fails the test at once if the latest dialog is not showing, so the tests never click into a
     * dismissed dialog.
     */
    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndGoesOnToTheTabHost() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Before any click, consent is false, so the dialog is the first-start case.
        assertFalse(GlobalApplication.isWhetherShowAppPrivacyPolicy());

        privacyDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(GlobalApplication.isWhetherShowAppPrivacyPolicy());
        // 2100 ms covers the splash's two-second wait with room to spare, so the tab host has been
        // started when it is read.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomepageFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeEndsTheProcess() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The click runs inside ProcessExit.during, which returns the exit as text; "exit 0" means
        // the process ended with status 0.
        assertEquals("exit 0", ProcessExit.during(() -> privacyDialog().findViewById(R.id.btn_negative).performClick()));
        assertTrue(splash.isFinishing());
        // Disagreeing must not store consent, so the dialog will show again on the next start.
        assertFalse(GlobalApplication.isWhetherShowAppPrivacyPolicy());
    }

    @Test
    public void eachLinkOpensItsPageInTheH5App() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView links = privacyDialog().findViewById(R.id.dialog_desc_second);
        Spanned text = (Spanned) links.getText();
        String[] pages = {Constants.AGREEMENT_PAGE, Constants.PRIVACY_PROTOCOL_PAGE};
        // Character offsets into the dialog's link text, one for each page in the same order;
        // getSpans over [start, start+1) returns the spans covering that single character, and [0]
        // takes the first of them.
        int[] starts = {6, 13};
        for (int i = 0; i < pages.length; i++) {
            // The span's onClick is called directly with the TextView, so no touch has to be
            // simulated.
            text.getSpans(starts[i], starts[i] + 1, ClickableSpan.class)[0].onClick(links);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("WEBVIEW_URL_INTENT"));
            assertTrue(page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", false));
        }
        // Opening either link leaves the splash running behind the web page.
        assertFalse(splash.isFinishing());
    }
}
