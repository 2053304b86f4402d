/*
 * Exercises the substitute-driving map screen against a local backend server. Before each test the
 * server starts on the inherited port, late initialisation runs, an orientation sensor is
 * registered and the device fix is placed at a known point. Helpers build the activity, read the
 * map's location dot by reflection, tap fields that hand off to SearchParkingActivity and feed its
 * result back, and tap the order button to read the toast. settle waits for queued work, so map,
 * location and network callbacks have landed before each assertion. The tests cover the geocoded
 * fix, picking start and destination, order checks, permission-driven relocation and shutdown
 * through the lifecycle.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.LateInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.ServerTest;
import standin.Coords;
import standin.DeviceFix;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The substitute-driving map: location, start and destination, order, relocate, back. */
@RunWith(RobolectricTestRunner.class)
public class SubstituteDrivingActivityTest extends ServerTest {

    /**
     * Both location permissions, in the order the screen requests them; assertArrayEquals compares
     * against this exact order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** 王府井百货大楼 in GCJ-02 and BD-09. */
    private static final double[] WANGFUJING = {39.914590, 116.410890};
    /**
     * Computed once from WANGFUJING, so positions read from the Baidu map, which are BD-09, are
     * compared in the same coordinate system.
     */
    private static final LatLng WANGFUJING_BD = bd(WANGFUJING);
    /**
     * A second GCJ-02 point, used to move the device while the screen is stopped.
     */
    private static final double[] GUOMAO = {39.90917, 116.46115};
    /**
     * The Robolectric application; its stored location fields are read and reset directly by the
     * tests.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive later lifecycle steps (pause, stop, restart, destroy) on the same
     * screen.
     */
    private ActivityController<SubstituteDrivingActivity> controller;
    private SubstituteDrivingActivity screen;

    @Before
    public void startedApp() throws Exception {
        BackendServer.start(port);
        // Runs after the backend is listening and before any screen is built.
        LateInitHelper.lateInitComponent();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an orientation sensor to the shadow manager; the last test checks that listeners on
        // this manager appear while the screen runs and are gone after it is destroyed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        deviceAt(WANGFUJING);
    }

    private static LatLng bd(double[] gcj) {
        // Coords.gcjToBd returns latitude then longitude, which are wrapped as a Baidu LatLng.
        double[] p = Coords.gcjToBd(gcj[0], gcj[1]);
        return new LatLng(p[0], p[1]);
    }

    /** The device's GPS fix (WGS-84) for a GCJ-02 point. */
    private void deviceAt(double[] gcj) {
        DeviceFix.at(gcj[0], gcj[1]);
    }

    private void open() throws Exception {
        // setup runs create, start, post-create and resume, so the screen has already asked for
        // location, or started locating, before settle waits.
        controller = Robolectric.buildActivity(SubstituteDrivingActivity.class).setup();
        screen = controller.get();
        settle();
    }

    private void openLocated() throws Exception {
        // Granting before open lets the screen start locating at once instead of waiting for a
        // permission result.
        shadowOf(app).grantPermissions(LOCATION);
        open();
    }

    private BaiduMap map() {
        return ((MapView) screen.findViewById(R.id.mapview_surround)).getMap();
    }

