/*
 * Drives the "me" tab of the tab host under Robolectric against a local backend, checking what the
 * user page shows and which page each tap opens. A test logs in or stays logged out, then opens
 * the host through openMeTab. It re-shows the tab through showMeTab so the page queries the user
 * centre again, and text, visibility and nextPage read the resulting views and started intents.
 * The controller and host fields are shared by every helper, and closeHost has to end one host
 * before another is built. The simulated clock is moved forward between repeated taps so the click
 * debounce lets each one through.
 */
package com.galsatix.smartpark.activity.userinfo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.view.NoSlideViewPager;
import com.galsatix.smartpark.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab in the tab host: user centre, unread dot, share info and popup, menu rows, click debounce. */
@RunWith(RobolectricTestRunner.class)
public class UserPageFragmentTest extends ServerTest {

    /**
     * Application singleton, used for login state, the dot flag, preferences and, through its
     * shadow, the started activities and latest popup.
     */
    private final GlobalApplication app = GlobalApplication.instance();
    private ActivityController<HomepageFragmentActivity> controller;
    private HomepageFragmentActivity host;

    @Before
    public void freshServer() throws Exception {
        // Started on the inherited port before any host is built, because the host sends its
        // queries while it starts up.
        BackendServer.start(port);
        // Moves the simulated clock 2000 ms ahead so the first tap in a test is not taken as a
        // repeat of an earlier one. fastSecondTapIsDropped shows that 1001 ms is already enough.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
    }

