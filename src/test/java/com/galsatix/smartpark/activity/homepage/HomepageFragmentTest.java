/*
 * Robolectric tests of the home tab fragment inside HomepageFragmentActivity, with BackendServer
 * answering on the inherited port. start() builds the host, takes the fragment at position 0 of
 * the main view pager's adapter and settles. resume() pauses and resumes the host, so the fragment
 * queries the server again after a test has changed BackendServer.data() in place. locateAt and
 * fix grant the location permissions and push one simulated fix per provider into the shadow
 * LocationManager. The view helpers read the fragment's views, tap waits out the click debounce,
 * and nextPage turns the next started page into "url param" text for one-line assertions.
 */
package com.galsatix.smartpark.activity.homepage;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.common.SplashActivity;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.LocationUtil;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.view.NoSlideViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab in its tab host, with the server stand-in answering its requests. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest extends ServerTest {

    // 王府井 as a device reports it (WGS-84); the parks' data is GCJ-02 around 39.914,116.411
    private static final double LAT = 39.9126, LNG = 116.4048;
    /**
     * Set by start(); tests that destroy the host and call start() again replace all three fields.
     */
    private ActivityController<HomepageFragmentActivity> controller;
    private HomepageFragmentActivity host;
    private HomepageFragment home;

    @Before
    public void freshServer() throws Exception {
        // The server is started again before each test, so each test begins with the data as the
        // server serves it.
        BackendServer.start(port);
    }

    /** Location allowed and the device's fix at lat,lng; the app locates once, as after the splash. */
    private static void locateAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(lat, lng);
        // Asks LocationUtil once, as the app does after the splash; the looper is then idled so
        // the fix is delivered before the host starts.
        LocationUtil.instance().getLocation(app);
        ShadowLooper.idleMainLooper();
    }

    private static void fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes to both GPS and network providers, stamped with the current time, so
        // whichever provider the app reads reports it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    private static JSONArray home(String list) throws Exception {
        // Returns the array inside the server's home data itself, so edits to it change the next
        // answers.
        return BackendServer.data().getJSONObject("home").getJSONArray(list);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        host = controller.get();
        // The fragment is taken from position 0 of the view pager's adapter, and the casts fail if
        // any of the three objects has another type.
        home = (HomepageFragment) ((HomePagerAdapter) ((NoSlideViewPager) host.findViewById(R.id.viewpager_main)).getAdapter()).getItem(0);
        settle();
    }

    /** The user leaves the app and comes back: onResume asks the server again. */
    private void resume() throws Exception {
        // pause then resume triggers the fragment's onResume, which sends its requests again;
        // settle lets the answers arrive.
        controller.pause().resume();
        settle();
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Taps v past the 1 s click debounce of @AopOnclick. */
    private static void tap(View v) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        v.performClick();
        // The looper is idled after the click so the work it posted has run before the test reads
        // the results.
        ShadowLooper.idleMainLooper();
    }

    /** The page the app's activity started next opens (WEBVIEW_URL_INTENT, then its param), or null. */
    private String nextPage() {
        Intent intent;
        do {
            // Started intents that name no component are skipped, so only page launches are
            // returned.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // Joins the URL extra and the param extra with a space; a missing extra shows as "null".
        return intent == null ? null : intent.getStringExtra("WEBVIEW_URL_INTENT") + " " + intent.getStringExtra("WEBVIEW_PARAM_INTENT");
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one has been dismissed, so tests can assert
        // that none is up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void headerShowsTheLoginRowThenTheSignedInUser() throws Exception {
        start();
        assertTrue(shown(R.id.rl_title_no_login));
        assertFalse(shown(R.id.tv_title_user_mobile));
        tap(view(R.id.rl_title_no_login));
        // The login page opens without the native title bar; the default of true makes a missing
        // extra fail.
        Intent login = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, login.getStringExtra("WEBVIEW_URL_INTENT"));
        assertFalse(login.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true));

        // No name: the masked mobile; the session goes in the header and the body.
        logIn("TK-10003-A");
        resume();
        assertTrue(shown(R.id.tv_title_user_mobile));
        // With no user name, the greeting uses the mobile number with its middle four digits
        // masked, followed by the welcome text.
        assertEquals("139****0003,欢迎您", text(R.id.tv_title_user_mobile));
        assertFalse(shown(R.id.rl_title_no_login));
        // The session token is sent twice: as the SESSIONNO header and as the token field of the
        // body.
        BackendServer.Request asked = BackendServer.requests("user/queryMyPageInfo").get(0);
        assertEquals("TK-10003-A", asked.header("SESSIONNO"));
        assertEquals("TK-10003-A", asked.json().getString("token"));
        // The third user in the data, whose token was logged in above; once it has a name, the
        // greeting uses the name instead of the masked mobile.
        BackendServer.data().getJSONArray("users").getJSONObject(2).put("userName", "王五");
        resume();
        assertEquals("王五,欢迎您", text(R.id.tv_title_user_mobile));
    }

    @Test
    public void anUnknownOrFrozenSessionLogsOut() throws Exception {
        // A token the server does not know, present before start: the fragment's first request
        // logs the user out and shows the login row.
        logIn("TK-gone");
        start();
        assertTrue(shown(R.id.rl_title_no_login));
        assertFalse(GlobalApplication.instance().isLogin());

        logIn("TK-10002-A");
        resume();
        // The frozen account is caught on resume, with the frozen-account toast and a logout.
        assertTrue(ShadowToast.showedToast("账号已冻结"));
        assertFalse(GlobalApplication.instance().isLogin());
    }

    @Test
    public void aNetworkFailureOrABadReplyKeepsTheUserSignedIn() throws Exception {
        logIn("TK-10001-A");
        start();
        // The server stopped, then failing (HTTP 500), then answering no JSON; 首页 tapped each time.
        BackendServer.stop();
        showHomeAgain();
        BackendServer.start(port);
        BackendServer.route("user/queryMyPageInfo", r -> {
            throw new IllegalStateException("down");
        });
        showHomeAgain();
        BackendServer.route("user/queryMyPageInfo", r -> BackendServer.bytes("text/html", "<html>".getBytes(StandardCharsets.UTF_8)));
        showHomeAgain();
        assertTrue(GlobalApplication.instance().isLogin());
        assertFalse(shown(R.id.rl_title_no_login));
    }

    private void showHomeAgain() throws Exception {
        // Switching to the "my" tab and back to home makes the fragment ask again, without a pause
        // and resume.
        host.findViewById(R.id.rlayout_my).performClick();
        host.findViewById(R.id.rlayout_home_page).performClick();
        settle();
    }

    @Test
    public void arrearsBadgeCountsTheOrdersAndOpensTheOverdueList() throws Exception {
        logIn("TK-10001-A");
        start();
        // Two orders in arrears: the bar is shown and both badges read 2.
        assertTrue(shown(R.id.rl_title_has_arrears_order));
        assertEquals("2", text(R.id.tv_title_order_count));
        assertEquals("2", text(R.id.tv_top_order_count));
        // The greeting arrives too, but the arrears bar keeps the title, also back from another tab.
        assertFalse(shown(R.id.tv_title_user_mobile));
        host.findViewById(R.id.rlayout_my).performClick();
        host.findViewById(R.id.rlayout_home_page).performClick();
        // The bar is checked both right after returning and after the reply arrives, so neither
        // state hands the title back to the greeting.
        assertTrue(shown(R.id.rl_title_has_arrears_order));
        settle();
        assertTrue(shown(R.id.rl_title_has_arrears_order));
        tap(view(R.id.rl_title_has_arrears_order));
        // With more than one order, the bar opens the overdue list, filtered by
        // parkingRecordStatus 3.
        assertEquals(Constants.OVERDUE_PAY + " {\"parkingRecordStatus\":\"3\"}", nextPage());
    }

    @Test
    public void arrearsRules() throws Exception {
        JSONArray records = home("records");
        // Removing record 4 leaves exactly one order in arrears, so the badge reads 1 and the tap
        // opens that order's detail.
        records.remove(4);
        logIn("TK-10001-A");
        start();
        // One order opens its own detail (an INDOOR record: the _OUTSIDE page).
        assertEquals("1", text(R.id.tv_title_order_count));
        tap(view(R.id.rl_gray_news));
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R0901 {}", nextPage());

        // 99 copies of record 3, the order still in arrears, each with a new id, make 100 orders,
        // shown as "99+" with the rectangular dot.
        for (int i = 0; i < 99; i++) {
            records.put(new JSONObject(records.getJSONObject(3).toString()).put("recordId", "A" + i));
        }
        resume();
        assertEquals("99+", text(R.id.tv_title_order_count));
        assertEquals(R.drawable.shape_title_order_rectang_dot, shadowOf(view(R.id.rl_order_msg_dot).getBackground()).getCreatedFromResId());
        // Back to 99 orders: the count is shown in full, with the round dot.
        records.remove(3);
        resume();
        assertEquals("99", text(R.id.tv_title_order_count));
        assertEquals(R.drawable.shape_title_order_dot, shadowOf(view(R.id.rl_order_msg_dot).getBackground()).getCreatedFromResId());

        // No arrears: the greeting again.
        for (int i = records.length() - 1; i >= 0; i--) {
            if ("3".equals(records.getJSONObject(i).getString("orderStatus"))) records.remove(i);
        }
        resume();
        assertFalse(shown(R.id.rl_title_has_arrears_order));
        // With no arrears the bar goes and the greeting with the user's name takes the title.
        assertEquals("张三,欢迎您", text(R.id.tv_title_user_mobile));
    }

    @Test
    public void inParkCardsShowPlateParkAmountAndATickingTime() throws Exception {
        logIn("TK-10001-A");
        start();
        for (BackendServer.Request asked : BackendServer.requests("record/queryParkingRecordList")) {
            // Record list requests for orderStatus "1" ask for 100 per page, and all the others
            // ask for 1000.
            assertEquals("1".equals(asked.json().getString("orderStatus")) ? "100" : "1000", asked.json().getString("pageSize"));
        }
        assertTrue(shown(R.id.rl_parking_status));
        ViewPager pager = (ViewPager) view(R.id.vp_parking_status_detail);
        // Three in park, the one at 0.00 left out; newest first.
        assertEquals(2, pager.getAdapter().getCount());
        // Each card page is tagged with its position, so tag 0 is the newest record.
        View first = pager.findViewWithTag(0);
        assertEquals("京B67890", ((TextView) first.findViewById(R.id.tv_car_berth_no)).getText().toString());
        assertEquals("王府井大街路侧停车", ((TextView) first.findViewById(R.id.tv_car_parking_name)).getText().toString());
        assertEquals("6.00", ((TextView) first.findViewById(R.id.tv_car_parking_price)).getText().toString());
        assertEquals("15.00", ((TextView) pager.findViewWithTag(1).findViewById(R.id.tv_car_parking_price)).getText().toString());
        TextView time = first.findViewById(R.id.tv_parking_time);
        // The timer runs on the main looper: 65 seconds of idling move the count from 42 to 43
        // minutes.
        assertEquals("已停时长：42分钟", time.getText().toString());
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("已停时长：43分钟", time.getText().toString());

        // Tapping a card opens the detail page for that card's record.
        first.findViewById(R.id.layout_main).performClick();
        assertEquals(Constants.PARKING_ORDER_DETAIL + "?recordId=R1002 {}", nextPage());

        // Nothing in park any more: no cards.
        for (int i = 0; i < 3; i++) home("records").getJSONObject(i).put("orderStatus", "2");
        resume();
        assertFalse(shown(R.id.rl_parking_status));
    }

    @Test
    public void nearbyParksAroundTheDeviceOpenTheParkPageAndNavigation() throws Exception {
        // A stored range of 3000 m, which the park query must send as range.
        SPManageUtils.getInstance(RuntimeEnvironment.getApplication()).putSPInt(Constants.LOCATION_RANGE_KEY, 3000);
        locateAt(LAT, LNG);
        start();
        JSONObject asked = BackendServer.requests("park/queryParkList").get(0).json();
        // The gps field is "longitude,latitude" taken from the app's stored location, not from the
        // raw LAT and LNG given to the provider.
        assertEquals(GlobalApplication.instance().getLocationLongtitude() + "," + GlobalApplication.instance().getLocationLatitude(), asked.getString("gps"));
        assertEquals(3000, asked.getInt("range"));
        ListView list = (ListView) view(R.id.list_main_owner_parking_view);
        // The list holds at most three parks, while the "more" label counts all four in range.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("查看附近 4 个车场", text(R.id.tv_parking_more));
        assertFalse(shown(R.id.rl_no_more_parking));

        View item = list.getChildAt(0);
        assertEquals("王府井百货停车场", ((TextView) item.findViewById(R.id.tv_parking_name)).getText().toString());
        list.performItemClick(item, 0, 0);
        // The park page gets the code, the distance in metres, the bill rule, the park type and
        // the park's own "lng,lat".
        assertEquals(Constants.PARK_PARK_INFO + "?parkCode=P110101001&distance=13&billRuleId=BR001&parkType=2&gps=116.4112,39.914 {}", nextPage());

        // Navigation: a map app that is not installed gets a toast, an installed one the route.
        item.findViewById(R.id.imgview_parking_navigation).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        // The package is not installed yet, so choosing that map app only toasts.
        assertEquals("您未安装高德地图哦～", ShadowToast.getTextOfLatestToast());
        // Once the package is installed, the same choice starts an intent for that package whose
        // route URI carries the park's destination coordinates.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.autonavi.minimap");
        item.findViewById(R.id.imgview_parking_navigation).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan/") && route.getDataString().contains("&dlat=39.914&dlon=116.4112"));
    }

    @Test
    public void nearbyParksRangeEmptyStateAndError() throws Exception {
        SPManageUtils sp = SPManageUtils.getInstance(RuntimeEnvironment.getApplication());
        locateAt(LAT, LNG);
        start();
        // No range stored: 5000 m, six parks, three listed.
        ListView list = (ListView) view(R.id.list_main_owner_parking_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("查看附近 6 个车场", text(R.id.tv_parking_more));
        // 王府井百货停车场: recommended, no withholding; 场内 is its first coloured tag.
        View item = list.getChildAt(0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_recommend_tip).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.tv_withholding_tip).getVisibility());
        // The indoor tag is drawn in a colour other than the grey cl_888888.
        assertNotEquals(host.getResources().getColor(R.color.cl_888888), ((TextView) item.findViewById(R.id.tv_indoor_tip)).getCurrentTextColor());
        // 5 m holds no park: the adapter and the list are empty, the empty row is shown and the
        // "more" row is hidden.
        sp.putSPInt(Constants.LOCATION_RANGE_KEY, 5);
        resume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getChildCount());
        assertTrue(shown(R.id.rl_no_more_parking));
        assertFalse(shown(R.id.rl_parking_more));

        // 500 m holds two parks, so two are listed and the label counts two.
        sp.putSPInt(Constants.LOCATION_RANGE_KEY, 500);
        resume();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("查看附近 2 个车场", text(R.id.tv_parking_more));
        assertFalse(shown(R.id.rl_no_more_parking));

        sp.putSPInt(Constants.LOCATION_RANGE_KEY, 3000);
        // With parks removed from the data the query fails, and the empty row is shown.
        BackendServer.data().remove("parks");
        resume();
        assertTrue(shown(R.id.rl_no_more_parking));
    }

    @Test
    public void newsShowsTheFirstThreeAndOpensTheirPages() throws Exception {
        start();
        JSONObject asked = BackendServer.requests("news/queryNewsList").get(0).json();
        // The news query asks for source "2" and status "1".
        assertEquals("2", asked.getString("source"));
        assertEquals("1", asked.getString("status"));
        assertTrue(shown(R.id.ll_news));
        ListView list = (ListView) view(R.id.list_main_news_view);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("王府井地区新增300个夜间共享泊位", ((TextView) first.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("2026-12-12 09:30:00", ((TextView) first.findViewById(R.id.tv_news_time)).getText().toString());
        first.findViewById(R.id.rl_news_item).performClick();
        // An item opens its detail page by newsNo, and the "more" row opens the list page, neither
        // with a param.
        assertEquals(Constants.MAIN_NEWS_DETAIL + "?newsNo=N20261212 {}", nextPage());
        tap(view(R.id.rl_more_news));
        assertEquals(Constants.MAIN_NEWS_LIST + " {}", nextPage());

        // None to show, then the server failing: the section goes.
        for (int i = 0; i < home("news").length(); i++) home("news").getJSONObject(i).put("status", "0");
        resume();
        assertFalse(shown(R.id.ll_news));
        BackendServer.data().getJSONObject("home").remove("news");
        resume();
        assertFalse(shown(R.id.ll_news));
    }

    @Test
    public void bannerShowsTheAdsOrTheDefaultAndTracksAndOpensThem() throws Exception {
        start();
        // With no ads loaded, the single image shows the default banner drawable and the cycling
        // view is hidden.
        assertTrue(shown(R.id.imgview_single_ad_view));
        assertFalse(shown(R.id.ad_view));
        assertEquals(R.drawable.ic_default_banner, shadowOf(((ImageView) view(R.id.imgview_single_ad_view)).getDrawable()).getCreatedFromResId());

        // The splash fetches the ads: two home images (new ad API) cycle; a tap opens the ad's page.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        // Building a splash fetches the ads into GlobalApplication; the resume lets the home tab
        // read them.
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        resume();
        assertTrue(shown(R.id.ad_view));
        assertFalse(shown(R.id.imgview_single_ad_view));
        ViewGroup images = view(R.id.ad_view).findViewById(R.id.vp_image_cycle);
        images.getChildAt(0).performClick();
        Intent page = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + port + "/ad/page?id=INDEX-1", page.getStringExtra("WEBVIEW_URL_INTENT"));
        // Ad pages are opened as external: the internal flag is false, and its default of true
        // makes a missing extra fail.
        assertFalse(page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", true));

        // The old ad API: one home ad, shown alone, its show reported to its tracking address.
        BackendServer.data().getJSONObject("ads").put("control", "1");
        // Entry 1 of the ad list is the home ad INDEX-1; its relative deep link becomes a full URL
        // on the server's base.
        JSONObject ad = BackendServer.data().getJSONObject("ads").getJSONArray("list").getJSONObject(1);
        ad.put("deepLink", "ad/page?id=INDEX-1&via=deeplink");
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        resume();
        assertTrue(shown(R.id.imgview_single_ad_view));
        // Under the old API the single home ad is shown once, and the server counts that one show.
        assertEquals(1, ad.optInt("showCount"));
        tap(view(R.id.imgview_single_ad_view));
        assertEquals("http://127.0.0.1:" + port + "/ad/page?id=INDEX-1&via=deeplink {}", nextPage());
    }

    @Test
    public void locationShowsTheDistrictWeather() throws Exception {
        locateAt(LAT, LNG);
        start();
        assertFalse(shown(R.id.rl_home_location_close));
        // The located district and the temperature share one text view, with the matching weather
        // drawable beside them.
        assertEquals("东城区 6°C", text(R.id.tv_city_weather));
        assertTrue(shown(R.id.img_weather));
        assertEquals(R.drawable.ic_weather_qing, shadowOf(view(R.id.img_weather).getBackground()).getCreatedFromResId());
    }

    @Test
    public void locationPermissionResultReachesTheFragmentAndOneClientServesEveryFix() throws Exception {
        start();
        // Started without location permission, the fragment asks with its own LOCATION_CODE and
        // shows the location-off row.
        assertEquals(HomepageFragment.LOCATION_CODE, shadowOf(host).getLastRequestedPermission().requestCode);
        assertTrue(shown(R.id.rl_home_location_close));

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(LAT, LNG);
        // The result is delivered to the host activity; the row hiding and the weather appearing
        // show that it reached the fragment.
        host.onRequestPermissionsResult(HomepageFragment.LOCATION_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertFalse(shown(R.id.rl_home_location_close));
        assertEquals("东城区 6°C", text(R.id.tv_city_weather));

        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // Baseline count; three more fixes, three seconds apart, must not add listeners.
        int listeners = shadowOf(manager).getLocationUpdateListeners().size();
        for (int i = 1; i <= 3; i++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            fix(LAT + i * 0.01, LNG);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(listeners, shadowOf(manager).getLocationUpdateListeners().size());
        // Stopped, nothing listens; back on screen, the same listeners again; gone with the screen.
        controller.pause().stop();
        assertEquals(Collections.emptyList(), shadowOf(manager).getLocationUpdateListeners());
        controller.restart().start().resume();
        settle();
        assertEquals(listeners, shadowOf(manager).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertEquals(Collections.emptyList(), shadowOf(manager).getLocationUpdateListeners());
    }

    @Test
    public void locationOffShowsTheLocationOffRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Permission is granted but both providers are off, so no fix comes: the location-off row
        // and the empty park row both show.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        assertTrue(shown(R.id.rl_home_location_close));
        assertTrue(shown(R.id.rl_no_more_parking));
    }

    @Test
    public void newerVersionAsksToUpdateThenThePopUpAdShows() throws Exception {
        // The pop-up ad is put into GlobalApplication directly, without a splash, so its display
        // depends on the version check alone.
        BannerAdInfo popup = new BannerAdInfo();
        popup.setBannerImageUrl("http://127.0.0.1:" + port + "/ad/image?id=DIALOG-1&n=0");
        GlobalApplication.instance().setPopupWindowAdInfoList(Collections.singletonList(popup));
        // Version 1.1 is newer than the installed 1.0, and the switch "ON" turns off local HTML
        // loading.
        home("versions").getJSONObject(0).put("version", "1.1").put("h5RemoteFuncSwitch", "ON");
        start();
        Dialog update = shownDialog();
        assertEquals("1. 首页新增欠费提醒\n2. 修复已知问题", ((TextView) update.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The pop-up ad waits while the update dialog is up, and appears once the dialog's
        // positive button has been pressed.
        assertFalse(host.findViewById(R.id.home_ad_dialog_view).isShown());
        assertFalse(GlobalApplication.instance().isLocalLoadHtml());

        update.findViewById(R.id.tv_dialog_positive).performClick();
        Intent download = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The positive button starts ACTION_VIEW on the download URL, built on the server's base.
        assertEquals("http://127.0.0.1:" + port + "/app/download/qjtc-1.0.apk", download.getDataString());
        assertTrue(host.findViewById(R.id.home_ad_dialog_view).isShown());
    }

    @Test
    public void versionRules() throws Exception {
        BannerAdInfo popup = new BannerAdInfo();
        popup.setBannerImageUrl("http://127.0.0.1:" + port + "/ad/image?id=DIALOG-1&n=0");
        GlobalApplication.instance().setPopupWindowAdInfoList(Collections.singletonList(popup));
        // The installed version (1.0): no dialog, the ad at once; "OFF" keeps the local pages.
        start();
        assertNull(shownDialog());
        assertTrue(host.findViewById(R.id.home_ad_dialog_view).isShown());
        assertTrue(GlobalApplication.instance().isLocalLoadHtml());

        // The server failing (HTTP 500), then knowing no version of the app: still the ad.
        BackendServer.data().getJSONObject("home").remove("versions");
        controller.pause().stop().destroy();
        start();
        assertTrue(host.findViewById(R.id.home_ad_dialog_view).isShown());
        BackendServer.data().getJSONObject("home").put("versions", new JSONArray());
        controller.pause().stop().destroy();
        start();
        assertTrue(host.findViewById(R.id.home_ad_dialog_view).isShown());
    }

    @Test
    public void shortcutsOpenTheirPagesOrTheLoginPage() throws Exception {
        start();
        // The parking shortcut opens without login; the unpaid-car shortcut sends a logged-out
        // user to the login page.
        tap(view(R.id.rl_to_parking));
        assertEquals(Constants.MAIN_ROOM_PARKING + " {}", nextPage());
        tap(view(R.id.rl_car_no_pay));
        assertEquals(Constants.MY_HOMEPAGE_LOGIN + " {}", nextPage());

        logIn("TK-10003-A");
        resume();
        // Parallel arrays: each shortcut at index i must open the page at the same index once
        // logged in.
        int[] ids = {R.id.rl_parking_record, R.id.rl_car_no_pay, R.id.rl_berth_pay, R.id.rl_my_adviser, R.id.rl_my_car, R.id.rl_ele_invoice, R.id.rl_month_card};
        String[] pages = {Constants.USER_PARK_RECORD, Constants.MAIN_CAR_PAY, Constants.MAIN_BERTH_PAY, Constants.USER_MY_FEEDBACK,
                Constants.USER_MY_CAR, Constants.MY_ELE_INVOICE, Constants.USER_MONTH_CARD};
        for (int i = 0; i < ids.length; i++) {
            tap(view(ids[i]));
            assertEquals(pages[i] + " {}", nextPage());
        }
    }

    @Test
    public void moveCarCallsTheConfiguredNumber() throws Exception {
        start();
        // With no stored number the move-car shortcut only toasts and opens no dialog.
        tap(view(R.id.rl_moving_car));
        assertEquals("抱歉,暂无挪车电话信息", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());

        SPManageUtils.getInstance(host).putSPString(Constants.CUSTOM_TEL, "0571-87654321");
        tap(view(R.id.rl_moving_car));
        Dialog call = shownDialog();
        assertEquals("0571-87654321", ((TextView) call.findViewById(R.id.tv_dialog_message)).getText().toString());
        call.findViewById(R.id.tv_dialog_positive).performClick();
        // No CALL_PHONE yet: asked for; granted, the call goes out.
        assertEquals(0, shadowOf(host).getLastRequestedPermission().requestCode);
        // Every intent started so far is drained, and none of them may be a call before the
        // permission is granted.
        for (Intent started; (started = shadowOf(host.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // CALL_PHONE is granted on the application before the result for request code 0 is
        // delivered, and only then does the call intent go out.
        host.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0571-87654321", dial.getDataString());
    }
}
