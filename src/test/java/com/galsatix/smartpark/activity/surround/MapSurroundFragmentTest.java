/*
 * Robolectric tests that drive the surround map fragment against a local backend and check what
 * the user sees. Each test starts the backend and opens the fragment in a bare FragmentActivity
 * with a chosen device fix. It then acts through real touches, clicks, visibility changes and
 * activity results, and reads back the list rows, the map's marker overlays, the map status, the
 * started intents and the park queries the backend recorded. Every test calls openAt first, except
 * the back test, which builds the old tab host before it, and the sensor test, which adds a sensor
 * first; the other helpers need the fragment that openAt sets.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.LateInitHelper;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.view.NoSlideViewPager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import backend.ServerTest;
import standin.Coords;
import standin.DeviceFix;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Baidu map tab (not shown by the app): fix, park list and clusters, filters, card, search, back. */
@RunWith(RobolectricTestRunner.class)
public class MapSurroundFragmentTest extends ServerTest {

    /**
     * Path of the park query; BackendServer.requests(PARKS) returns every request to it, in order,
     * so counts and the last query can be compared before and after an action.
     */
    private static final String PARKS = "park/queryParkList";
    /** GCJ-02 points, as the server keeps parks and AMap search answers. */
    private static final double[] WANGFUJING = {39.914, 116.411};
    /**
     * Points are {latitude, longitude}, unlike the backend's gps strings, which put longitude
     * first.
     */
    private static final double[] GUOMAO = {39.90917, 116.46115};
    /**
     * Expected list order at WANGFUJING, nearest first; six names, so the count label is “6个” and
     * six markers appear at zoom 15.
     */
    private static final List<String> NEAR_WANGFUJING = Arrays.asList("王府井百货停车场", "王府井大街路侧停车",
            "东单公园停车场", "北京站东街路侧停车", "三里屯太古里北区停车场", "国贸商城停车场");
    /** Parks of the server's data (gps "lng,lat", GCJ-02). */
    private static final String P001 = "116.4112,39.914", P002 = "116.4103,39.9168", P003 = "116.4177,39.9098",
            P004 = "116.4285,39.9035";
    /**
     * Shared with the fragment, which stores the fix, address and city here; tests read it and, in
     * one case, clear the city.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    private MapSurroundFragment map;

    /**
     * Runs before each test, so a test that stops the backend or reroutes PARKS does not affect
     * the next one.
     */
    @Before
    public void freshServer() throws Exception {
        BackendServer.start(port);
        LateInitHelper.lateInitComponent();
    }

    /** The device's GPS fix (WGS-84) for a GCJ-02 point. */
    private void deviceAt(double[] p) {
        // Takes the GCJ-02 point in the same {lat, lng} order as the constants.
        DeviceFix.at(p[0], p[1]);
    }

    /**
     * Converts a GCJ-02 {lat, lng} pair to the BD-09 LatLng that the map's status, markers and
     * projection use, so both sides of a distance check are in one system.
     */
    private static LatLng bd(double[] gcj) {
        double[] p = Coords.gcjToBd(gcj[0], gcj[1]);
        return new LatLng(p[0], p[1]);
    }

    /** Location granted, the device at p: the fragment in an activity, then shown as its tab shows it. */
    private void openAt(double[] p) throws Exception {
        // Permissions and the fix are set before the activity is built, so both are in place when
        // the fragment starts locating.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(p);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        map = new MapSurroundFragment();
        // commitNow adds the fragment at once, so its view exists before the settle and before the
        // visible hint.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        settle(0);
        map.setUserVisibleHint(true);
        settle(0);
    }

