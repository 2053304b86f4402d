/*
 * Checks two native screens that a web page opens through a JavaScript bridge call. In each test
 * an H5Page sends a call whose JSON type picks the screen, the test takes the Intent that call
 * started, and Robolectric builds the activity from it. The sign-pay test then checks the URL the
 * WebView loaded and that only a SignPayCloseEvent carrying true finishes the screen. The merchant
 * test checks the coordinates in the Intent extras and the fields the screen fills from the page
 * data.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.event.SignPayCloseEvent;
import com.galsatix.smartpark.helper.H5Page;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens a page opens with its data: sign-and-pay (JsHelper type 13) and the specially engaged merchant (type 20). */
@RunWith(RobolectricTestRunner.class)
public class SignPayAndSpeciallyEngagedTest {

    /**
     * Pops the oldest started Intent not yet read, so each call consumes one start; called before
     * the page call it returns null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signPayLoadsThePageUrlAndClosesOnSignPayCloseEvent() throws Exception {
        H5Page page = H5Page.open();
        page.call("sign", "{\"type\":13,\"data\":\"http://127.0.0.1:18080/sign?contract=9\"}");
        SignPayActivity sign = Robolectric.buildActivity(SignPayActivity.class, nextStarted()).setup().get();
        WebView webView = sign.findViewById(R.id.wv_sign_pay);
        assertEquals("http://127.0.0.1:18080/sign?contract=9", shadowOf(webView).getLastLoadedUrl());
        // A false flag must leave the screen open; only the true post that follows finishes it, so
        // the order of these posts matters.
        EventBus.getDefault().post(new SignPayCloseEvent(false));
        assertFalse(sign.isFinishing());
        EventBus.getDefault().post(new SignPayCloseEvent(true));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void speciallyEngagedShowsTheMerchantThePageSent() throws Exception {
        H5Page page = H5Page.open();
        page.call("eng", "{\"type\":20,\"data\":{\"latitude\":26.57,\"longitude\":106.71,\"address\":\"中华北路1号\","
                + "\"name\":\"黔灵洗车\",\"phone\":\"0851-1234567\",\"isAppScanPay\":\"1\"}}");
        Intent open = nextStarted();
        // The coordinates arrive as double extras; a missing key gives the default 0 and fails the
        // check, and 1e-9 allows for rounding.
        assertEquals(26.57, open.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(106.71, open.getDoubleExtra("longitude", 0), 1e-9);
        SpeciallyEngagedActivity engaged = Robolectric.buildActivity(SpeciallyEngagedActivity.class, open).setup().get();
        assertEquals("黔灵洗车", ((TextView) engaged.findViewById(R.id.tv_engaged_name)).getText().toString());
        assertEquals("中华北路1号", ((TextView) engaged.findViewById(R.id.tv_engaged_address)).getText().toString());
        assertEquals("0851-1234567", ((TextView) engaged.findViewById(R.id.tv_engaged_phone)).getText().toString());
        // With isAppScanPay sent as "1" in the page data, the scan-pay label is expected to be
        // visible.
        assertEquals(View.VISIBLE, engaged.findViewById(R.id.tv_engaged_scan_pay).getVisibility());
    }
}
