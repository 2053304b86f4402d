/*
 * Robolectric tests that run SplashActivity against BackendServer on the inherited port and check
 * what the start path sends and stores. They cover config values in the preferences, the ad
 * queries and the banner and pop-up lists they fill, the splash ad countdown, show and click
 * tracking under the old ad API, the open-app report, and logout on expired or frozen sessions.
 * Before each test the server is started and the consent flag is set to true. Tests change
 * BackendServer.data() in place to shape the next answers and read the same objects back to see
 * what the server counted. startSplash settles after setup, and await polls for work that finishes
 * later on other threads.
 */
package com.galsatix.smartpark.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.SPManageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path's requests to the server stand-in: config, ads, tracking, open-app report, logout guard. */
@RunWith(RobolectricTestRunner.class)
public class SplashRequestsTest extends ServerTest {


    @Before
    public void freshServerAndConsent() throws Exception {
        // The server is started again before each test on the port from ServerTest.
        BackendServer.start(port);
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
    }

    /** Runs the main looper while the server and the HTTP threads work, until done holds (5 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, so 5 s; each round sleeps so the server and HTTP threads
        // can progress, then runs whatever they posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    private static SplashActivity startSplash() throws InterruptedException {
        // Each call builds a new splash and settles; calling it twice in one test runs the whole
        // start path twice against the same data.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        return splash;
    }

    private static JSONObject ad(String id) {
        // Linear search of data().ads.list by id, returning null if no entry matches; the object
        // returned is the one inside the server data, so a put on it changes later answers and its
        // showCount or clickCount show what was recorded.
        JSONArray ads = BackendServer.data().optJSONObject("ads").optJSONArray("list");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.optJSONObject(i).optString("id").equals(id)) return ads.optJSONObject(i);
        }
        return null;
    }

    /** The activity started last, and its page. */
    private static String next(SplashActivity splash) {
        // Each call pops one intent, so repeated calls walk the started activities one at a time.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // A missing URL extra appears as "null", so the tab host reads as its class name followed
        // by " null".
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("WEBVIEW_URL_INTENT");
    }

    @Test
    public void appConfigGoesIntoThePreferences() throws Exception {
        SPManageUtils sp = SPManageUtils.getInstance(GlobalApplication.instance());
        // The first entry of the config array is the one whose values the assertions expect in the
        // preferences.
        JSONObject config = BackendServer.data().getJSONArray("config").getJSONObject(0);
        // Parsed here so the stored int can be compared; the test's own data must hold a numeric
        // range.
        int range = Integer.parseInt(config.getString("nearbyParkingRange"));
        startSplash();
        assertEquals(config.getString("customTel"), sp.getSPString(Constants.CUSTOM_TEL, ""));
        assertEquals(range, sp.getSPInt(Constants.LOCATION_RANGE_KEY, 0));
        assertEquals(config.getString("county"), sp.getSPString(Constants.CURRENT_DEFAULT_CITY, ""));

        // A range that is no number keeps the old range; the city is still stored.
        config.put("nearbyParkingRange", "3 km").put("county", "宁波市");
        startSplash();
        assertEquals("宁波市", sp.getSPString(Constants.CURRENT_DEFAULT_CITY, ""));
        // The stored range keeps the value from the first start, while the city was replaced.
        assertEquals(range, sp.getSPInt(Constants.LOCATION_RANGE_KEY, 0));
    }