    private <T extends View> T view(int id) {
        return map.getView().findViewById(id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private BaiduMap baidu() {
        return ((MapView) view(R.id.mapview_surround)).getMap();
    }

    /**
     * Builds each row through the adapter's getView, so the names are those the rows would
     * display, in adapter order.
     */
    private List<String> listed() {
        ListView list = view(R.id.list_view);
        ListAdapter rows = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(text(rows.getView(i, null, list), R.id.tv_parking_name));
        }
        return names;
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        // Reads the map's private overlay list by reflection; each overlay is cast to Marker, so
        // any other overlay type there would fail the test.
        for (Object overlay : (List<?>) ReflectionHelpers.getField(baidu(), "overlays")) {
            markers.add((Marker) overlay);
        }
        return markers;
    }

    private Marker markerAt(LatLng p) {
        for (Marker marker : markers()) {
            // Any marker within 5 m counts; null when none is, which the tests use to show a park
            // has no marker of its own.
            if (DistanceUtil.getDistance(marker.getPosition(), p) < 5) {
                return marker;
            }
        }
        return null;
    }

    /** A finger on the middle of the marker's icon. */
    private void tap(Marker marker) {
        Point p = baidu().getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = ReflectionHelpers.getField(marker.getIcon(), "bitmap");
        // Shifts from the anchor point to the icon's centre: with anchorX 0.5 the x offset is 0,
        // and with anchorY 1.0 and a 40 px tall icon the finger lands 20 px above the projected
        // point.
        float x = p.x + (0.5f - (float) ReflectionHelpers.getField(marker, "anchorX")) * icon.getWidth();
        float y = p.y + (0.5f - (float) ReflectionHelpers.getField(marker, "anchorY")) * icon.getHeight();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state; recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view(R.id.mapview_surround).dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Fails with IndexOutOfBoundsException if no park query has been made yet.
     */
    private static JSONObject lastQuery() throws Exception {
        List<BackendServer.Request> queries = BackendServer.requests(PARKS);
        return queries.get(queries.size() - 1).json();
    }

    /** The query's gps ("lng,lat", GCJ-02) as a BD-09 map point. */
    private static LatLng gpsOf(JSONObject query) {
        // The gps string is "lng,lat", so index 1 becomes latitude: "116.4177,39.9098" gives
        // {39.9098, 116.4177} before the BD-09 conversion.
        String[] gps = query.optString("gps").split(",");
        return bd(new double[]{Double.parseDouble(gps[1]), Double.parseDouble(gps[0])});
    }

    /**
     * The message prints both points when the distance is over the limit.
     */
    private static void assertNear(LatLng expected, LatLng actual, double metres) {
        assertTrue(expected + " / " + actual, DistanceUtil.getDistance(expected, actual) <= metres);
    }

    /**
     * Same "lng,lat" swap as gpsOf, for the P00x constants.
     */
    private LatLng park(String gps) {
        String[] p = gps.split(",");
        return bd(new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[0])});
    }

    private void zoom(float level) throws Exception {
        // Changes only the zoom, keeping the current centre.
        baidu().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
        settle(0);
    }

    @Test
    public void theFixIsStoredTheMapCentresAndTheParksAroundItAreListedOnceEachAsMarkers() throws Exception {
        openAt(WANGFUJING);
        // The stored fix is compared in GCJ-02 degrees with a 0.00005° tolerance, while map points
        // are compared in metres after conversion.
        assertEquals(WANGFUJING[0], app.getLocationLatitude(), 0.00005);
        assertEquals(WANGFUJING[1], app.getLocationLongtitude(), 0.00005);
        assertTrue(app.getLocationAddress(), app.getLocationAddress().contains("王府井"));
        assertNear(bd(WANGFUJING), baidu().getMapStatus().target, 5);
        assertNear(bd(WANGFUJING), gpsOf(lastQuery()), 5);
        // Several queries at the fix (start view, fix, geocode, tab shown): each park once, nearest first.
        assertTrue(BackendServer.requests(PARKS).size() > 2);
        assertEquals(NEAR_WANGFUJING, listed());
        assertEquals("“6个”", text(map.getView(), R.id.tv_query_result));
        assertEquals(View.VISIBLE, view(R.id.scroll_down_layout).getVisibility());
        // Zoom 15 is the level the fragment opens at; the marker and cluster checks below depend
        // on it.
        assertEquals(15, baidu().getMapStatus().zoom, 0);
        assertEquals(6, markers().size());
        // P003 must have a marker of its own at zoom 15, not be merged into another park's.
        assertTrue(markerAt(park(P003)) != null);
    }

