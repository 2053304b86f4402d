/*
 * Runs MapSurroundGaoDeFragment as item 1 of the pager in HomepageFragmentActivity under
 * Robolectric. DeviceFix sets the device position, MapProbe reads and drives the map, and
 * BackendServer answers the park list queries. Most tests grant location and place the device,
 * then open the map tab and wait for a fix and the park reply. They then check the list rows, the
 * markers and the gps sent in the newest park query. Tests change the outcome by moving the
 * device, tapping filters, rerouting or stopping the server, and answering permission requests
 * through answerPermissions.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import backend.ServerTest;
import standin.DeviceFix;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: location, the park list and markers, filters, card, search, back, permission. */
@RunWith(RobolectricTestRunner.class)
public class MapSurroundGaoDeFragmentTest extends ServerTest {

    /**
     * The server path of the park list query; lastQuery() and the request counts filter on it.
     */
    private static final String PARKS = "park/queryParkList";
    /**
     * Map points as latitude, longitude, used both as device fixes and as expected centres.
     */
    private static final LatLng WANGFUJING = new LatLng(39.914, 116.411);
    private static final LatLng GUOMAO = new LatLng(39.90917, 116.46115);
    /**
     * The list in the order the page is expected to show it for a fix at WANGFUJING with no filter
     * applied.
     */
    private static final List<String> NEAR_WANGFUJING = Arrays.asList("王府井百货停车场", "王府井大街路侧停车",
            "东单公园停车场", "北京站东街路侧停车", "三里屯太古里北区停车场", "国贸商城停车场");
    /**
     * The shadow of this application holds permission grants, started activities and the latest
     * popup window.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    private ActivityController<HomepageFragmentActivity> controller;
    private HomepageFragmentActivity host;
    private MapSurroundGaoDeFragment map;

    @Before
    public void freshServer() throws Exception {
        BackendServer.start(port);
    }

    private void grantLocation() {
        // Both fine and coarse location are granted before the host starts, so no request dialog
        // is left unanswered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS fix, given as the GCJ-02 point AMap reports for it. */
    private void deviceAt(LatLng p) {
        // DeviceFix.at takes latitude, then longitude.
        DeviceFix.at(p.latitude, p.longitude);
    }

    /** Starts the app's tab host, taps the map tab and waits for the next location round. */
    private void openMapTab() throws Exception {
        startApp();
        showMapTab();
        settle(2000);
    }

    private void startApp() {
        controller = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        host = controller.get();
        NoSlideViewPager pager = host.findViewById(R.id.viewpager_main);
        // The pager adapter's item 1 is taken as the fragment under test; the cast fails if
        // another type sits at that position.
        map = (MapSurroundGaoDeFragment) ((HomePagerAdapter) pager.getAdapter()).getItem(1);
    }

    private void showMapTab() {
        // Tapping the tab bar's surround item brings the map page to the front.
        host.findViewById(R.id.rlayout_surround).performClick();
    }

    private <T extends View> T view(int id) {
        return map.getView().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MapView mapView() {
        return view(R.id.gaode_mapview);
    }

    private View row(int position) {
        ListView list = view(R.id.list_view);
        // Each call builds a fresh row with no view to reuse, so any position can be checked, on
        // screen or not.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> listed() {
        ListAdapter rows = ((ListView) view(R.id.list_view)).getAdapter();
        List<String> names = new ArrayList<>();
        // An adapter that is still null yields an empty list, not an exception.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            names.add(text(row(i), R.id.tv_parking_name));
        }
        return names;
    }

