/*
 * Starts the old tab host directly with Robolectric against a local backend. It checks tab
 * switching, the ban notice, the offline toast, the back key, the popup ad, the bar and dot
 * events, location, and the call-permission result. start builds the host and settles it. restart
 * destroys the host and starts it again, so changes made to settings, backend data or connectivity
 * are read on a fresh launch. The @Before method sets the app's privacy-policy flag before any
 * host exists, and the @After method clears the security manager and tears the host down.
 */
package com.galsatix.smartpark.activityold;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.carservice.CarServicepageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragment;
import com.galsatix.smartpark.activityold.fragment.HomepageOldFragment;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.view.NoSlideViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;
import backend.ServerTest;
import de.greenrobot.event.EventBus;
import standin.ProcessExit;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old tab host, started directly (nothing in the app starts it), with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentOldActivityTest extends ServerTest {

    /**
     * The Robolectric application, used for resources, secure settings, system services and the
     * shadows of started activities and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomepageFragmentOldActivity> controller;
    private HomepageFragmentOldActivity host;

    @Before
    public void returningUser() throws Exception {
        BackendServer.start(port);
        // Set before start so the host reads the flag while it is being created.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
    }

    @After
    public void closeHost() {
        // Resetting to null keeps any security manager set up during the test from outliving it.
        System.setSecurityManager(null);
        // Every test calls start, so controller is always set by this point.
        controller.pause().stop().destroy();
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(HomepageFragmentOldActivity.class).setup();
        host = controller.get();
        // Lets the startup queries, such as the ban check, answer before anything is asserted.
        settle();
    }

    private void restart() throws Exception {
        controller.pause().stop().destroy();
        start();
    }

    private NoSlideViewPager pager() {
        return host.findViewById(R.id.viewpager_main);
    }

    private boolean shown(int id) {
        return host.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int color(int id) {
        return ((TextView) host.findViewById(id)).getCurrentTextColor();
    }

    private void back() {
        // Calls onKeyDown directly, the method through which the host handles the back key.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        start();
        HomePagerAdapter pages = (HomePagerAdapter) pager().getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals(0, pager().getCurrentItem());
        assertTrue(pages.getItem(0) instanceof HomepageOldFragment);
        assertTrue(pages.getItem(0).getView().isShown());

        int select = app.getResources().getColor(R.color.navigation_bar_select);
        // Tabs are tapped in the order surround, car service, me, home. The expected index (i + 1)
        // % 4 therefore gives 1, 2, 3, then 0 for the home tab.
        int[] tabs = {R.id.rlayout_surround, R.id.rlayout_car_service, R.id.rlayout_my, R.id.rlayout_home_page};
        int[] texts = {R.id.tv_surround, R.id.tv_car_service, R.id.tv_my, R.id.tv_home_page};
        Class<?>[] kinds = {MapSurroundGaoDeFragment.class, CarServicepageFragment.class, UserPageFragment.class, HomepageOldFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            host.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager().getCurrentItem());
            assertTrue(kinds[i].isInstance(pages.getItem(pager().getCurrentItem())));
            assertTrue(pages.getItem(pager().getCurrentItem()).getView().isShown());
            assertEquals(select, color(texts[i]));
            // (i + 3) % 4 is the tab tapped just before this one. At i = 1 it is the surround
            // text, and at i = 0 it is the home text, the starting tab. That text must have lost
            // the selected colour.
            assertFalse(select == color(texts[(i + 3) % 4]));
        }
    }

    @Test
    public void banCheckShowsTheNoticeForABannedDeviceOrIp() throws Exception {
        // ANDROID_ID is sent as deviceNo in the ban query.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        start();
        JSONObject asked = BackendServer.requests("user/queryBannedInfo").get(0).json();
        assertEquals("a1b2c3d4e5f60708", asked.getString("deviceNo"));
        assertEquals("tianqi", asked.getString("topAccount"));
        assertFalse(shown(R.id.rl_banned_view));

        // This device id is one the backend lists as banned. A restart is needed because the check
        // runs only at startup.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce0bann3d01");
        restart();
        assertTrue(shown(R.id.rl_banned_view));
        assertEquals("该设备已被封禁,请联系客服进行处理0571-87654321", ((TextView) host.findViewById(R.id.tv_banned_content)).getText().toString());

        // Adds a ban on the login IP that the first query reported. A banned device on that IP
        // then gets the combined message, and an unbanned device id gets the IP-only message.
        JSONObject ban = new JSONObject().put("topAccount", "tianqi").put("loginIP", asked.getString("loginIP"));
        BackendServer.data().getJSONObject("oldhome").getJSONArray("bans").put(ban);
        restart();
        assertEquals("该设备和IP环境已被封禁,请联系客服进行处理0571-87654321", ((TextView) host.findViewById(R.id.tv_banned_content)).getText().toString());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce0bann3d02");
        restart();
        assertEquals("当前IP环境已被封禁,请联系客服进行处理0571-87654321", ((TextView) host.findViewById(R.id.tv_banned_content)).getText().toString());

        // The server failing (HTTP 500): no notice.
        BackendServer.data().remove("oldhome");
        // With the oldhome data removed, the server answers the ban query with HTTP 500 and the
        // notice stays hidden.
        restart();
        assertFalse(shown(R.id.rl_banned_view));
    }

    @Test
    public void startingOfflineAsksToTurnTheNetworkOn() throws Exception {
        start();
        assertFalse(ShadowToast.showedToast("网络未开启,请开启网络"));
        // A null active network makes the next launch treat the network as off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        restart();
        assertTrue(ShadowToast.showedToast("网络未开启,请开启网络"));
    }

    @Test
    public void backLeavesTheSurroundTabThenExitsOnASecondPress() throws Exception {
        start();
        host.findViewById(R.id.rlayout_surround).performClick();
        // The surround page hides the bar. A back press then returns to the home tab and shows the
        // bar again, without the exit toast.
        EventBus.getDefault().post(new SurroundTabGoneEvent(true));
        assertFalse(shown(R.id.rlayout_bottom));
        back();
        assertEquals(0, pager().getCurrentItem());
        assertTrue(shown(R.id.rlayout_bottom));
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));

        // Back from the surround page's own button: the next back press is the home tab's.
        host.findViewById(R.id.rlayout_surround).performClick();
        // The event itself returns to tab 0, so the next back press is the home tab's first press,
        // which shows the toast. A second press exits with status 0 and finishes the host.
        EventBus.getDefault().post(new SurroundBackEvent(true));
        assertEquals(0, pager().getCurrentItem());
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
        // ProcessExit.during runs the back press and reports the exit call as the string "exit 0".
        assertEquals("exit 0", ProcessExit.during(() -> back()));
        assertTrue(host.isFinishing());
    }

    @Test
    public void popUpAdFromTheHomePageShowsAndOpensItsPage() throws Exception {
        BannerAdInfo ad = new BannerAdInfo();
        // The ad image and page are served by the local backend. The list is set on the app before
        // start so the host shows the dialog at launch.
        ad.setBannerImageUrl("http://127.0.0.1:" + port + "/ad/image?id=DIALOG-1&n=0");
        ad.setInteractiondeepUrl("http://127.0.0.1:" + port + "/ad/page?id=DIALOG-1");
        GlobalApplication.instance().setPopupWindowAdInfoList(Collections.singletonList(ad));
        start();
        assertTrue(host.findViewById(R.id.home_ad_dialog_view).isShown());
        host.findViewById(R.id.iv_home_ad).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad.getInteractiondeepUrl(), page.getStringExtra("WEBVIEW_URL_INTENT"));
    }

    @Test
    public void barAndDotFollowTheirPages() throws Exception {
        start();
        // No unread messages: no dot; the user page's true shows it, false hides it.
        assertFalse(shown(R.id.imgview_my_dot));
        // The true event also sets the application's dot flag.
        EventBus.getDefault().post(new MyDotEvent(true));
        assertTrue(shown(R.id.imgview_my_dot));
        assertTrue(GlobalApplication.instance().isHasDot());
        EventBus.getDefault().post(new MyDotEvent(false));
        assertFalse(shown(R.id.imgview_my_dot));

        // Only the surround tab hides the bar.
        EventBus.getDefault().post(new SurroundTabGoneEvent(true));
        // On the home tab this event leaves the bar shown.
        assertTrue(shown(R.id.rlayout_bottom));
        host.findViewById(R.id.rlayout_surround).performClick();
        EventBus.getDefault().post(new SurroundTabGoneEvent(true));
        assertFalse(shown(R.id.rlayout_bottom));
        EventBus.getDefault().post(new SurroundBackEvent(true));
        assertTrue(shown(R.id.rlayout_bottom));

        // A page asks for the surround tab.
        EventBus.getDefault().post(new ShowSurrounFragmentEvent(false));
        // The event switches to index 1, the surround page, even with a false argument.
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void lastKnownFixGivesTheCoordinatesButNoAddress() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix exists before start, but no location permission has been granted yet, so the
        // latitude stays 0.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9126);
        fix.setLongitude(116.4048);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        start();
        assertEquals(0, GlobalApplication.instance().getLocationLatitude(), 0);

        // Once permission is granted, getLocationData takes the coordinates from the last known
        // fix. The address set just before is left as it was.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GlobalApplication.instance().setLocationAddress("王府井大街");
        host.getLocationData();
        assertEquals(39.9126, GlobalApplication.instance().getLocationLatitude(), 0);
        assertEquals(116.4048, GlobalApplication.instance().getLocationLongtitude(), 0);
        assertEquals("王府井大街", GlobalApplication.instance().getLocationAddress());
    }

    @Test
    public void callPermissionResultReachesTheCarServicePage() throws Exception {
        start();
        host.findViewById(R.id.rlayout_car_service).performClick();
        // The number is stored before the result arrives. Clearing the started activities makes
        // the call intent the next one found.
        SPManageUtils.getInstance(app).putSPString(Constants.CUSTOM_TEL, "0571-87654321");
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Request code 0 with a granted result is forwarded to the car-service page, which starts
        // a call intent for the stored number.
        host.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87654321", call.getDataString());
    }
}