    @Test
    public void parksNearOnScreenShareAClusterAtLowZoomAndStandApartAtHighZoom() throws Exception {
        openAt(WANGFUJING);
        zoom(12);
        // 300 m apart is about 10 px at zoom 12: one marker for both.
        assertTrue(markerAt(park(P001)) != null);
        assertTrue(markerAt(park(P002)) == null);
        // With P002 merged, fewer than the six parks have their own marker.
        assertTrue(markers().size() < 6);
        zoom(17);
        assertEquals(6, markers().size());
        assertTrue(markerAt(park(P002)) != null);
    }

    @Test
    public void aClusterTapZoomsToItsParks() throws Exception {
        openAt(WANGFUJING);
        zoom(12);
        // The cluster at P001 holds P001, P002 and P003: the map shows their box, where they stand apart.
        tap(markerAt(park(P001)));
        settle(0);
        // The box holds exactly the three parks of the tapped cluster; its centre, the mean of the
        // corner latitudes and longitudes, must be the new map target.
        LatLngBounds box = new LatLngBounds.Builder().include(park(P001)).include(park(P002)).include(park(P003)).build();
        assertNear(new LatLng((box.northeast.latitude + box.southwest.latitude) / 2, (box.northeast.longitude + box.southwest.longitude) / 2),
                baidu().getMapStatus().target, 5);
        // The box is as wide as the map.
        assertEquals(view(R.id.mapview_surround).getWidth(), baidu().getProjection().toScreenLocation(box.northeast).x, 2);
        assertTrue(markerAt(park(P001)) != null);
        assertTrue(markerAt(park(P002)) != null);
        // A cluster tap must not open the park card.
        assertEquals(View.GONE, view(R.id.rlayout_parking_item).getVisibility());
    }

