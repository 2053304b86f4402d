/*
 * Drives HomepageOldFragment inside HomepageFragmentOldActivity under Robolectric, with
 * BackendServer started on the inherited port before each test; its recorded requests and editable
 * data are used both to shape what the page receives and to check what it asks for. Each test
 * calls start() to build the host, take item 0 of the pager's HomePagerAdapter as the fragment,
 * and wait for replies. After data changes, resume() or a rebuilt controller makes the page ask
 * again. Helpers read the fragment's views and drain Robolectric's queue of started activities to
 * find web pages, permission dialogs or other intents. closeHost removes any security manager and
 * tears the host down after each test.
 */
package com.galsatix.smartpark.activityold;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.common.SplashActivity;
import com.galsatix.smartpark.activityold.fragment.HomepageOldFragment;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.view.NoSlideViewPager;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;
import standin.ProcessExit;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old home page in the old tab host, with the server stand-in answering its requests. */
@RunWith(RobolectricTestRunner.class)
public class HomepageOldFragmentTest extends ServerTest {

    /**
     * Both location permissions in one array, granted together by locate() and passed to
     * onRequestPermissionsResult in the same order as the result arrays.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until start(). A test that destroys the host itself sets it back to null so closeHost
     * does not tear it down a second time.
     */
    private ActivityController<HomepageFragmentOldActivity> controller;
    /**
     * Reassigned on every start(), so after a rebuild it points at the new host's fragment, not
     * the destroyed one.
     */
    private HomepageOldFragment home;

    @Before
    public void returningUser() throws Exception {
        // The server starts before any host is built so the page's first requests on creation are
        // answered.
        BackendServer.start(port);
        // Marks the privacy policy as already accepted so no privacy dialog blocks the page; the
        // two privacy tests set it back to false before start().
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
    }

    @After
    public void closeHost() {
        // Clears any security manager a test left installed, so the next test runs without one.
        System.setSecurityManager(null);
        // Null when the test already destroyed the host; otherwise pause, stop and destroy run in
        // lifecycle order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start, resume and makes it visible, so the
        // fragment's view exists before it is read.
        controller = Robolectric.buildActivity(HomepageFragmentOldActivity.class).setup();
        // The fragment is read as item 0 of the pager's adapter; all later view lookups go through
        // its root view.
        home = (HomepageOldFragment) ((HomePagerAdapter) ((NoSlideViewPager) controller.get().findViewById(R.id.viewpager_main)).getAdapter()).getItem(0);
        // Waits 1100 ms, just past the one-second delay before the parks request, so that reply is
        // in as well.
        settle(1100);
    }

    /** The user leaves the app and comes back: onResume asks the server again (parks after 1 s). */
    private void resume() throws Exception {
        // Pause then resume without stop fires onResume again, which sends the page's requests
        // anew; settle gives them the same 1100 ms.
        controller.pause().resume();
        settle(1100);
    }