    private MyLocationData dot() {
        // Reads the BaiduMap's private myLocationData field; null means no location dot has been
        // drawn.
        return ReflectionHelpers.getField(map(), "myLocationData");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertNear(LatLng expected, LatLng actual, double metres) {
        // DistanceUtil gives metres between two BD-09 points; the message shows both points if the
        // check fails.
        assertTrue(expected + " / " + actual, DistanceUtil.getDistance(expected, actual) <= metres);
    }

    private String order() {
        screen.findViewById(R.id.btn_place_order).performClick();
        // Returns the latest toast text, which is how the screen reports an order that was refused
        // or sent.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the field, types into the search screen it starts, picks the first result. */
    private void pick(int field, String words) throws Exception {
        // Waits 600 ms before the tap, so pending work from the previous step has run.
        settle(600);
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        SearchParkingActivity place = Robolectric.buildActivity(SearchParkingActivity.class, search.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_search_parking)).setText(words);
        // Settles after typing, so the search request returns and the result list is filled before
        // row 0 is clicked.
        settle();
        ListView results = place.findViewById(R.id.lv_search_result);
        // Clicking row 0 makes the search screen set its result; the adapter must hold at least
        // one row for getView(0) to work.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Hands the search screen's result code and Intent back to the driving screen, matched to
        // the request by the Intent it started.
        shadowOf(screen).receiveResult(search.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
    }

    @Test
    public void aGrantedFixDrawsTheDotIsStoredCentresTheMapAndFindsTheCity() throws Exception {
        // A placeholder city, so the check below shows the fix replaced it with the geocoded one.
        app.setLocationCity("gps");
        openLocated();
        assertNear(WANGFUJING_BD, new LatLng(dot().latitude, dot().longitude), 5);
        // The application's fix, read by the AMap screens, is GCJ-02.
        assertNear(new LatLng(WANGFUJING[0], WANGFUJING[1]), new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
        assertEquals("中国北京市东城区王府井大街255号", app.getLocationAddress());
        assertEquals("北京市北京市", app.getLocationRegion());
        assertEquals("北京市", app.getLocationCity());
        assertNear(WANGFUJING_BD, map().getMapStatus().target, 5);
        // Centring on the fix also sets the zoom to exactly 17.
        assertEquals(17, map().getMapStatus().zoom, 0);
        // The start field shows where the user is.
        assertEquals("中国北京市东城区王府井大街255号", text(R.id.tv_current_location));
        assertEquals("搜索目的地看看", text(R.id.tv_dest_location));
    }

    @Test
    public void noFixYetDrawsNothingAndKeepsTheStoredLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS location, no fix arrives even after the 6 s wait.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // A latitude stored beforehand must survive, showing that a missing fix does not overwrite
        // it.
        app.setLocationLatitude(WANGFUJING[0]);
        openLocated();
        settle(6000);
        assertNull(dot());
        assertEquals(WANGFUJING[0], app.getLocationLatitude(), 0);
        assertEquals("搜索当前位置看看", text(R.id.tv_current_location));
    }

    @Test
    public void startAndDestinationArePickedOnTheSearchScreen() throws Exception {
        openLocated();
        pick(R.id.tv_current_location, "东单");
        assertEquals("东单公园停车场", text(R.id.tv_current_location));
        assertEquals("搜索目的地看看", text(R.id.tv_dest_location));
        pick(R.id.tv_dest_location, "国贸");
        assertEquals("国贸商城停车场", text(R.id.tv_dest_location));
        assertEquals("东单公园停车场", text(R.id.tv_current_location));
    }

    @Test
    public void anOrderNeedsAStartAndADestination() throws Exception {
        // Opened without a grant, so the start field keeps its placeholder and both orders are
        // refused for want of a start, even after a destination is picked.
        open();
        assertEquals("搜索当前位置看看", text(R.id.tv_current_location));
        assertEquals("请先选择您的当前位置，再进行下单~", order());
        pick(R.id.tv_dest_location, "国贸");
        assertEquals("请先选择您的当前位置，再进行下单~", order());

        // Reopened with the grant: the fix fills the start, so the next refusal is for the
        // destination, and once one is picked the order is sent.
        openLocated();
        assertEquals("请先选择您的目的地，再进行下单~", order());
        pick(R.id.tv_dest_location, "国贸");
        assertEquals("订单已提交~", order());
    }

    @Test
    public void relocateAsksForLocationBeforeAFixAndReturnsToTheFixAfterIt() throws Exception {
        open();
        // Without a grant, open requests both location permissions.
        assertArrayEquals(LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with both permissions denied: no dot may be drawn.
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle(6000);
        assertNull(dot());

        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.findViewById(R.id.rl_relocation).performClick();
        // A new request object shows that relocate asked for permission again instead of centring
        // the map.
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        shadowOf(app).grantPermissions(LOCATION);
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertNear(WANGFUJING_BD, map().getMapStatus().target, 5);

        // Dragged away, the map stays there through later fixes until relocate.
        View mapView = screen.findViewById(R.id.mapview_surround);
        // Down at the centre, then move and up 200 px to the right, dragging the map away from the
        // fix.
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x + 200, y, 0));
        }
        LatLng moved = map().getMapStatus().target;
        assertTrue(DistanceUtil.getDistance(WANGFUJING_BD, moved) > 100);
        // Clearing the city lets the final check show that relocate fetched it again.
        app.setLocationCity(null);
        settle(6000);
        // Fixes that arrive during the 6 s wait must leave the dragged centre within 1 m.
        assertNear(moved, map().getMapStatus().target, 1);
        screen.findViewById(R.id.rl_relocation).performClick();
        settle();
        assertNear(WANGFUJING_BD, map().getMapStatus().target, 5);
        assertEquals("北京市", app.getLocationCity());
        // No toast was shown at any point, the denial included.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aReturnLocatesAgainAndBackClosesTheScreenItsSensorAndLocation() throws Exception {
        openLocated();
        // Another screen in front stops location; back on this one, fixes come again.
        controller.pause().stop();
        deviceAt(GUOMAO);
        controller.restart().resume();
        settle(6000);
        assertNear(new LatLng(GUOMAO[0], GUOMAO[1]), new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // At least one sensor listener is registered while the screen runs.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // After destroy, with the stored latitude zeroed and the device moved back, a latitude
        // that stays 0 shows location updates stopped.
        app.setLocationLatitude(0);
        deviceAt(WANGFUJING);
        settle(6000);
        assertEquals(0, app.getLocationLatitude(), 0);
    }
}
