/*
 * Drives ParkingShowActivity under Robolectric against a local BackendServer, with the device's
 * fix set through DeviceFix and the map read and tapped through MapProbe. Each test grants
 * location or answers the permission dialog, opens the screen with open() and lets pending work
 * settle. It then checks the application's stored location, the map centre and markers, the listed
 * lot names and the park/queryParkList requests the server recorded. Points are compared within a
 * distance in metres, never exactly, and the gps field of a query is read longitude first.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.helper.H5Page;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ServerTest;
import standin.DeviceFix;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby-parking screen that H5 pages open: location, list, card, search, back, permission, the page's point. */
@RunWith(RobolectricTestRunner.class)
public class ParkingShowActivityTest extends ServerTest {

    /**
     * Endpoint path under which the server records the screen's park queries; lastQuery and the
     * request counts read from it.
     */
    private static final String PARKS = "park/queryParkList";
    private static final LatLng WANGFUJING = new LatLng(39.914, 116.411);
    /**
     * The searched place and the page's point; the type-4 page payload in the last test carries
     * these same coordinates, 39.90917 and 116.46115.
     */
    private static final LatLng GUOMAO = new LatLng(39.90917, 116.46115);
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by every open(), so after a second open all helpers read views of the newer activity
     * only.
     */
    private ParkingShowActivity screen;

    @Before
    public void freshServer() throws Exception {
        // Started before each test on the port ServerTest provides; the request counts asserted
        // later, such as zero queries after a denial, come from this server.
        BackendServer.start(port);
    }

    private void grantLocation() {
        // Granting both on the application before the screen is built means the screen finds
        // permission already held, so these tests never answer a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS fix, given as the GCJ-02 point AMap reports for it. */
    private void deviceAt(LatLng p) {
        DeviceFix.at(p.latitude, p.longitude);
    }

    private ActivityController<ParkingShowActivity> open(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so location start-up and the
        // first query are issued here; settle(0) then waits before the caller asserts.
        ActivityController<ParkingShowActivity> controller = Robolectric.buildActivity(ParkingShowActivity.class, intent).setup();
        screen = controller.get();
        settle(0);
        return controller;
    }

    /** The system's permission dialog answering the screen's last request. */
    private void answerPermissions(boolean grant) {
        // getLastRequestedPermission is null if the screen asked nothing, which makes the next
        // line throw, so call this only after a request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same answer; a two-permission request denied yields
        // two PERMISSION_DENIED entries.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // On a grant the application must hold the permissions too, or a later permission
            // check by the screen would still see them missing.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        // Delivers the answer through Activity's non-public dispatch with the names and results
        // extras, so the screen's callback receives the original request code.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MapView mapView() {
        return screen.findViewById(R.id.gaode_mapview);
    }

    private List<String> listed() {
        ListView list = screen.findViewById(R.id.list_view);
        ListAdapter rows = list.getAdapter();
        List<String> names = new ArrayList<>();
        // A missing adapter counts as no rows; each row is inflated with no recycled view and its
        // name TextView read.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            names.add(text(rows.getView(i, null, list), R.id.tv_parking_name));
        }
        return names;
    }

    private static JSONObject lastQuery() throws Exception {
        List<BackendServer.Request> queries = BackendServer.requests(PARKS);
        return queries.get(queries.size() - 1).json();
    }

    private static LatLng gpsOf(JSONObject query) {
        // The field is "longitude,latitude", so "116.411,39.914" becomes LatLng(39.914, 116.411);
        // a field without a comma, or none at all, fails on gps[1].
        String[] gps = query.optString("gps").split(",");
        return new LatLng(Double.parseDouble(gps[1]), Double.parseDouble(gps[0]));
    }

    private static void assertNear(LatLng expected, LatLng actual, double metres) {
        // The message prints both points so a miss shows how far apart they were.
        assertTrue(expected + " / " + actual, AMapUtils.calculateLineDistance(expected, actual) <= metres);
    }