    @After
    public void closeHost() {
        // Walks the activity back through pause, stop and destroy so it does not keep running into
        // the next test. Nulling the field turns a second call into a no-op.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the tab host and taps the "me" tab. */
    private UserPageFragment openMeTab() throws InterruptedException {
        // Ends any host opened earlier in the same test, so only one host is alive when the tab is
        // opened again.
        closeHost();
        // setup runs create, start and resume, so the tab views exist and can be clicked straight
        // away.
        controller = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        host = controller.get();
        return showMeTab();
    }

    /** Taps the car-service tab and then the "me" tab again, as a user returning to it. */
    private UserPageFragment showMeTab() throws InterruptedException {
        // Switching away first makes the tap on "me" a real tab change, so the page refreshes even
        // when it is already the current tab.
        host.findViewById(R.id.rlayout_car_service).performClick();
        host.findViewById(R.id.rlayout_my).performClick();
        // Waits for the backend replies to be delivered on the main thread before any view is
        // read.
        settle();
        NoSlideViewPager pager = host.findViewById(R.id.viewpager_main);
        // Index 3 of the adapter is the user page.
        return (UserPageFragment) ((HomePagerAdapter) pager.getAdapter()).getItem(3);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return host.findViewById(id).getVisibility();
    }

    /** The page started next, past the host's permission requests. */
    private Intent nextPage() {
        // Intents with no component, such as the host's permission requests, are skipped. A null
        // result means no page was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void userCentreShowsCountsNameAndAvatar() throws Exception {
        // The session token from logIn is sent as the SESSIONNO header of the user-centre query.
        logIn("TK-10001-A");
        openMeTab();
        assertEquals("TK-10001-A", BackendServer.requests("user/queryMyPageInfo").get(0).header("SESSIONNO"));
        assertEquals("张三", text(R.id.tv_user_mobile));
        assertEquals("3", text(R.id.tv_coupon_count));
        assertEquals("12", text(R.id.tv_parking_record_count));
        assertEquals("2", text(R.id.tv_collection_count));
        assertEquals(View.VISIBLE, visibility(R.id.tv_parking_record_count));
        assertEquals(View.GONE, visibility(R.id.view_parking_record_line));
        ImageView avatar = host.findViewById(R.id.img_user_logo);
        // The avatar loads asynchronously. The loop polls up to 500 times with a 10 ms sleep,
        // about five seconds in all, and idles the main looper each time so posted image callbacks
        // can run.
        for (int i = 0; i < 500 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void noNameShowsMaskedPhoneLoggedOutShowsLoginPrompt() throws Exception {
        logIn("TK-10003-A");
        openMeTab();
        // When the account has no name, the phone number is shown with its middle four digits
        // masked.
        assertEquals("139****0003", text(R.id.tv_user_mobile));
        assertEquals("0", text(R.id.tv_coupon_count));

        // Clearing preferences logs the user out, and showMeTab then redraws the page in its
        // logged-out form.
        GlobalApplication.clearPreferences();
        showMeTab();
        assertEquals("登录体验更多功能", text(R.id.tv_user_mobile));
        assertEquals(View.GONE, visibility(R.id.tv_coupon_count));
        assertEquals(View.GONE, visibility(R.id.view_coupon_count_line));
        assertEquals(View.GONE, visibility(R.id.tv_collection_count));
    }

    @Test
    public void networkOrParseErrorKeepsTheUserServerCodesLogOut() throws Exception {
        logIn("TK-10001-A");
        openMeTab();
        // Three failures follow in turn: the server is down, it answers with HTML instead of JSON,
        // and its handler throws. None of them logs the user out, and the name from the first load
        // stays on screen.
        BackendServer.stop();
        showMeTab();
        BackendServer.start(port);
        BackendServer.route("user/queryMyPageInfo", r -> BackendServer.bytes("text/html", "<html>".getBytes(StandardCharsets.UTF_8)));
        showMeTab();
        BackendServer.route("user/queryMyPageInfo", r -> {
            throw new IllegalStateException("down");
        });
        showMeTab();
        assertTrue(app.isLogin());
        assertEquals("张三", text(R.id.tv_user_mobile));

        // A frozen account (MB403) and an unknown session (MB100008) log out.
        BackendServer.start(port);
        logIn("TK-10002-A");
        showMeTab();
        assertFalse(app.isLogin());
        assertEquals("登录体验更多功能", text(R.id.tv_user_mobile));
        assertEquals("账号已冻结", ShadowToast.getTextOfLatestToast());
        logIn("TK-99999-X");
        showMeTab();
        assertFalse(app.isLogin());
    }

    @Test
    public void unreadDotFollowsEventsBothWaysAndItsPreference() throws Exception {
        logIn("TK-10001-A");
        openMeTab();
        // The event on the default bus updates both the tab-bar dot and the message-row dot
        // synchronously, which is why there is no settle before the asserts.
        EventBus.getDefault().post(new MyDotEvent(true));
        assertEquals(View.VISIBLE, visibility(R.id.imgview_my_dot));
        assertEquals(View.VISIBLE, visibility(R.id.rlayout_my_msg_dot));
        showMeTab();
        assertEquals(View.VISIBLE, visibility(R.id.rlayout_my_msg_dot));
        // The new host receives no event, so the dot it shows must come from the stored unread
        // preference.
        openMeTab();
        assertEquals(View.VISIBLE, visibility(R.id.imgview_my_dot));
        assertEquals(View.VISIBLE, visibility(R.id.rlayout_my_msg_dot));

        // Opening the message page clears both dots, the IS_NO_READ_MSG preference and the
        // application's dot flag.
        host.findViewById(R.id.rlayout_msg).performClick();
        assertEquals(Constants.USER_MSG_URL, nextPage().getStringExtra("WEBVIEW_URL_INTENT"));
        assertEquals(View.GONE, visibility(R.id.imgview_my_dot));
        assertEquals(View.GONE, visibility(R.id.rlayout_my_msg_dot));
        assertFalse(PreferencesUtils.getAppBoolean(app, "IS_NO_READ_MSG"));
        assertFalse(app.isHasDot());

        // Logged out, the dot goes.
        EventBus.getDefault().post(new MyDotEvent(true));
        // The dot is posted as true and then the user is logged out. After the refresh the dot is
        // gone, so login state takes precedence over the event.
        GlobalApplication.clearPreferences();
        showMeTab();
        assertEquals(View.GONE, visibility(R.id.imgview_my_dot));
    }

    @Test
    public void shareInfoFeedsThePopupAndEachTargetAnswersNotInstalled() throws Exception {
        // No one is logged in here, yet the share-info query is still sent when the host starts.
        openMeTab();
        JSONObject query = new JSONObject(BackendServer.requests("app/queryShareInfo").get(0).body);
        assertEquals("tianqi", query.getString("topAccount"));
        assertEquals("0", query.getString("appType"));
        // The query reply rewrites SHARE_URL, and here it points at the local backend.
        assertEquals("http://127.0.0.1:" + port + "/share/download.html", Constants.SHARE_URL);

        int[] targets = {R.id.tv_wx_friends, R.id.tv_wx_friends_circle, R.id.tv_qq_friends, R.id.tv_qq_friends_circle};
        for (int target : targets) {
            // Resetting the toast means each round sees only its own toast. Moving the clock past
            // the debounce lets every share tap open the popup.
            ShadowToast.reset();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
            host.findViewById(R.id.tv_user_share).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The share payload is read from the popup's private mShareData field by reflection.
            JSONObject shared = new JSONObject((String) ReflectionHelpers.getField(popup, "mShareData"));
            assertEquals("智慧停车：找车位、缴停车费，一个App就够了", shared.getString("title"));
            assertEquals(Constants.SHARE_URL, shared.getString("href"));
            popup.getContentView().findViewById(target).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(popup.isShowing());
            // No sharing app is installed under Robolectric, so each target closes the popup and
            // shows the same toast.
            assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        host.findViewById(R.id.tv_user_share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_cancle_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        // Cancel closes the popup without showing any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badShareJsonDoesNotCrash() throws Exception {
        openMeTab();
        // Built directly with malformed JSON. Picking a target still has to dismiss the popup
        // without a toast or an exception.
        SharePopupWindow popup = new SharePopupWindow(host, app, "{not json", false);
        popup.show(host.findViewById(R.id.rl_user_info));
        popup.getContentView().findViewById(R.id.tv_wx_friends).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRowsOpenTheirPagesLoginWhereRequired() throws Exception {
        // The eleven rows that need login are paired by index with pages, so both arrays must keep
        // the same order.
        int[] loginRows = {R.id.rl_user_info, R.id.rlayout_parking_record, R.id.rlayout_coupon, R.id.rlayout_collection,
                R.id.rlayout_msg, R.id.rlayout_service, R.id.rlayout_ele_invoice, R.id.rlayout_my_month_card,
                R.id.rlayout_order_complaint_list, R.id.rlayout_my_cars, R.id.rlayout_boot_list};
        String[] pages = {Constants.MY_SET_PERSONALINFORMATION, Constants.USER_PARK_RECORD, Constants.USER_USER_COUPON,
                Constants.USER_MY_COLLECTION, Constants.USER_MSG_URL, Constants.USER_MY_FEEDBACK, Constants.MY_ELE_INVOICE,
                Constants.USER_MONTH_CARD, Constants.USER_ORDER_COMPLAINT_LIST, Constants.USER_MY_CAR, Constants.USER_CAR_BOOT_RECORD};
        // While logged out, every login row opens the login page in the web view instead of its
        // own page.
        openMeTab();
        for (int row : loginRows) {
            host.findViewById(row).performClick();
            Intent page = nextPage();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(Constants.MY_HOMEPAGE_LOGIN, page.getStringExtra("WEBVIEW_URL_INTENT"));
        }
        // These rows need no login: the pay row opens its page, settings passes the app version in
        // its param JSON, and the appointment row starts nothing.
        host.findViewById(R.id.rlayout_pay_inback).performClick();
        assertEquals(Constants.USER_NO_FEEL_PAY, nextPage().getStringExtra("WEBVIEW_URL_INTENT"));
        host.findViewById(R.id.rlayout_setting_list).performClick();
        Intent settings = nextPage();
        assertEquals(Constants.USER_ACCOUNT_SET, settings.getStringExtra("WEBVIEW_URL_INTENT"));
        assertEquals("3.0.0", new JSONObject(settings.getStringExtra("WEBVIEW_PARAM_INTENT")).getString("appVersion"));
        host.findViewById(R.id.rlayout_appoint_record).performClick();
        assertNull(nextPage());

        // No new host is opened, so each row checks the login state at the moment it is tapped.
        logIn("TK-10001-A");
        for (int i = 0; i < loginRows.length; i++) {
            host.findViewById(loginRows[i]).performClick();
            Intent page = nextPage();
            assertEquals(pages[i], page.getStringExtra("WEBVIEW_URL_INTENT"));
            assertTrue(page.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false));
        }
    }

    @Test
    public void fastSecondTapIsDropped() throws Exception {
        openMeTab();
        // Two taps with no clock movement in between start only one page. After 1001 ms a third
        // tap goes through.
        host.findViewById(R.id.rlayout_setting_list).performClick();
        host.findViewById(R.id.rlayout_setting_list).performClick();
        assertNotNull(nextPage());
        assertNull(nextPage());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        host.findViewById(R.id.rlayout_setting_list).performClick();
        assertNotNull(nextPage());
    }

    @Test
    public void aPageNotYetAttachedOrGoneIsLeftAlone() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Exceptions from any thread are gathered here so that a crash inside a callback fails the
        // final assertion instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // A pager shows its page before attaching it.
        new UserPageFragment().setUserVisibleHint(true);

        // The host goes while the user centre query is still out.
        logIn("TK-10001-A");
        openMeTab();
        // The gate holds the backend's reply until the host is gone. The 5-second bound on the
        // wait keeps the server thread from hanging if countDown is never reached.
        CountDownLatch gate = new CountDownLatch(1);
        BackendServer.route("user/queryMyPageInfo", r -> {
            gate.await(5, TimeUnit.SECONDS);
            return BackendServer.fail("500", "busy");
        });
        // Re-showing the tab sends the user-centre query, which now waits on the gate.
        host.findViewById(R.id.rlayout_car_service).performClick();
        host.findViewById(R.id.rlayout_my).performClick();
        // The host is destroyed while the request is still out. Releasing the gate and settling
        // then delivers the failure to a page that no longer has a host.
        closeHost();
        gate.countDown();
        settle();
        // Comparing against an empty list shows any caught exceptions in the failure message.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void pageWithRecreatedViewFollowsTheDotEvent() throws Exception {
        logIn("TK-10001-A");
        UserPageFragment me = openMeTab();
        // Detaching and attaching rebuilds the fragment's view, and the later event must reach the
        // new view rather than the old one.
        host.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        EventBus.getDefault().post(new MyDotEvent(true));
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.rlayout_my_msg_dot).getVisibility());
    }
}
