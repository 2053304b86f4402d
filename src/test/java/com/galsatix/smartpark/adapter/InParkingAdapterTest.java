/*
 * Drives InParkingAdapter's in-park order cards against BackendServer, with a user signed in
 * through preferences and HomepageFragmentActivity resumed as the host. Cards are built from
 * hand-written ParkingStatusInfo JSON and instantiated into a plain FrameLayout or into a
 * ViewPager. Tests click card controls and then poll with await, which idles the main looper while
 * server replies arrive. Checks cover the one-time overtime tip recorded in the OrderOverInfo
 * table, locking, paying and find-car. They also check that each card's timer stops when its
 * adapter is replaced or the host is destroyed. Teardown closes the host each time.
 */
package com.galsatix.smartpark.adapter;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.OrderOverInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.common.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-park order cards (no screen of the app shows them yet: they are bound here on the tab
 * host, the visible screen): overtime tip, lock / unlock, pay, find car, with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InParkingAdapterTest extends ServerTest {

    /**
     * The Robolectric application, used to write preferences and to read started activities and
     * shown popups.
     */
    private Application app;
    /**
     * Controller of the tab host; cards are built with its activity so tips and dialogs attach to
     * that screen and follow its lifecycle.
     */
    private ActivityController<HomepageFragmentActivity> host;

    /** 张三 (TK-10001-A) signed in, the tab host in front. */
    @Before
    public void signedInOnTheTabHost() throws Exception {
        // Starts the server on the port supplied by the ServerTest base before the host can send
        // any request.
        BackendServer.start(port);
        app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putAppString(app, "TOKEN", "TK-10001-A");
        PreferencesUtils.putAppString(app, "USERINFO", "{\"userId\":\"10001\",\"mobile\":\"13800000001\",\"userName\":\"张三\"}");
        // GlobalApplication reads the token and user info just written only after this reload.
        GlobalApplication.reloadPreferences();
        host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        // Drops activities the host started during setup, so later getNextStartedActivity calls
        // see only what the cards start.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Closes the tab host, so that it no longer takes the overtime events of the next test. */
    @After
    public void closeTheTabHost() {
        // The state checks let teardown pass whether a test left the host resumed, only stopped,
        // or already destroyed.
        if (host.get().isResumed()) {
            host.pause().stop();
        }
        if (!host.get().isDestroyed()) {
            host.destroy();
        }
    }

    /** A card as the server lists it (ParkingStatusInfo JSON). */
    private static ParkingStatusInfo card(String orderId, String orderType, String carNo, String iflockcar, int amount,
                                          String currentTime, String outValidTime) {
        // Single-quoted keys and strings rely on Gson's lenient parsing; the amount is a bare
        // number, and outValidTime is always quoted, so passing "null" yields the text null rather
        // than a JSON null.
        String json = "{orderId:'" + orderId + "',orderType:'" + orderType + "',carNo:'" + carNo + "',parkName:'王府井百货停车场',"
                + "iflockcar:'" + iflockcar + "',isAuth:'1',isSupportFindCar:'1',currentamt:" + amount + ",parkTime:'150',"
                + "currentTime:'" + currentTime + "',outValidTime:'" + outValidTime + "',intervalTimeStamp:5400}";
        return new Gson().fromJson(json, ParkingStatusInfo.class);
    }

    private static ParkingStatusInfo overdue(String orderId) {
        // Current time 10:30 is past the 10:00 leave deadline, so this card is overdue; iflockcar
        // 1 makes its lock icon clickable in the lock test.
        return card(orderId, "INDDOR_PARKING", "京A12345", "1", 1200, "2024-01-01 10:30:00", "2024-01-01 10:00:00");
    }

    /** The card pages the adapter makes for these orders, on the tab host. */
    private View[] bind(InParkingAdapter adapter, int count) {
        View[] pages = new View[count];
        // A bare FrameLayout serves as the container because instantiateItem is called directly,
        // without a ViewPager driving it.
        FrameLayout pager = new FrameLayout(host.get());
        for (int i = 0; i < count; i++) {
            pages[i] = (View) adapter.instantiateItem(pager, i);
        }
        // One idle runs what the cards posted, such as the tip popup and the first timer ticks,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
        return pages;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each round
        // so server replies are handled; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A card counting up from 01:30:00 (no leave deadline). */
    private static ParkingStatusInfo running(String orderId) {
        // With no deadline and intervalTimeStamp 5400 s, the timer starts at 5400 / 3600 =
        // 01:30:00 and counts up.
        return card(orderId, "CURB_PARKING", "京B67890", "0", 600, "2024-01-01 10:30:00", "null");
    }

    /** Its text changes no more: the card's timer has stopped. */
    private static void stopped(TextView time) throws InterruptedException {
        // The first sleep and idle flush any pending tick; the following 1.5 s wait spans at least
        // one more second, so unchanged text means nothing updates this view any more.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        String shown = time.getText().toString();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, time.getText().toString());
    }

    private static List<OrderOverInfo> tipped() {
        // Rows of the overtime-tip table for the signed-in token, read through LitePal.
        return DataSupport.where("token = ?", "TK-10001-A").find(OrderOverInfo.class);
    }

    @Test
    public void anOverdueOrderShowsTheOvertimeTipOnceOnTheVisibleScreen() throws Exception {
        GlobalApplication context = GlobalApplication.instance();
        // Binding an overdue card on the resumed host shows the tip, records the order and sets
        // showTipOverTime to false until the tip is confirmed.
        bind(new InParkingAdapter(new ArrayList<>(Arrays.asList(overdue("PO2024010100011"))), context, host.get()), 1);
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertFalse(GlobalApplication.showTipOverTime);
        assertEquals(1, tipped().size());
        // Confirming with tv_ok dismisses the tip and sets showTipOverTime back to true.
        tip.getContentView().findViewById(R.id.tv_ok).performClick();
        assertFalse(tip.isShowing());
        assertTrue(GlobalApplication.showTipOverTime);

        // The same order again: no second tip. Another overdue order: its tip, and the gone order's row is dropped.
        bind(new InParkingAdapter(new ArrayList<>(Arrays.asList(overdue("PO2024010100011"))), context, host.get()), 1);
        // The latest popup is still the first one, so an order already recorded gets no second
        // tip.
        assertEquals(tip, shadowOf(app).getLatestPopupWindow());
        bind(new InParkingAdapter(new ArrayList<>(Arrays.asList(overdue("PO2024010100012"))), context, host.get()), 1);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // Still one row, now holding the new order, so the earlier order's row was removed.
        assertEquals(1, tipped().size());
        assertEquals("PO2024010100012", tipped().get(0).getOrderId());
        shadowOf(app).getLatestPopupWindow().dismiss();

        // A screen that is no longer visible shows no tip, though the order is recorded.
        host.pause().stop();
        // Remembers the latest popup so the next assert can show that a stopped host adds none.
        PopupWindow last = shadowOf(app).getLatestPopupWindow();
        bind(new InParkingAdapter(new ArrayList<>(Arrays.asList(overdue("PO2024010100013"))), context, host.get()), 1);
        assertEquals(last, shadowOf(app).getLatestPopupWindow());
        // The order is recorded even though no tip appeared.
        assertEquals("PO2024010100013", tipped().get(0).getOrderId());
    }

    @Test
    public void cardsLockPayAndFindTheCarThroughTheServer() throws Exception {
        // Three cards: an overdue lockable order and two copies of one running order that differ
        // only in amount, 600 versus 500; the third card's pay attempt opens nothing.
        List<ParkingStatusInfo> cards = new ArrayList<>(Arrays.asList(overdue("PO2024010100001"),
                card("PO2024010100002", "CURB_PARKING", "京B67890", "0", 600, "2024-01-01 10:30:00", "null"),
                card("PO2024010100002", "CURB_PARKING", "京B67890", "0", 500, "2024-01-01 10:30:00", "null")));
        InParkingAdapter adapter = new InParkingAdapter(cards, GlobalApplication.instance(), host.get());
        int[] refreshed = {0};
        // Counts calls of the refresh callback; after two lock attempts it has run once.
        adapter.refreshDataSetOnclick(() -> refreshed[0]++);
        View[] pages = bind(adapter, 3);
        // iflockcar 0 hides the lock icon on the running card.
        assertEquals(View.GONE, pages[1].findViewById(R.id.iv_lock_car).getVisibility());

        // Lock: confirm → the server locks the car → the host reloads; the same stale card again is refused.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Clicks lock twice on the same card: both confirmations send a request, but only the
            // first ends in a refresh of the host.
            pages[0].findViewById(R.id.iv_lock_car).performClick();
            assertEquals("确定锁车？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
            int requests = attempt + 1;
            // Waits until this attempt's request has arrived and the server is idle, so its reply
            // has been handled before the next click or the asserts.
            await(() -> BackendServer.requests("record/lockCar").size() == requests && BackendServer.idle());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshed[0]);
        assertEquals("TK-10001-A", BackendServer.requests("record/lockCar").get(0).header("SESSIONNO"));
        // The server's stored order now has iflockcar 2.
        assertEquals("2", BackendServer.data().getJSONArray("inParkOrders").getJSONObject(0).getString("iflockcar"));

        // Pay: the voucher opens the H5 pay page; overdue pays as "12", a running order as "11"; a stale amount opens nothing.
        pages[0].findViewById(R.id.tv_parking_pay_status).performClick();
        // Pay first asks the server for a voucher and only then starts the web page, so the test
        // polls for the started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), payPage.getComponent().getClassName());
        assertEquals(Constants.PARK_SMARTPAY_PAY_WAY, payPage.getStringExtra("WEBVIEW_URL_INTENT"));
        JSONObject param = new JSONObject(payPage.getStringExtra("WEBVIEW_PARAM_INTENT"));
        assertEquals("PO2024010100001", param.getString("orderId"));
        // parkpayssn comes from the server's voucher reply for this order and is passed to the
        // page.
        assertEquals("PSPO202401010000101", param.getString("parkpayssn"));
        // The voucher request for the overdue card carries payreqtype 12; the running card's
        // request below carries 11.
        assertEquals("12", BackendServer.requests("record/queryParkingVoucher").get(0).json().getString("payreqtype"));
        pages[1].findViewById(R.id.tv_parking_pay_status).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("PSPO202401010000201", new JSONObject(shadowOf(app).getNextStartedActivity()
                .getStringExtra("WEBVIEW_PARAM_INTENT")).getString("parkpayssn"));
        assertEquals("11", BackendServer.requests("record/queryParkingVoucher").get(1).json().getString("payreqtype"));
        pages[2].findViewById(R.id.tv_parking_pay_status).performClick();
        // The third card's voucher request still reaches the server; waiting for idle ensures the
        // reply is handled before checking that no page opened.
        await(() -> BackendServer.requests("record/queryParkingVoucher").size() == 3 && BackendServer.idle());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Find car: the car's plate on the find-car screen.
        pages[0].findViewById(R.id.tv_finding_car).performClick();
        // Find car starts its screen without a server call, so it is read at once without polling.
        Intent findCar = shadowOf(app).getNextStartedActivity();
        assertEquals("京A12345", findCar.getStringExtra("carNo"));
        // Launching the started intent shows the plate passed as the carNo extra.
        FindTheCarActivity screen = Robolectric.buildActivity(FindTheCarActivity.class, findCar).setup().get();
        assertEquals("车牌号：京A12345", ((TextView) screen.findViewById(R.id.tv_find_car_no)).getText().toString());
    }

    @Test
    public void eachCardKeepsItsOwnTimerWhichStopsWithItsPagesOrTheScreen() throws Exception {
        // A card whose leave deadline does not parse: the card after it still counts its own time.
        View[] pages = bind(new InParkingAdapter(new ArrayList<>(Arrays.asList(
                card("PO2024010100003", "CURB_PARKING", "京B67890", "0", 600, "2024-01-01 10:30:00", ""),
                running("PO2024010100004"))), GlobalApplication.instance(), host.get()), 2);
        // The second card's time view, whose timer must run despite the first card's empty
        // deadline.
        TextView second = pages[1].findViewById(R.id.tv_parking_time);
        // A text that starts with 01:30:0 and does not end in :00 means the timer has ticked at
        // least once from its 01:30:00 start.
        await(() -> second.getText().toString().startsWith("停车计时:01:30:0") && !second.getText().toString().endsWith(":00"));

        // In a pager: a new adapter for new data stops the old cards' timers, closing the screen the new ones'.
        ViewPager pager = new ViewPager(host.get());
        ((ViewGroup) host.get().findViewById(android.R.id.content)).addView(pager);
        // A real ViewPager in the host's content view, so replacing its adapter makes the pager
        // destroy the old adapter's pages.
        pager.setAdapter(new InParkingAdapter(new ArrayList<>(Arrays.asList(running("PO2024010100005"))), GlobalApplication.instance(), host.get()));
        ShadowLooper.idleMainLooper();
        TextView old = pager.getChildAt(0).findViewById(R.id.tv_parking_time);
        // A reading of :01 shows the old card's timer is running before its adapter is replaced.
        await(() -> old.getText().toString().endsWith(":01"));
        pager.setAdapter(new InParkingAdapter(new ArrayList<>(Arrays.asList(running("PO2024010100006"))), GlobalApplication.instance(), host.get()));
        ShadowLooper.idleMainLooper();
        // Once the second adapter is set, the old card's text no longer changes.
        stopped(old);
        TextView shown = pager.getChildAt(0).findViewById(R.id.tv_parking_time);
        await(() -> shown.getText().toString().endsWith(":01"));
        // Destroying the host stops the remaining card's timer as well.
        host.pause().stop().destroy();
        stopped(shown);
    }
}