    /** Location allowed and the device's last fix at 王府井 (WGS-84). */
    private void locate() {
        // Permissions are granted before the fix is set so the page may read the location.
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes to both providers, so whichever one the page reads gives latitude
        // 39.9126 and longitude 116.4048.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(39.9126);
            fix.setLongitude(116.4048);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    private View view(int id) {
        // Looks up inside the fragment's own view, so ids from the host's other tabs are not found
        // here.
        return home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The next activity started, past the permission requests' dialogs. */
    private Intent next() {
        // Robolectric records permission requests as started activities carrying
        // ACTION_REQUEST_PERMISSIONS; these are consumed and skipped until a real activity intent
        // or null is reached.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** The next WebViewActivity page started (its URL, then its param), or null. */
    private String nextPage() {
        Intent intent;
        // Every intent without a WEBVIEW_URL_INTENT extra is consumed and dropped, so pages must
        // be read in the order they were opened.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getStringExtra("WEBVIEW_URL_INTENT") == null);
        // A page opened with no param gives "url null"; one opened with an empty JSON param gives
        // "url {}".
        return intent == null ? null : intent.getStringExtra("WEBVIEW_URL_INTENT") + " " + intent.getStringExtra("WEBVIEW_PARAM_INTENT");
    }

    /** The next permission dialog opened, or null. */
    private Intent permissionDialog() {
        Intent intent;
        do {
            // Consumes and drops any non-permission intent until a permission request or the end
            // of the queue.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The user answers a permission dialog, the same for each permission; it names them. */
    private List<String> answer(Intent dialog, int result) {
        // One result per requested name, all equal: for the two location permissions and
        // PERMISSION_DENIED this builds {-1, -1}.
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivered as an activity result to the host with the dialog's own intent as the request,
        // the way the system returns permission answers.
        shadowOf(controller.get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Returns the names so a test can check which permissions that dialog asked for.
        return Arrays.asList(names);
    }

    private static Dialog shownDialog() {
        // The latest dialog may already be dismissed; only one still showing is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static JSONObject version() throws Exception {
        // The first entry of home.versions in the server's data; tests edit it before start() so
        // the version check gets the edited reply.
        return BackendServer.data().getJSONObject("home").getJSONArray("versions").getJSONObject(0);
    }

    @Test
    public void privacyDialogComesFirstAndAgreeingChecksTheVersion() throws Exception {
        // With the policy not yet accepted, start() shows the privacy dialog.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(false);
        start();
        Dialog privacy = shownDialog();
        // No version check is sent while the privacy dialog is still open.
        assertTrue(BackendServer.requests("app/queryVersionInfo").isEmpty());
        TextView links = privacy.findViewById(R.id.dialog_desc_second);
        String[] pages = {Constants.AGREEMENT_PAGE, Constants.PRIVACY_PROTOCOL_PAGE};
        // Character offsets of the two links in the dialog's second text; a one-character range at
        // each offset finds that link's ClickableSpan.
        int[] starts = {6, 13};
        for (int i = 0; i < pages.length; i++) {
            ((Spanned) links.getText()).getSpans(starts[i], starts[i] + 1, ClickableSpan.class)[0].onClick(links);
            // Each link opens its page with no param, hence the trailing "null".
            assertEquals(pages[i] + " null", nextPage());
        }

        // Agreeing dismisses the dialog, records acceptance, and only then sends the version check
        // with the app id and the installed version 3.0.0.
        privacy.findViewById(R.id.btn_positive).performClick();
        settle();
        assertFalse(privacy.isShowing());
        assertTrue(GlobalApplication.isWhetherShowAppPrivacyPolicy());
        JSONObject asked = BackendServer.requests("app/queryVersionInfo").get(0).json();
        assertEquals("JSTCAPP", asked.getString("appId"));
        assertEquals("3.0.0", asked.getString("version"));
    }

    @Test
    public void decliningThePrivacyPolicyEndsTheApp() throws Exception {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(false);
        start();
        // ProcessExit.during reports how the process was ended; declining ends it with status 0,
        // finishes the activity, and leaves the policy unaccepted.
        assertEquals("exit 0", ProcessExit.during(() -> shownDialog().findViewById(R.id.btn_negative).performClick()));
        assertTrue(controller.get().isFinishing());
        assertFalse(GlobalApplication.isWhetherShowAppPrivacyPolicy());
    }

    @Test
    public void newerVersionShowsItsNotesAndTheUpdateOpensTheDownload() throws Exception {
        // Version 3.1.0 is above the installed 3.0.0. The remark holds two notes split at the
        // full-width stop into two rows, and "ON" turns local page loading off.
        version().put("version", "3.1.0").put("remark", "新增充电状态。修复已知问题").put("h5RemoteFuncSwitch", "ON");
        start();
        Dialog update = shownDialog();
        assertEquals("发现新版本3.1.0", ((TextView) update.findViewById(R.id.tv_version_num)).getText().toString());
        LinearLayout notes = update.findViewById(R.id.ll_desc_title);
        assertEquals("新增充电状态", ((TextView) notes.getChildAt(0)).getText().toString());
        assertEquals("修复已知问题", ((TextView) notes.getChildAt(1)).getText().toString());
        // Not a forced update, so the close button stays visible.
        assertTrue(update.findViewById(R.id.rl_version_close).getVisibility() == View.VISIBLE);
        assertFalse(GlobalApplication.instance().isLocalLoadHtml());

        update.findViewById(R.id.tv_ordinary_update).performClick();
        // The ordinary update opens the download address as an ACTION_VIEW intent at
        // BackendServer's port.
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + port + "/app/download/qjtc-1.0.apk", download.getDataString());
        update.findViewById(R.id.rl_version_close).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void versionRules() throws Exception {
        // A mandatory update cannot be closed.
        version().put("version", "3.0.10").put("forcedUpdate", "Y");
        start();
        // forcedUpdate "Y" hides the close button, so the dialog cannot be dismissed.
        assertEquals(View.GONE, shownDialog().findViewById(R.id.rl_version_close).getVisibility());

        // The installed version (3.0.0) is the latest: no dialog; "OFF" keeps the local pages.
        controller.pause().stop().destroy();
        // Reset so shownDialog cannot return the previous host's dialog.
        ShadowDialog.reset();
        version().put("version", "3.0.0");
        // The flag is cleared first, so the true read afterwards must have been set during this
        // start.
        GlobalApplication.instance().setLocalLoadHtml(false);
        start();
        assertNull(shownDialog());
        assertTrue(GlobalApplication.instance().isLocalLoadHtml());
    }

    @Test
    public void bannerShowsTheAdsOrTheDefaultAndOpensThem() throws Exception {
        start();
        // Before any ads are fetched, the single image shows the default banner and the cycling
        // view stays hidden.
        assertTrue(shown(R.id.imgview_single_ad_view));
        assertFalse(shown(R.id.ad_view));
        assertEquals(R.drawable.ic_default_banner, shadowOf(((ImageView) view(R.id.imgview_single_ad_view)).getDrawable()).getCreatedFromResId());

        // The splash fetches the ads: two home images cycle; a tap opens the ad's page outside the H5 app.
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        controller.pause().stop().destroy();
        start();
        assertTrue(shown(R.id.ad_view));
        assertFalse(shown(R.id.imgview_single_ad_view));
        ((ViewGroup) view(R.id.ad_view).findViewById(R.id.vp_image_cycle)).getChildAt(0).performClick();
        Intent page = next();
        assertEquals("http://127.0.0.1:" + port + "/ad/page?id=INDEX-1", page.getStringExtra("WEBVIEW_URL_INTENT"));
        // The extra defaults to true here, so false proves the ad page is opened outside the
        // internal H5 web view.
        assertFalse(page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", true));

        // The old ad API: one home ad, shown alone, its show reported to its tracking address.
        BackendServer.data().getJSONObject("ads").put("control", "1");
        JSONObject ad = BackendServer.data().getJSONObject("ads").getJSONArray("list").getJSONObject(1);
        ad.put("deepLink", "ad/page?id=INDEX-1&via=deeplink");
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        controller.pause().stop().destroy();
        start();
        assertTrue(shown(R.id.imgview_single_ad_view));
        // showCount in the server's data shows the ad's display was reported exactly once.
        assertEquals(1, ad.optInt("showCount"));
        view(R.id.imgview_single_ad_view).performClick();
        // The tap opens the deepLink at the server's address with an empty JSON param.
        assertEquals("http://127.0.0.1:" + port + "/ad/page?id=INDEX-1&via=deeplink {}", nextPage());
    }

    @Test
    public void newsShowsTheFirstThreeAndOpensTheirPages() throws Exception {
        start();
        JSONObject asked = BackendServer.requests("news/queryNewsList").get(0).json();
        // The news request filters by source "2" and status "1".
        assertEquals("2", asked.getString("source"));
        assertEquals("1", asked.getString("status"));
        assertTrue(shown(R.id.rl_main_news));
        ListView list = (ListView) view(R.id.list_main_news_view);
        // Only three rows are shown, whatever the server returns.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("王府井地区新增300个夜间共享泊位", ((TextView) first.findViewById(R.id.tv_news_title)).getText().toString());
        first.findViewById(R.id.rl_news_item).performClick();
        // An item opens the detail page with its newsNo; "more" opens the list page.
        assertEquals(Constants.MAIN_NEWS_DETAIL + "?newsNo=N20261212 {}", nextPage());
        view(R.id.tv_more_news).performClick();
        assertEquals(Constants.MAIN_NEWS_LIST + " {}", nextPage());

        // None to show any more: the section goes.
        JSONArray news = BackendServer.data().getJSONObject("home").getJSONArray("news");
        // Every item set to status "0" leaves nothing to show, so after the next request the
        // section is hidden.
        for (int i = 0; i < news.length(); i++) news.getJSONObject(i).put("status", "0");
        resume();
        assertFalse(shown(R.id.rl_main_news));
    }

    @Test
    public void nearbyParksAroundTheDeviceOpenTheirPages() throws Exception {
        locate();
        start();
        GlobalApplication at = GlobalApplication.instance();
        JSONObject asked = BackendServer.requests("park/queryParkList").get(0).json();
        // The gps field puts longitude first, then latitude, joined by a comma; the search range
        // is 5000.
        assertEquals(at.getLocationLongtitude() + "," + at.getLocationLatitude(), asked.getString("gps"));
        assertEquals(5000, asked.getInt("range"));
        ListView list = (ListView) view(R.id.list_main_owner_parking_view);
        assertEquals(3, list.getAdapter().getCount());
        // Three rows are shown while the label counts all six parks nearby.
        assertEquals("查看附近6个车场", text(R.id.tv_near_parking_num));
        View item = list.getChildAt(0);
        assertEquals("王府井百货停车场", ((TextView) item.findViewById(R.id.tv_parking_name)).getText().toString());
        list.performItemClick(item, 0, 0);
        String park = nextPage();
        // The distance part is not fixed by the test, so only the start and the end of the page
        // address are checked.
        assertTrue(park, park.startsWith(Constants.PARK_PARK_INFO + "?parkCode=P110101001&distance="));
        assertTrue(park, park.endsWith("&billRuleId=BR001&parkType=2&gps=116.4112,39.914 {}"));
        // The nearest-park header opens the same page as the first row.
        view(R.id.rl_near_parking_item).performClick();
        assertEquals(park, nextPage());
        view(R.id.rl_near_other_parking).performClick();
        assertEquals(Constants.MAIN_ROOM_PARKING + " {}", nextPage());

        // No parks around any more: the hint, and no rows left over.
        BackendServer.data().put("parks", new JSONArray());
        resume();
        assertEquals("附近暂无车场", text(R.id.tv_near_parking_num));
        // Both the adapter and the laid-out children are empty, so no rows from the earlier reply
        // remain.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void locationPermissionGoesThroughThePermissionProxy() throws Exception {
        start();
        // Without location permission, latitude stays 0 and no park request is sent.
        assertEquals(0, GlobalApplication.instance().getLocationLatitude(), 0);
        assertTrue(BackendServer.requests("park/queryParkList").isEmpty());

        // A denied answer (request code 0) leaves the location unset.
        home.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, GlobalApplication.instance().getLocationLatitude(), 0);

        locate();
        // Once permission is granted and a fix exists, the grant answer reads it; the next resume
        // then asks for parks.
        home.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(39.9126, GlobalApplication.instance().getLocationLatitude(), 0);
        resume();
        assertEquals("查看附近6个车场", text(R.id.tv_near_parking_num));
    }

    @Test
    public void locationThenAudioAreAskedOnceNotAgainOnTheDialogsResume() throws Exception {
        start();
        // The first dialog asks only for location; denying it makes no further dialog appear until
        // a resume.
        assertEquals(Arrays.asList(LOCATION), answer(permissionDialog(), PackageManager.PERMISSION_DENIED));
        // The pause and resume that a dialog causes lead to the next permission, audio, and after
        // that to none.
        controller.pause().resume();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), answer(permissionDialog(), PackageManager.PERMISSION_DENIED));
        controller.pause().resume();
        assertNull(permissionDialog());
        // Back from elsewhere, such as the settings: asked again.
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList(LOCATION), answer(permissionDialog(), PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void aReplyAfterTheHostHasGoneIsDropped() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects exceptions thrown on any thread with no handler of its own; the list must stay
        // empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        start();
        CountDownLatch gate = new CountDownLatch(1);
        // The news reply is held for up to 5 seconds until the gate opens, then answers with a
        // failure.
        BackendServer.route("news/queryNewsList", r -> {
            gate.await(5, TimeUnit.SECONDS);
            return BackendServer.fail("500", "busy");
        });
        // Resume sends a news request that now blocks.
        controller.pause().resume();
        // The host is destroyed while the request is pending; controller is nulled so closeHost
        // skips it.
        controller.pause().stop().destroy();
        controller = null;
        // Releases the reply, which now reaches a page with no host.
        gate.countDown();
        settle();
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void inParkingPagerShowsTheRecordsAndFollowsThePush() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // logIn comes from ServerTest; the session token must arrive in the SESSIONNO header.
        logIn("TK-10001-A");
        start();
        // Runs any push services started during creation, as Robolectric only records those
        // starts.
        runStartedServices();
        BackendServer.Request asked = BackendServer.requests("record/queryParkingRecordList").get(0);
        assertEquals("TK-10001-A", asked.header("SESSIONNO"));
        // Records are asked for with orderStatus "1".
        assertEquals("1", asked.json().getString("orderStatus"));
        assertTrue(shown(R.id.rl_parking_status));
        ViewPager pager = (ViewPager) view(R.id.vp_parking_status_detail);
        // Three in park, newest first, one dot each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) view(R.id.ll_parking_dot)).getChildCount());
        // Pages are looked up by their position tag: position 0 opens the outside-detail page and
        // position 1 the in-park detail page.
        View first = pager.findViewWithTag(0);
        assertEquals("京C24680", ((TextView) first.findViewById(R.id.tv_car_berth_no)).getText().toString());
        first.findViewById(R.id.layout_main).performClick();
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R1003 {}", nextPage());
        pager.findViewWithTag(1).findViewById(R.id.layout_main).performClick();
        assertEquals(Constants.PARKING_ORDER_DETAIL + "?recordId=R1002 {}", nextPage());

        // A push says parking ended: the page asks again and the pager goes.
        int asks = BackendServer.requests("record/queryParkingRecordList").size();
        JSONArray records = BackendServer.data().getJSONObject("home").getJSONArray("records");
        // All three records are marked ended in the server's data before the push arrives.
        for (int i = 0; i < 3; i++) records.getJSONObject(i).put("orderStatus", "2");
        // Push message code 6004 is the parking-ended message; deliver reports whether it was
        // handed on.
        assertTrue(PushManager.deliver("{\"msgCode\":\"6004\",\"msgId\":\"\"}".getBytes(StandardCharsets.UTF_8)));
        runStartedServices();
        settle();
        assertEquals(asks + 1, BackendServer.requests("record/queryParkingRecordList").size());
        assertFalse(shown(R.id.rl_parking_status));
    }

    @Test
    public void menuOpensItsPagesTheLoginPageOrTheScanner() throws Exception {
        start();
        // Room parking opens without a login.
        view(R.id.rl_item_room_parking).performClick();
        assertEquals(Constants.MAIN_ROOM_PARKING + " {}", nextPage());
        // Logged out, the parking record item opens the login page with no native title bar.
        view(R.id.rl_item_parking_record).performClick();
        Intent login = next();
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, login.getStringExtra("WEBVIEW_URL_INTENT"));
        assertFalse(login.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true));
        view(R.id.rl_item_scan).performClick();
        // Scan starts CaptureActivity directly instead of a web page.
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());

        // After logging in, each protected item opens its own page with an empty param.
        logIn("TK-10003-A");
        int[] ids = {R.id.rl_item_parking_record, R.id.rl_item_car_pay, R.id.rl_item_ele_invoice};
        String[] pages = {Constants.USER_PARK_RECORD, Constants.MAIN_CAR_PAY, Constants.MY_ELE_INVOICE};
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            assertEquals(pages[i] + " {}", nextPage());
        }
    }

    /** Runs the push services started so far (Robolectric only records a start), then the main looper. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Takes started-service intents until none remain; each class is loaded by name, created
        // and given onStartCommand with flags 0 and start id 1.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
            Robolectric.buildService(service, start).create().startCommand(0, 1);
        }
        // The services may post work to the main looper, so settle runs it before returning.
        settle();
    }
}