    /**
     * Markers are found by title; the park markers carry titles such as "2" and "3", and the
     * searched place has "". Returns null if no marker matches.
     */
    private Marker marker(String title) {
        for (Marker marker : MapProbe.markers(mapView())) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    private static JSONObject lastQuery() throws Exception {
        List<BackendServer.Request> queries = BackendServer.requests(PARKS);
        // Throws if the park path has had no request yet.
        return queries.get(queries.size() - 1).json();
    }

    private static void assertNear(LatLng expected, LatLng actual, double metres) {
        // The distance is in metres, and both points appear in the failure message.
        assertTrue(expected + " / " + actual, AMapUtils.calculateLineDistance(expected, actual) <= metres);
    }

    private static LatLng gpsOf(JSONObject query) {
        // The gps field is "longitude,latitude", so index 1 is read as latitude. For example
        // "116.411,39.914" gives LatLng(39.914, 116.411).
        String[] gps = query.optString("gps").split(",");
        return new LatLng(Double.parseDouble(gps[1]), Double.parseDouble(gps[0]));
    }

    @Test
    public void eachFixIsStoredTheFirstCentresTheMapAndQueriesAroundIt() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        // The fix is stored on the application, together with an address that names the area.
        assertNear(WANGFUJING, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
        assertTrue(app.getLocationAddress(), app.getLocationAddress().contains("王府井"));
        assertNear(WANGFUJING, MapProbe.centre(mapView()), 5);
        assertNear(WANGFUJING, gpsOf(lastQuery()), 5);

        // Later fixes are stored but leave the map where it is, until relocate.
        int queries = BackendServer.requests(PARKS).size();
        // A second fix is stored, but the map centre moves less than 1 m and no new park query is
        // sent.
        deviceAt(GUOMAO);
        settle(2000);
        assertNear(GUOMAO, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
        assertNear(WANGFUJING, MapProbe.centre(mapView()), 1);
        assertEquals(queries, BackendServer.requests(PARKS).size());
        // Relocating centres the map on the latest fix and queries around it.
        view(R.id.rl_relocation).performClick();
        settle(300);
        assertNear(GUOMAO, MapProbe.centre(mapView()), 5);
        assertNear(GUOMAO, gpsOf(lastQuery()), 5);
    }

    @Test
    public void theListAndMarkersShowTheParksAroundTheFix() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        assertEquals(NEAR_WANGFUJING, listed());
        // The count and its unit are two views, checked as one string.
        assertEquals("6个车场", text(map.getView(), R.id.tv_query_result) + text(map.getView(), R.id.tv_query_type));
        assertEquals(View.VISIBLE, view(R.id.scroll_down_layout).getVisibility());
        assertEquals(6, MapProbe.markers(mapView()).size());
        // The marker titled "3" sits at its park's position, within 10 m.
        assertNear(new LatLng(39.9035, 116.4285), marker("3").getPosition(), 10);

        View first = row(0);
        // The first row shows the free time and start price, the spaces left and the total, and
        // its indoor, rent and recommend tags, but not the withholding tag.
        assertEquals("免费时长15分钟,起步价5.00元", text(first, R.id.tv_parking_desc));
        assertEquals("45", text(first, R.id.tv_left_parking_count));
        assertEquals("/共320车位", text(first, R.id.tv_all_parking_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_indoor_tip).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_rent_tip).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_recommend_tip).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_withholding_tip).getVisibility());
        View roadside = row(1);
        // The roadside row shows the road tag and no recommend tag.
        assertEquals(View.VISIBLE, roadside.findViewById(R.id.tv_road_tip).getVisibility());
        assertEquals(View.GONE, roadside.findViewById(R.id.tv_recommend_tip).getVisibility());
    }

    @Test
    public void distanceIsInMetresBelow1000AndInKilometresFrom1000() throws Exception {
        grantLocation();
        // 1050 / 111195 degrees of latitude is about 1050 m north of WANGFUJING, using about
        // 111195 m per degree; the longitude shifts slightly too. From there, the roadside park
        // comes first.
        deviceAt(new LatLng(39.914 + 1050 / 111195.0, 116.4112));
        openMapTab();
        assertEquals(Arrays.asList("王府井大街路侧停车", "王府井百货停车场"), listed().subList(0, 2));
        // Under 1000 m the distance shows as whole metres; the second park shows "1km" with no
        // decimal, and the third shows "1.6km".
        assertEquals("743m", text(row(0), R.id.tv_distance) + text(row(0), R.id.tv_distance_unit));
        assertEquals("1km", text(row(1), R.id.tv_distance) + text(row(1), R.id.tv_distance_unit));
        assertEquals("1.6km", text(row(2), R.id.tv_distance) + text(row(2), R.id.tv_distance_unit));
    }

    @Test
    public void eachFilterNarrowsTheList() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        view(R.id.btn_all).performClick();
        // The all button opens the park type panel.
        assertEquals(View.VISIBLE, view(R.id.layout_type_parking).getVisibility());
        view(R.id.tv_parking_type_side).performClick();
        settle(0);
        // The roadside choice sends parkType "01", renames the button, and leaves two rows and two
        // markers.
        assertEquals("01", lastQuery().getString("parkType"));
        assertEquals("路边", text(map.getView(), R.id.btn_all));
        assertEquals(Arrays.asList("王府井大街路侧停车", "北京站东街路侧停车"), listed());
        assertEquals(2, MapProbe.markers(mapView()).size());

        view(R.id.tv_parking_type_indoor).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "东单公园停车场", "三里屯太古里北区停车场", "国贸商城停车场"), listed());

        view(R.id.tv_parking_type_all).performClick();
        // The charge toggle narrows the list to three parks, and a second tap restores the full
        // list.
        view(R.id.rl_charge).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "三里屯太古里北区停车场", "国贸商城停车场"), listed());
        view(R.id.rl_charge).performClick();
        settle(0);
        assertEquals(NEAR_WANGFUJING, listed());

        // After this event is posted, the all filter is expected to give a different list of three
        // parks, with a count of 3.
        EventBus.getDefault().post(new ShowSurrounFragmentEvent(true));
        view(R.id.tv_parking_type_all).performClick();
        settle(0);
        assertEquals(Arrays.asList("王府井百货停车场", "北京站东街路侧停车", "国贸商城停车场"), listed());
        assertEquals("3", text(map.getView(), R.id.tv_query_result));
    }

    @Test
    public void movingTheMapFarQueriesAtTheNewCentre() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        int queries = BackendServer.requests(PARKS).size();
        // A drag of 3000 px leaves the centre 1 to 2.5 km from the last query point, and no new
        // query is sent.
        MapProbe.drag(mapView(), -3000, 0);
        settle(0);
        float moved = AMapUtils.calculateLineDistance(gpsOf(lastQuery()), MapProbe.centre(mapView()));
        assertTrue(moved + " m", moved > 1000 && moved < 2500);
        assertEquals(queries, BackendServer.requests(PARKS).size());

        // A second drag of the same size takes the centre far enough for a new query at the
        // centre, where the nearest park is the one at GUOMAO.
        MapProbe.drag(mapView(), -3000, 0);
        settle(0);
        assertEquals(queries + 1, BackendServer.requests(PARKS).size());
        assertNear(MapProbe.centre(mapView()), gpsOf(lastQuery()), 1);
        assertEquals("国贸商城停车场", listed().get(0));
    }

    @Test
    public void aMarkerOpensItsCardAndTheCardOrAnItemItsParkPage() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        View card = view(R.id.rlayout_parking_item);
        // Tapping a marker fills the card with that park's name, distance and tags; tapping a
        // second marker replaces them.
        MapProbe.tap(mapView(), marker("3"));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("北京站东街路侧停车", text(card, R.id.tv_parking_name));
        assertEquals("1.9km", text(card, R.id.tv_distance) + text(card, R.id.tv_distance_unit));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_charge_tip).getVisibility());
        MapProbe.tap(mapView(), marker("2"));
        assertEquals("东单公园停车场", text(card, R.id.tv_parking_name));
        assertEquals("738m", text(card, R.id.tv_distance) + text(card, R.id.tv_distance_unit));
        assertEquals(View.GONE, card.findViewById(R.id.tv_charge_tip).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_withholding_tip).getVisibility());

        card.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The park page URL carries the park code, the distance in whole metres, the bill rule,
        // the park type and a gps value.
        assertTrue(page.getStringExtra("WEBVIEW_URL_INTENT"), page.getStringExtra("WEBVIEW_URL_INTENT")
                .startsWith("pages/parkInfo.html?parkCode=P110101003&distance=738&billRuleId=BR003&parkType=2&gps="));
        // Navigation: the map apps get the park's own point; a missing app is told.
        card.findViewById(R.id.imgview_parking_navigation).performClick();
        // The navigation choices show in a popup window, read from the application's shadow.
        PopupWindow navigation = shadowOf(app).getLatestPopupWindow();
        navigation.getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        // With the map app not installed, the tap only shows a toast.
        assertEquals("您未安装高德地图哦～", ShadowToast.getTextOfLatestToast());
        // Once the package is registered, the same tap starts an intent for that package whose
        // dlat and dlon are the park's point.
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.autonavi.minimap"));
        navigation.getContentView().findViewById(R.id.tv_open_gaode_navigation).performClick();
        Intent gaode = shadowOf(app).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertNear(new LatLng(39.9098, 116.4177), new LatLng(Double.parseDouble(gaode.getData().getQueryParameter("dlat")),
                Double.parseDouble(gaode.getData().getQueryParameter("dlon"))), 10);

        ListView list = view(R.id.list_view);
        // Tapping the first list item opens that park's page, not the one on the card.
        list.performItemClick(row(0), 0, 0);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("WEBVIEW_URL_INTENT").contains("parkCode=P110101001&"));

        // Booking, only where ifBook is "1".
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_boot_parking).getVisibility());
        // The booking button of the first row opens the booking page for its park.
        row(0).findViewById(R.id.tv_boot_parking).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("WEBVIEW_URL_INTENT")
                .startsWith("pages/bootParkInfo.html?parkCode=P110101001&"));
    }

    private static android.content.pm.PackageInfo newPackage(String name) {
        // A minimal PackageInfo; the package name is also set on its ApplicationInfo, which the
        // shadow package manager reads.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** SearchParkingActivity's answer as it builds it. */
    private static Intent picked(LatLng p, String name) {
        return new Intent().putExtra("latitude", p.latitude).putExtra("longtitude", p.longitude)
                .putExtra("name", name).putExtra("address", "朝阳区建国门外大街1号").putExtra("parktype", "");
    }

    @Test
    public void aSearchMovesTheMapToThePickedPlaceShowsItAndQueriesThere() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        view(R.id.iv_speech_recognition).performClick();
        // The voice button opens the search activity for a result, with the speech flag set.
        ShadowActivity.IntentForResult voice = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SearchParkingActivity.class.getName(), voice.intent.getComponent().getClassName());
        assertTrue(voice.intent.getBooleanExtra("isSpeechRecognition", false));

        view(R.id.rl_surround_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
        // The search bar opens the same activity without the flag.
        assertFalse(search.intent.hasExtra("isSpeechRecognition"));
        // Delivers the picked place as that request's result, as the activity would return it.
        shadowOf(host).receiveResult(search.intent, Activity.RESULT_OK, picked(GUOMAO, "国贸商城"));
        settle(300);
        assertEquals("国贸商城", text(map.getView(), R.id.tv_surround_search_text));
        assertNear(GUOMAO, MapProbe.centre(mapView()), 1);
        assertNear(GUOMAO, gpsOf(lastQuery()), 1);
        assertEquals("国贸商城停车场", listed().get(0));
        // The picked place gets a marker with an empty title, and tapping it leaves the park card
        // hidden.
        Marker place = marker("");
        assertNear(GUOMAO, place.getPosition(), 1);
        MapProbe.tap(mapView(), place);
        assertEquals(View.GONE, view(R.id.rlayout_parking_item).getVisibility());
    }

    @Test
    public void backGoesHomeAndTheTabBarFollowsTheMap() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        view(R.id.rl_surround_search).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                picked(GUOMAO, "国贸商城"));
        // Once a place is picked, the tab bar is hidden; back returns to pager item 0 and shows
        // the bar again.
        assertEquals(View.GONE, host.findViewById(R.id.rlayout_bottom).getVisibility());

        view(R.id.rl_surround_back).performClick();
        assertEquals(0, ((NoSlideViewPager) host.findViewById(R.id.viewpager_main)).getCurrentItem());
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlayout_bottom).getVisibility());
    }

    /** The system's permission dialog answering the host's last request. */
    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // A grant is also recorded in the application's shadow, so later permission checks
            // pass.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        // The framework's result dispatch is called with the extras it reads, so the result
        // reaches the host and then the fragment that asked.
        ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)));
    }

    @Test
    public void theTabAsksForLocationGrantLocatesDenialLeavesTheSettingsPrompt() throws Exception {
        // Storage and phone state are granted; the host's start-up request is then answered with a
        // denial before the map tab shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        deviceAt(WANGFUJING);
        startApp();
        answerPermissions(false);
        showMapTab();
        // Requests made by a fragment carry the fragment's index in the upper bits, so the low 16
        // bits hold the page's own code, 3.
        assertEquals(3, shadowOf(host).getLastRequestedPermission().requestCode & 0xffff);
        answerPermissions(false);
        settle(2000);
        // After a denial no fix is stored, yet the map still has a centre away from latitude 0.
        assertEquals(0, app.getLocationLatitude(), 0);
        assertTrue(MapProbe.centre(mapView()).latitude > 1);
        // Relocating without permission shows a prompt, and its positive button opens the app's
        // details settings.
        view(R.id.rl_relocation).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // Shown again, the tab asks again; a grant starts locating at once.
        host.findViewById(R.id.rlayout_home_page).performClick();
        host.findViewById(R.id.rlayout_surround).performClick();
        answerPermissions(true);
        settle(0);
        assertNear(WANGFUJING, MapProbe.centre(mapView()), 5);
        assertNear(WANGFUJING, gpsOf(lastQuery()), 5);
        assertEquals(NEAR_WANGFUJING, listed());
    }

    @Test
    public void noParksOrAServerErrorShowTheNoParkView() throws Exception {
        grantLocation();
        // No park is near this fix, so the page shows the no-park view, a count of 0 and no
        // markers.
        deviceAt(new LatLng(26.58, 106.71));
        openMapTab();
        assertEquals(View.VISIBLE, view(R.id.rl_no_parking_data).getVisibility());
        assertEquals(View.GONE, view(R.id.scroll_down_layout).getVisibility());
        assertEquals("0", text(map.getView(), R.id.tv_query_result));
        assertEquals(0, MapProbe.markers(mapView()).size());

        // After moving the device back and relocating, the list returns and the no-park view is
        // hidden.
        deviceAt(WANGFUJING);
        settle(2000);
        view(R.id.rl_relocation).performClick();
        settle(300);
        assertEquals(NEAR_WANGFUJING, listed());
        assertEquals(View.GONE, view(R.id.rl_no_parking_data).getVisibility());

        // A reply with no parks entry is expected to show the no-park view as well.
        BackendServer.data().remove("parks");
        view(R.id.rl_charge).performClick();
        settle(0);
        assertEquals(View.VISIBLE, view(R.id.rl_no_parking_data).getVisibility());
        assertEquals(View.GONE, view(R.id.scroll_down_layout).getVisibility());

        // With the server stopped, the query fails.
        BackendServer.stop();
        view(R.id.rl_charge).performClick();
        // Polls for up to 300 rounds of 10 ms, idling the main looper each round so the failure
        // toast can be posted.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After the failure, the list and markers are cleared.
        assertEquals(0, listed().size());
        assertEquals(0, MapProbe.markers(mapView()).size());
    }

    @Test
    public void whenTheAppGoesLocatingStopsAndAParkAnswerStillOnItsWayIsDropped() throws Exception {
        grantLocation();
        deviceAt(WANGFUJING);
        openMapTab();
        // The handler may run on a reply thread while the test thread reads the list, so the list
        // tolerates concurrent use.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        CountDownLatch left = new CountDownLatch(1);
        // The park reply is held until the test releases it, after the activity is gone.
        BackendServer.route(PARKS, r -> {
            left.await();
            return BackendServer.ok(new JSONObject());
        });
        view(R.id.rl_charge).performClick();
        // The whole activity is destroyed while the charge query is still out.
        controller.pause().stop().destroy();
        left.countDown();
        settle();
        assertEquals(new ArrayList<Throwable>(), uncaught);
        // A new fix after the destroy must not be stored, so the stored location stays near
        // WANGFUJING.
        deviceAt(GUOMAO);
        settle(2000);
        assertNear(WANGFUJING, new LatLng(app.getLocationLatitude(), app.getLocationLongtitude()), 5);
    }
}
