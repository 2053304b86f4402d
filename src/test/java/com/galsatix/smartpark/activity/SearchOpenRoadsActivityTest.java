/*
 * Tests SearchOpenRoadsActivity, which lists monthly-parking parks from park/queryParkList around
 * a point chosen by its searchType extra. Before each test the backend starts, late components are
 * initialised, and the application's city and stored location are set to 北京市 and 王府井. The test
 * object registers on EventBus so each RoadsBackEvent a pick posts lands in picked, and
 * unregisters afterwards. Helpers read the list's RoadsDetailInfo names, the count text and the
 * gps of the newest query.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.RoadsDetailInfo;
import com.galsatix.smartpark.common.LateInitHelper;
import com.galsatix.smartpark.event.RoadsBackEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monthly-parking park list: around the device, the stored point or a searched place. */
@RunWith(RobolectricTestRunner.class)
public class SearchOpenRoadsActivityTest extends ServerTest {

    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent; JUnit makes a new test object per test, so each test starts with an empty
     * list.
     */
    private final List<RoadsBackEvent> picked = new ArrayList<>();

    @Before
    public void atWangfujing() throws Exception {
        BackendServer.start(port);
        LateInitHelper.lateInitComponent();
        app.setLocationCity("北京市");
        app.setLocationLatitude(39.914);
        app.setLocationLongtitude(116.411);
        // Unregistering in @After keeps the default bus from holding test objects of earlier
        // tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must be public and named onEvent, since this EventBus finds subscriber methods by that name.
     */
    public void onEvent(RoadsBackEvent event) {
        picked.add(event);
    }

    private SearchOpenRoadsActivity open(String searchType) throws InterruptedException {
        Intent intent = new Intent(app, SearchOpenRoadsActivity.class).putExtra("searchType", searchType);
        // searchType may be null; the screen then sends no query, as the second test shows.
        SearchOpenRoadsActivity screen = Robolectric.buildActivity(SearchOpenRoadsActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private static List<String> names(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_roads_search_result);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the adapter's beans, not from row views.
            names.add(((RoadsDetailInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_roads_num)).getText().toString();
    }

    private static String lastGps() throws Exception {
        List<BackendServer.Request> asked = BackendServer.requests("park/queryParkList");
        // Returned as raw text and compared whole, such as "116.4177,39.9098".
        return asked.get(asked.size() - 1).json().getString("gps");
    }

    @Test
    public void monthlyParksAroundHereAndAroundASearchedPlace() throws Exception {
        SearchOpenRoadsActivity screen = open("00");
        JSONObject asked = BackendServer.requests("park/queryParkList").get(0).json();
        // The gps is the stored location longitude first, 116.411 then 39.914; ifSuportMonth "1"
        // asks for monthly parks.
        assertEquals("116.411,39.914", asked.getString("gps"));
        assertEquals("1", asked.getString("ifSuportMonth"));
        // 王府井大街路侧停车 is nearer than 东单 but takes no monthly cards.
        assertEquals(Arrays.asList("王府井百货停车场", "东单公园停车场", "国贸商城停车场"), names(screen));
        assertEquals("共3个结果", count(screen));

        // Search elsewhere: the place search screen answers 人民广场's park, the list follows.
        screen.findViewById(R.id.rl_roads_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        // The place screen is built from the intent the list screen started, and its result is
        // replayed into receiveResult, joining the two as the system would.
        SearchParkingActivity place = Robolectric.buildActivity(SearchParkingActivity.class, search.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_search_parking)).setText("人民广场");
        settle();
        ListView results = place.findViewById(R.id.lv_search_result);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        shadowOf(screen).receiveResult(search.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        settle();
        // The query moves to the picked place at 121.4738,31.2306, and the return button appears.
        assertEquals("121.4738,31.2306", lastGps());
        assertEquals(Arrays.asList("人民广场地下停车场"), names(screen));
        assertEquals("共1个结果", count(screen));
        View back = screen.findViewById(R.id.tv_return_current_position);
        assertEquals(View.VISIBLE, back.getVisibility());

        // Returning queries around the stored location again, back to three results, and hides the
        // button.
        back.performClick();
        settle();
        assertEquals("共3个结果", count(screen));
        assertEquals(View.GONE, back.getVisibility());

        // Picking a park stores its point and tells the subscribers.
        ListView list = screen.findViewById(R.id.lv_roads_search_result);
        // Row 1 is 东单公园停车场; the pick finishes the screen, posts one event of type 17 with the bean
        // and stores its point as the roads location.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(1, picked.size());
        assertEquals(17, picked.get(0).getType());
        assertEquals("P110101003", picked.get(0).getData().getParkelecid());
        assertEquals("东单公园停车场", picked.get(0).getData().getName());
        assertEquals("城市停车", picked.get(0).getData().getCarrieroperator());
        assertEquals(39.9098, app.getRoadsLatitude(), 1e-9);
        assertEquals(116.4177, app.getRoadsLongtitude(), 1e-9);

        // "01" lists around the stored point.
        open("01");
        // "01" queries around the stored roads point from the pick, not the device location.
        assertEquals("116.4177,39.9098", lastGps());
    }

    @Test
    public void noTypeNoParksOrNoServerLeaveTheScreenUp() throws Exception {
        // With no type nothing is queried and the count text stays empty.
        SearchOpenRoadsActivity screen = open(null);
        assertEquals(0, BackendServer.requests("park/queryParkList").size());
        assertEquals("", count(screen));

        // Far from every park.
        app.setLocationLatitude(26.58);
        app.setLocationLongtitude(106.71);
        screen = open("00");
        assertEquals("共0个结果", count(screen));

        // Server gone: the list stays as it was.
        app.setLocationLatitude(39.914);
        app.setLocationLongtitude(116.411);
        screen = open("00");
        // Malformed replies leave the list: a gps without a comma, a gps with a word, no parklist.
        for (String gps : new String[]{"116.4112", "116.4112,北纬", null}) {
            JSONObject park = new JSONObject().put("parkelecid", "P1").put("carrieroperator", "城市停车").put("name", "新停车场")
                    .put("adr", "王府井大街1号").put("gps", gps).put("ifsupportmonth", "1");
            // Each pass re-routes the endpoint; in the null case putOpt leaves parklist out
            // entirely.
            BackendServer.route("park/queryParkList", r -> BackendServer.ok(new JSONObject()
                    .putOpt("parklist", gps == null ? null : new JSONArray().put(park))));
            // Each malformed reply leaves the earlier three rows and their count.
            screen.findViewById(R.id.tv_return_current_position).performClick();
            settle();
            assertEquals("共3个结果", count(screen));
            assertEquals(3, names(screen).size());
        }
        BackendServer.stop();
        // With the server stopped the request fails; the count stays 共3个结果 and the screen stays
        // open.
        screen.findViewById(R.id.tv_return_current_position).performClick();
        settle();
        assertEquals("共3个结果", count(screen));
        assertFalse(screen.isFinishing());
    }
}