    @Test
    public void aParkTapOpensItsCardAndTheCardItsParkPage() throws Exception {
        openAt(WANGFUJING);
        // The card view is looked up once and read again after each tap, so the same view shows
        // whichever park was tapped last.
        View card = view(R.id.rlayout_parking_item);
        tap(markerAt(park(P004)));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, view(R.id.scroll_down_layout).getVisibility());
        assertEquals("北京站东街路侧停车", text(card, R.id.tv_parking_name));
        // Value and unit are separate views: 1.9 km for P004, and for P003 below the value stays
        // in metres, 738m.
        assertEquals("1.9km", text(card, R.id.tv_distance) + text(card, R.id.tv_distance_unit));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_charge_tip).getVisibility());
        tap(markerAt(park(P003)));
        assertEquals("东单公园停车场", text(card, R.id.tv_parking_name));
        assertEquals("738m", text(card, R.id.tv_distance) + text(card, R.id.tv_distance_unit));
        assertEquals(View.GONE, card.findViewById(R.id.tv_charge_tip).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_withholding_tip).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_monthcard_tip).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tv_rent_tip).getVisibility());

        // The park page URL carries the park code, the whole-metre distance shown on the card
        // (738) and the park's bill rule id.
        card.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("pages/parkInfo.html?parkCode=P110101003&distance=738&billRuleId=BR003",
                page.getStringExtra("WEBVIEW_URL_INTENT"));
    }

    @Test
    public void theNavigationSheetStartsAnInstalledMapAppFromTheFixToThePark() throws Exception {
        openAt(WANGFUJING);
        tap(markerAt(park(P003)));
        view(R.id.rlayout_parking_item).findViewById(R.id.imgview_parking_navigation).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        // Without the package installed, the option only shows a toast and starts nothing.
        assertEquals("您未安装高德地图哦～", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.autonavi.minimap"));
        sheet.getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        Uri route = shadowOf(app).getNextStartedActivity().getData();
        // The route's destination is the park's GCJ-02 point unconverted, P003's 39.9098,
        // 116.4177, and its start is the stored fix.
        assertEquals(39.9098, Double.parseDouble(route.getQueryParameter("dlat")), 0.00001);
        assertEquals(116.4177, Double.parseDouble(route.getQueryParameter("dlon")), 0.00001);
        assertEquals(WANGFUJING[0], Double.parseDouble(route.getQueryParameter("slat")), 0.00005);
        assertEquals(WANGFUJING[1], Double.parseDouble(route.getQueryParameter("slon")), 0.00005);
    }

    /**
     * The least a PackageInfo needs for the shadow package manager to report the package as
     * installed.
     */
    private static PackageInfo newPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void aPanOf1000mOrMoreQueriesAtTheNewCentreAShorterOneDoesNot() throws Exception {
        openAt(WANGFUJING);
        // Baseline query count, so each drag can be checked for adding zero or one query.
        int queries = BackendServer.requests(PARKS).size();
        LatLng before = baidu().getMapStatus().target;
        // At zoom 15 a 150 px drag moves the centre between 500 and 1000 m, and the query count
        // must stay the same.
        drag(-150, 0);
        double moved = DistanceUtil.getDistance(before, baidu().getMapStatus().target);
        assertTrue(moved + " m", moved > 500 && moved < 1000);
        assertEquals(queries, BackendServer.requests(PARKS).size());

        before = baidu().getMapStatus().target;
        // Twice the drag, 300 px, moves it at least 1000 m, which must add exactly one query, made
        // at the new centre.
        drag(-300, 0);
        moved = DistanceUtil.getDistance(before, baidu().getMapStatus().target);
        assertTrue(moved + " m", moved >= 1000);
        assertEquals(queries + 1, BackendServer.requests(PARKS).size());
        assertNear(baidu().getMapStatus().target, gpsOf(lastQuery()), 5);
    }

    private void drag(float dx, float dy) throws Exception {
        View mapView = view(R.id.mapview_surround);
        // Starts at the map's centre and moves in one step, then lifts at the end point.
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        settle(0);
    }

    @Test
    public void theFiltersApplyToEachNewAnswer() throws Exception {
        openAt(WANGFUJING);
        // Charge filter: only the charging parks of the current answer stay listed.
        view(R.id.rl_charge).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "三里屯太古里北区停车场", "国贸商城停车场"), listed());
        // Shown again: the list starts anew, with charging parks only.
        map.setUserVisibleHint(false);
        map.setUserVisibleHint(true);
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "三里屯太古里北区停车场", "国贸商城停车场"), listed());

        // The type button opens the type panel; choosing the roadside entry queries with parkType
        // "01" and renames the button.
        view(R.id.btn_all).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_type_parking).getVisibility());
        view(R.id.iv_parking_type_side).performClick();
        settle(0);
        assertEquals("01", lastQuery().getString("parkType"));
        assertEquals("路边", text(map.getView(), R.id.btn_all));
        // Roadside type with charging still on lists nothing; a second charge click lifts that
        // filter and both roadside parks show, with two markers and “2个”.
        assertEquals(0, listed().size());
        view(R.id.rl_charge).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井大街路侧停车", "北京站东街路侧停车"), listed());
        assertEquals(2, markers().size());
        assertEquals("“2个”", text(map.getView(), R.id.tv_query_result));

        map.setUserVisibleHint(false);
        // Posted while the tab is hidden; the list after the next showing must be the three parks
        // asserted below.
        EventBus.getDefault().post(new ShowSurrounFragmentEvent(true));
        map.setUserVisibleHint(true);
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "北京站东街路侧停车", "国贸商城停车场"), listed());
    }

    @Test
    public void searchAndVoiceOpenTheSearchWhosePlaceTheMapMovesToAndQueries() throws Exception {
        openAt(WANGFUJING);
        view(R.id.iv_speech_recognition).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SearchParkingActivity.class.getName(), voice.intent.getComponent().getClassName());
        // Voice and typed search open the same activity, told apart only by the
        // isSpeechRecognition extra.
        assertTrue(voice.intent.getBooleanExtra("isSpeechRecognition", false));
        view(R.id.rl_surround_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
        assertFalse(search.intent.hasExtra("isSpeechRecognition"));
        // Returns a place as the search activity would, with latitude and longtitude extras in
        // GCJ-02; the map must centre on it and query there within 1 m.
        shadowOf(host).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", GUOMAO[0]).putExtra("longtitude", GUOMAO[1]).putExtra("name", "国贸商城"));
        settle(0);
        assertNear(bd(GUOMAO), baidu().getMapStatus().target, 1);
        assertNear(bd(GUOMAO), gpsOf(lastQuery()), 1);
    }

    @Test
    public void relocateRecentresOnTheNewFixAndQueriesThereThroughTheGeocoder() throws Exception {
        openAt(WANGFUJING);
        // Back from another screen: location, stopped meanwhile, goes on.
        controller.pause().stop().restart().start().resume();
        deviceAt(GUOMAO);
        // The new fix updates the stored position but leaves the map at WANGFUJING until the user
        // relocates.
        settle(5000);
        assertEquals(GUOMAO[0], app.getLocationLatitude(), 0.00005);
        assertNear(bd(WANGFUJING), baidu().getMapStatus().target, 5);
        int queries = BackendServer.requests(PARKS).size();
        // Clearing the city checks that relocating refills it through the geocoder, while adding
        // exactly one query at the new fix.
        app.setLocationCity("");
        view(R.id.rl_relocation).performClick();
        settle(0);
        assertNear(bd(GUOMAO), baidu().getMapStatus().target, 5);
        assertEquals("北京市", app.getLocationCity());
        assertEquals(queries + 1, BackendServer.requests(PARKS).size());
        assertNear(bd(GUOMAO), gpsOf(lastQuery()), 5);
    }

    @Test
    public void backTakesTheOldTabHostHome() throws Exception {
        // The old tab host is built first; clicking its surround tab moves its pager to item 1.
        HomepageFragmentOldActivity tabs = Robolectric.buildActivity(HomepageFragmentOldActivity.class).setup().get();
        tabs.findViewById(R.id.rlayout_surround).performClick();
        NoSlideViewPager pager = tabs.findViewById(R.id.viewpager_main);
        assertEquals(1, pager.getCurrentItem());
        // The fragment lives in its own activity, yet its back button must bring the tab host's
        // pager back to item 0.
        openAt(WANGFUJING);
        view(R.id.rl_surround_back).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aFailedQueryEmptiesListAndMarkersAndTheNextAnswerFillsBothAgain() throws Exception {
        openAt(WANGFUJING);
        // With the backend stopped, the relocation query fails; the loop below waits up to 300 ×
        // 10 ms, that is 3 s, running the main looper until the no-data view shows.
        BackendServer.stop();
        view(R.id.rl_relocation).performClick();
        for (int i = 0; i < 300 && view(R.id.tv_no_data).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, listed().size());
        assertEquals(0, markers().size());
        assertEquals(View.VISIBLE, view(R.id.tv_no_data).getVisibility());

        // Restarting on the same port lets the next relocation fill list and markers again, and
        // the card must then follow a tap as before.
        BackendServer.start(port);
        view(R.id.rl_relocation).performClick();
        settle(0);
        assertEquals(NEAR_WANGFUJING, listed());
        assertEquals(6, markers().size());
        tap(markerAt(park(P003)));
        assertEquals("东单公园停车场", text(view(R.id.rlayout_parking_item), R.id.tv_parking_name));
    }

    @Test
    public void theScreenGoingStopsItsSensorAndDropsAParkAnswerStillOnItsWay() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added before opening so the fragment has one to register a
        // listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        openAt(WANGFUJING);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Collects exceptions thrown on any thread, so a crash when the late answer arrives fails
        // the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        CountDownLatch left = new CountDownLatch(1);
        // Park queries block on the latch, so the charge click's answer is still on its way when
        // the activity is destroyed.
        BackendServer.route(PARKS, r -> {
            left.await();
            return BackendServer.ok(new JSONObject());
        });
        view(R.id.rl_charge).performClick();
        controller.pause().stop().destroy();
        // Released only after destroy; the answer then arrives with no screen left to fill.
        left.countDown();
        settle();
        assertEquals(new ArrayList<Throwable>(), uncaught);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