    @Test
    public void theFirstFixCentresTheMapListsTheParksAndAMarkerOpensItsCard() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        open(new Intent(app, ParkingShowActivity.class));
        // The first fix is written into the application's stored location as well as used by the
        // screen.
        assertNear(WANGFUJING, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
        assertNear(WANGFUJING, MapProbe.centre(mapView()), 5);
        assertEquals(Arrays.asList("王府井百货停车场", "王府井大街路侧停车", "东单公园停车场", "北京站东街路侧停车",
                "三里屯太古里北区停车场", "国贸商城停车场"), listed());
        // The count view shows the bare number of listed lots.
        assertEquals("6", text(screen.getWindow().getDecorView(), R.id.tv_query_result));
        assertEquals(6, MapProbe.markers(mapView()).size());

        // Marker 1 opens the card of the second listed lot, so markers follow the list's order.
        Marker roadside = MapProbe.markers(mapView()).get(1);
        MapProbe.tap(mapView(), roadside);
        View card = screen.findViewById(R.id.rlayout_parking_item);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("王府井大街路侧停车", text(card, R.id.tv_parking_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_road_tip).getVisibility());
        card.performClick();
        // The card click opens WebViewActivity; only the URL prefix up to parkCode and the '&' is
        // checked, since more parameters follow.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("WEBVIEW_URL_INTENT").startsWith("pages/parkInfo.html?parkCode=P110101002&"));
        // The next lot's card shows its own tags only: 东单 has no 充电 tag.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_charge_tip).getVisibility());
        MapProbe.tap(mapView(), MapProbe.markers(mapView()).get(2));
        assertEquals("东单公园停车场", text(card, R.id.tv_parking_name));
        assertEquals(View.GONE, card.findViewById(R.id.tv_charge_tip).getVisibility());

        // Roadside and charging together: nothing; the no-park view shows.
        screen.findViewById(R.id.tv_parking_type_side).performClick();
        // The roadside filter alone keeps the two roadside lots.
        settle(0);
        assertEquals(Arrays.asList("王府井大街路侧停车", "北京站东街路侧停车"), listed());
        screen.findViewById(R.id.rl_charge).performClick();
        settle(0);
        // Adding charging on top leaves none, so the filters narrow together rather than replace
        // each other.
        assertEquals(0, listed().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_parking_data).getVisibility());
        // Markers follow the filtered list down to zero.
        assertEquals(0, MapProbe.markers(mapView()).size());
    }

    @Test
    public void aSearchResultStaysWhenTheScreenResumesAndBackCloses() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        ActivityController<ParkingShowActivity> controller = open(new Intent(app, ParkingShowActivity.class));
        screen.findViewById(R.id.rl_surround_search).performClick();
        // The search screen is started for a result; receiveResult feeds back GUOMAO with an empty
        // parktype as its answer.
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchParkingActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", GUOMAO.latitude)
                .putExtra("longtitude", GUOMAO.longitude).putExtra("name", "国贸商城").putExtra("address", "建国门外大街1号")
                .putExtra("parktype", ""));
        // A pause and resume must not let a new device fix replace the searched point: the centre
        // and the next query stay within 1 m of GUOMAO.
        controller.pause().resume();
        settle(2000);
        assertEquals("国贸商城", text(screen.getWindow().getDecorView(), R.id.tv_surround_search_text));
        assertNear(GUOMAO, MapProbe.centre(mapView()), 1);
        assertNear(GUOMAO, gpsOf(lastQuery()), 1);
        assertEquals("国贸商城停车场", listed().get(0));

        // The recommend switch of the event bus keeps the recommended lots only.
        EventBus.getDefault().post(new ShowSurrounFragmentEvent(true));
        // Tapping the all type relists with the recommend switch on, leaving three lots.
        screen.findViewById(R.id.tv_parking_type_all).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "北京站东街路侧停车", "国贸商城停车场"), listed());

        // Back finishes the screen rather than moving within it.
        screen.findViewById(R.id.rl_surround_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationStopsWhileAnotherScreenIsInFront() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        ActivityController<ParkingShowActivity> controller = open(new Intent(app, ParkingShowActivity.class));
        // While stopped, the device moving to GUOMAO and settle(4000) leave the stored location at
        // 王府井; after restart and resume a new fix moves it to GUOMAO.
        controller.pause().stop();
        deviceAt(GUOMAO);
        settle(4000);
        assertNear(WANGFUJING, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
        controller.restart().resume();
        settle(2000);
        assertNear(GUOMAO, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
    }

    @Test
    public void locationIsAskedOnceADenialKeepsTheScreenAGrantLocates() throws Exception {
        deviceAt(WANGFUJING);
        // The stored location starts at GUOMAO while the device sits at 王府井, so still finding
        // GUOMAO later shows no fix was taken.
        app.setLocationLatitude(GUOMAO.latitude);
        app.setLocationLongtitude(GUOMAO.longitude);
        ActivityController<ParkingShowActivity> controller = open(new Intent(app, ParkingShowActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        answerPermissions(false);
        controller.pause().resume();
        settle(2000);
        // A resume after the denial asks nothing new: the last request is the very same object,
        // and no park query went out.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals(0, BackendServer.requests(PARKS).size());
        // Failed fixes leave the stored location.
        assertNear(GUOMAO, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 1);

        // A fresh screen asks again; granting it locates at 王府井 and queries there, listing six
        // lots.
        open(new Intent(app, ParkingShowActivity.class));
        answerPermissions(true);
        settle(2000);
        assertNear(WANGFUJING, MapProbe.centre(mapView()), 5);
        assertNear(WANGFUJING, gpsOf(lastQuery()), 5);
        assertEquals(6, listed().size());
    }

    @Test
    public void aPageOpensItAtItsPointWithItsParkType() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        H5Page page = H5Page.open();
        // A type-4 call with a point opens the screen there; its query carries parkType "02" and
        // the button reads 车场, listing four lots, none of them roadside.
        page.call("p", "{\"type\":4,\"data\":{\"latitude\":39.90917,\"longitude\":116.46115}}");
        open(shadowOf(app).getNextStartedActivity());
        settle(2000);
        assertEquals("02", lastQuery().getString("parkType"));
        assertNear(GUOMAO, gpsOf(lastQuery()), 1);
        assertNear(GUOMAO, MapProbe.centre(mapView()), 1);
        assertEquals("车场", text(screen.getWindow().getDecorView(), R.id.btn_all));
        assertEquals(Arrays.asList("国贸商城停车场", "三里屯太古里北区停车场", "东单公园停车场", "王府井百货停车场"), listed());

        page.call("p", "{\"type\":3,\"data\":{}}");
        // The type-3 call has no point, so the query uses the device fix at 王府井 with parkType
        // "01", the 路边 label and the two roadside lots.
        open(shadowOf(app).getNextStartedActivity());
        assertEquals("01", lastQuery().getString("parkType"));
        assertNear(WANGFUJING, gpsOf(lastQuery()), 5);
        assertEquals("路边", text(screen.getWindow().getDecorView(), R.id.btn_all));
        assertEquals(Arrays.asList("王府井大街路侧停车", "北京站东街路侧停车"), listed());
    }
}