    @Test
    public void newAdApiShowsTheSplashAdWithCountdownAndFillsTheHomeAds() throws Exception {
        SplashActivity splash = startSplash();
        // The start path made exactly three ad/query requests to the server.
        assertEquals(3, BackendServer.requests("ad/query").size());
        List<BannerAdInfo> banners = GlobalApplication.instance().getBannerAdInfoList();
        assertEquals(2, banners.size());
        // The second banner's image URL is built by the server and ends in the query for id
        // INDEX-1 with n=1.
        assertTrue(banners.get(1).getBannerImageUrl().endsWith("/ad/image?id=INDEX-1&n=1"));
        assertEquals("DIALOG-1", GlobalApplication.instance().getPopupWindowAdInfoList().get(0).getId());

        // After 2000 ms the ad view is visible and the skip button reads 3; one more second brings
        // it to 2, and no activity has been started during the countdown.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Button skip = splash.findViewById(R.id.delay_time_btn);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advert_view).getVisibility());
        assertEquals("跳过3", skip.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("跳过2", skip.getText().toString());
        assertNull(next(splash));

        // Skip starts the tab host at once and finishes the splash, without waiting for the
        // countdown to end.
        skip.performClick();
        assertEquals(HomepageFragmentActivity.class.getName() + " null", next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void oldAdApiSortsByPlaceTracksTheShowOnceAndTheClickOpensMainThenTheAdPages() throws Exception {
        // Setting control to "1" makes the server answer with the old ad API, as the test's name
        // says.
        BackendServer.data().getJSONObject("ads").put("control", "1");
        // A relative deep link, which the app turns into a full URL on the server's base, as the
        // later assertion shows.
        ad("OPEN-1").put("deepLink", "ad/page?id=OPEN-1&via=deeplink");
        SplashActivity splash = startSplash();
        // The body of the first old-API query, which carries the app's package name and an IMEI
        // user id type.
        JSONObject query = BackendServer.requests("ad/queryAdInfo").get(0).json();
        assertEquals("com.galsatix.qjtc", query.getJSONObject("app").getString("packageName"));
        assertEquals("IMEI", query.getJSONObject("user").getString("userIdType"));
        assertEquals("INDEX-1", GlobalApplication.instance().getBannerAdInfoList().get(0).getId());
        assertEquals("DIALOG-1", GlobalApplication.instance().getPopupWindowAdInfoList().get(0).getId());

        // Four seconds run the whole countdown; the show report is sent during this time and
        // counted by the server.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS); // 跳过3, 跳过2, 跳过1
        // The server updates showCount on its own thread, so it is awaited; after settle it is
        // checked again, so a second report would fail the test.
        await(() -> ad("OPEN-1").optInt("showCount") == 1);
        settle();
        assertEquals(1, ad("OPEN-1").getInt("showCount"));

        // Clicking the ad image reports the click and opens the ad's pages on top of the tab host.
        splash.findViewById(R.id.advert_img).performClick();
        await(() -> ad("OPEN-1").optInt("clickCount") == 1);
        String base = "http://127.0.0.1:" + port + "/";
        // Latest first: the ad pages were opened above the main page.
        assertEquals(WebViewActivity.class.getName() + " " + "http://127.0.0.1:" + port + "/ad/page?id=OPEN-1&via=deeplink", next(splash));
        assertEquals(WebViewActivity.class.getName() + " " + "http://127.0.0.1:" + port + "/ad/page?id=OPEN-1", next(splash));
        // The tab host was started first, so it is read last.
        assertEquals(HomepageFragmentActivity.class.getName() + " null", next(splash));
    }

    @Test
    public void withoutAdsConfigOrServerTheTabHostOpensAtTwoSeconds() throws Exception {
        SPManageUtils sp = SPManageUtils.getInstance(GlobalApplication.instance());
        // An empty ad list and an empty config array: no splash ad is shown and no number is
        // stored.
        BackendServer.data().getJSONObject("ads").put("list", new JSONArray());
        BackendServer.data().put("config", new JSONArray());
        SplashActivity empty = startSplash();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Without an ad, the tab host starts after the plain two-second wait.
        assertEquals(HomepageFragmentActivity.class.getName() + " null", next(empty));
        assertEquals(View.GONE, empty.findViewById(R.id.advert_view).getVisibility());
        assertEquals("", sp.getSPString(Constants.CUSTOM_TEL, ""));

        // With the server stopped, every request fails, and the splash still opens the tab host at
        // two seconds.
        BackendServer.stop();
        SplashActivity down = startSplash();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(HomepageFragmentActivity.class.getName() + " null", next(down));
        assertEquals("", sp.getSPString(Constants.CUSTOM_TEL, ""));

        // The user backs out of the splash within the two seconds: the tab host stays shut.
        SplashActivity left = startSplash();
        // Back pressed within the two seconds finishes the splash, and the delayed start of the
        // tab host never happens.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(next(left));
    }

    @Test
    public void openAppReportsTheLoggedInUser() throws Exception {
        // logIn comes from ServerTest; this token belongs to the user whose id and mobile the
        // report must carry.
        logIn("TK-10001-A");
        startSplash();
        JSONObject report = BackendServer.requests("user/openApp").get(0).json();
        assertEquals("10001", report.getString("userId"));
        assertEquals("13800000001", report.getString("mobile"));
        // The server counts exactly one open for the first user, and the user is still logged in
        // afterwards.
        assertEquals(1, BackendServer.data().getJSONArray("users").getJSONObject(0).getInt("opens"));
        assertTrue(GlobalApplication.instance().isLogin());
    }

    @Test
    public void expiredSessionOrFrozenAccountLogsOut() throws Exception {
        // The splash is started logged out, then the session is set and openApp is called
        // directly, so each case sends one new report.
        SplashActivity splash = startSplash();
        logIn("TK-EXPIRED");
        splash.openApp();
        await(() -> !GlobalApplication.instance().isLogin());
        // An expired session clears TOKEN to the empty string and shows no toast.
        assertEquals("", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOKEN"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // This token belongs to a frozen account: logout plus the frozen-account toast, which is
        // awaited because it arrives from the reply.
        logIn("TK-10002-A");
        splash.openApp();
        await(() -> !GlobalApplication.instance().isLogin());
        await(() -> "账号已冻结，请联系客服人员反馈情况".equals(ShadowToast.getTextOfLatestToast()));

        logIn("TK-EXPIRED");
        // SaveUserSomeInfo logs out on an expired session too; its request carries the token in
        // the SESSIONNO header.
        GlobalApplication.instance().SaveUserSomeInfo();
        await(() -> !GlobalApplication.instance().isLogin());
        assertEquals("TK-EXPIRED", BackendServer.requests("user/saveUserSomeInfo").get(0).header("SESSIONNO"));
    }
}
