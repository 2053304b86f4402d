/*
 * Exercises JsHelper through H5Page. Each test opens the bundled page and sends a typed JSON
 * request under a callback id. It then checks the reply script, any started activity, toasts,
 * popups or application state. The types cover location and distance, the key-value store behind
 * the login session, map navigation, native screens and a document viewer. They also cover tab
 * host visibility, search results returned to the page, sharing and closing. Malformed or unknown
 * input must produce no reply.
 */
package com.galsatix.smartpark.helper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.ParkingShowActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.common.LateInitHelper;
import com.galsatix.smartpark.event.MoreCloseEvent;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 bridge: each type a page's JS sends to JsHelper through the DCloud stand-in, and its result. */
@RunWith(RobolectricTestRunner.class)
public class JsHelperTest {

    /**
     * The application whose setters feed location to the page and whose getters show the session
     * state.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        // Removes and returns the next started activity, so each call sees a newer start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void locationAndDistanceAnswerThePage() throws Exception {
        H5Page page = H5Page.open();
        app.setLocationLatitude(26.58);
        app.setLocationLongtitude(106.71);
        app.setLocationAddress("观山湖区");
        // Type 1 answers with the application's stored latitude, longitude and address under data.
        page.call("loc", "{\"type\":1}");
        JSONObject location = page.answerObject("loc", JSUtil.OK);
        assertEquals(1, location.getInt("type"));
        assertEquals(26.58, location.getJSONObject("data").getDouble("latitude"), 1e-9);
        assertEquals(106.71, location.getJSONObject("data").getDouble("longitude"), 1e-9);
        assertEquals("观山湖区", location.getJSONObject("data").getString("address"));

        page.call("dist", "{\"type\":12,\"data\":{\"start\":{\"latitude\":26.0,\"longitude\":106.0},"
                + "\"end\":{\"latitude\":26.01,\"longitude\":106.0}}}");
        // 0.01° of latitude is about 1112 m (about 111.2 km per degree), checked to within 1 m.
        assertEquals(1112, Double.parseDouble(page.answerObject("dist", JSUtil.OK).getString("data")), 1);
    }

    @Test
    public void keyValueStoreKeepsTheSessionAndAnswersGet() throws Exception {
        H5Page page = H5Page.open();
        page.call("kv", "{\"type\":15,\"operation\":\"add\",\"key\":\"token\",\"value\":\"t-1\"}");
        // A token alone does not count as logged in; login also needs userInfo.
        assertFalse(app.isLogin());
        page.call("kv", "{\"type\":15,\"operation\":\"add\",\"key\":\"userInfo\",\"value\":\"{\\\"userId\\\":\\\"u1\\\"}\"}");
        assertTrue(app.isLogin());
        assertEquals("u1", app.getLoginUserId());

        // The key matches regardless of case: TOKEN updates the value added under token.
        page.call("kv", "{\"type\":15,\"operation\":\"update\",\"key\":\"TOKEN\",\"value\":\"t-2\"}");
        page.call("get", "{\"type\":15,\"operation\":\"get\",\"key\":\"token\"}");
        assertEquals("t-2", page.answer("get", JSUtil.OK).getString(0));
        assertEquals("t-2", app.getToken());

        page.call("kv", "{\"type\":15,\"operation\":\"remove\",\"key\":\"token\"}");
        assertFalse(app.isLogin());
        page.call("get2", "{\"type\":15,\"operation\":\"get\",\"key\":\"token\"}");
        // Removing the token ends the session, and a get for the removed key answers an empty
        // string.
        assertEquals("", page.answer("get2", JSUtil.OK).getString(0));
    }

    @Test
    public void baiduNavigationToastsWhenTheMapAppIsAbsentAndOpensItWhenPresent() throws Exception {
        H5Page page = H5Page.open();
        String route = "{\"type\":2,\"data\":{\"start\":{\"latitude\":26.5,\"longitude\":106.6,\"address\":\"起点\"},"
                + "\"end\":{\"latitude\":26.6,\"longitude\":106.7,\"address\":\"终点\"}}}";
        String before = shadowOf(page.webView).getLastEvaluatedJavascript();
        page.call("nav", route);
        // Without the map app package only a toast appears: nothing starts and the page gets no
        // reply.
        assertEquals(app.getString(R.string.toast_uninstall_baidu_map_app), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(before, shadowOf(page.webView).getLastEvaluatedJavascript());

        // Once the package is registered, the same request opens the map app and the page gets
        // true.
        shadowOf(app.getPackageManager()).addPackage("com.baidu.BaiduMap");
        page.call("nav", route);
        assertTrue(page.answer("nav", JSUtil.OK).getBoolean(0));
        Intent map = nextStarted();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        // destination carries the end point as latlng:lat,lng|name:address.
        assertTrue(map.getDataString(), map.getData().getQueryParameter("destination").equals("latlng:26.6,106.7|name:终点"));
    }

    @Test
    public void pagesOpenTheirScreensWithTheirData() throws Exception {
        H5Page page = H5Page.open();
        // Type 3 opens ParkingShowActivity with the indoor action and the given coordinates; type
        // 4 opens it with the outside action and no coordinates.
        page.call("p", "{\"type\":3,\"data\":{\"latitude\":26.5,\"longitude\":106.7}}");
        Intent indoor = nextStarted();
        assertEquals(ParkingShowActivity.class.getName(), indoor.getComponent().getClassName());
        assertEquals("event_indoor_action", indoor.getAction());
        assertEquals(26.5, indoor.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(106.7, indoor.getDoubleExtra("longitude", 0), 1e-9);
        page.call("p", "{\"type\":4,\"data\":{}}");
        Intent outside = nextStarted();
        assertEquals("event_outside_action", outside.getAction());
        assertFalse(outside.hasExtra("latitude"));

        String doc = "http://127.0.0.1:18080/doc/停车规则.pdf";
        // Type 24 opens the bundled viewer.html page with the document URL encoded as its file
        // parameter.
        page.call("d", new JSONObject().put("type", 24).put("data", new JSONObject().put("url", doc)).toString());
        Intent viewer = nextStarted();
        String viewerUrl = "file:///android_asset/viewer.html?file=" + Uri.encode(doc);
        assertEquals(viewerUrl, viewer.getStringExtra("WEBVIEW_URL_INTENT"));
        WebViewActivity docPage = Robolectric.buildActivity(WebViewActivity.class, viewer).setup().get();
        assertEquals(viewerUrl, shadowOf(H5Page.findWebView(docPage.findViewById(R.id.fl_webview))).getLastLoadedUrl());
        // Opening and closing the asset confirms viewer.html is packaged with the app.
        app.getAssets().open("viewer.html").close();
        // A local file URL opens no viewer, so nothing starts.
        page.call("d", "{\"type\":24,\"data\":{\"url\":\"file:///data/local/secret.pdf\"}}");
        assertNull(nextStarted());
    }

    @Test
    public void tabHostFollowsThePage() throws Exception {
        // The tab host is created before the page, so that it exists when the tab commands arrive
        // from the other activity.
        HomepageFragmentActivity host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        View tabs = host.findViewById(R.id.rlayout_bottom);
        View dot = host.findViewById(R.id.imgview_my_dot);
        H5Page page = H5Page.open();
        // Type 7 shows or hides the bottom tabs according to showTab; type 5 hides them; type 6
        // shows or hides the dot on the my tab according to show.
        page.call("t", "{\"type\":7,\"showTab\":false}");
        assertEquals(View.GONE, tabs.getVisibility());
        page.call("t", "{\"type\":7,\"showTab\":true}");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        page.call("t", "{\"type\":5}");
        assertEquals(View.GONE, tabs.getVisibility());
        page.call("r", "{\"type\":6,\"show\":true}");
        assertEquals(View.VISIBLE, dot.getVisibility());
        page.call("r", "{\"type\":6,\"show\":false}");
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void searchResultReachesThePageCallback() throws Exception {
        // Runs before save() below, whose record the search history later reads back.
        LateInitHelper.lateInitComponent();
        H5Page page = H5Page.open();
        ParkingDetailInfo place = new ParkingDetailInfo();
        place.setName("花果园");
        place.setAddress("南明区花果园大街");
        place.setLatitude(26.56);
        place.setLongtitude(106.69);
        place.setUserId(app.getLoginUserId());
        // Saved under the logged-in user id so it appears as the first row of the search history.
        place.save();

        page.call("search", "{\"type\":14}");
        Intent search = nextStarted();
        assertEquals("js", search.getStringExtra("action"));
        SearchParkingActivity screen = Robolectric.buildActivity(SearchParkingActivity.class, search).setup().get();
        ListView history = screen.findViewById(R.id.lv_search_history);
        // Clicking the history row sends the place back under the search callback and finishes the
        // search screen.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);

        JSONObject picked = page.answerObject("search", JSUtil.OK);
        assertEquals(14, picked.getInt("type"));
        assertEquals("花果园", picked.getJSONObject("data").getString("name"));
        assertEquals(26.56, picked.getJSONObject("data").getDouble("latitude"), 1e-9);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareGoesToWeChatAndAnswersThePageOnlyWhenWeChatIsInstalled() throws Exception {
        H5Page page = H5Page.open();
        String share = "{\"type\":19,\"data\":{\"href\":\"http://127.0.0.1:18080/s\",\"title\":\"停车\",\"desc\":\"试试\"}}";
        String before = shadowOf(page.webView).getLastEvaluatedJavascript();
        // Share first shows a popup; the target picked in it decides what happens next.
        page.call("share", share);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_wx_friends).performClick();
        // Idles so the work posted by the click, the toast and the popup dismissal, runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the share target app: a toast, the popup closed, nothing started and no reply.
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        assertNull(nextStarted());
        assertEquals(before, shadowOf(page.webView).getLastEvaluatedJavascript());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With com.tencent.mm installed, the friends-circle target sends ACTION_SEND to that
        // package with the title as subject and href as text, and the page then gets true.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        page.call("share", share);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wx_friends_circle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("停车", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1:18080/s", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(page.answer("share", JSUtil.OK).getBoolean(0));
    }

    @Test
    public void closeAndMoreClose() throws Exception {
        List<MoreCloseEvent> moreCloses = new ArrayList<>();
        // Collects MoreCloseEvent posts on the EventBus so the test can read the index that was
        // sent.
        Object receiver = new MoreCloseReceiver(moreCloses);
        EventBus.getDefault().register(receiver);
        H5Page page = H5Page.open();
        // Type 17 turns the index text "2" into the int 2 and posts it; type 16 finishes the
        // page's activity.
        page.call("more", "{\"type\":17,\"index\":\"2\"}");
        assertEquals(2, moreCloses.get(0).getIndex());
        page.call("close", "{\"type\":16}");
        assertTrue(page.activity.isFinishing());
        // Unregisters so the receiver collects no events in later tests.
        EventBus.getDefault().unregister(receiver);
    }

    @Test
    public void badJsonUnknownTypeAndMissingCallbackAreIgnored() throws Exception {
        H5Page page = H5Page.open();
        String before = shadowOf(page.webView).getLastEvaluatedJavascript();
        // Each request here must leave the page unanswered: broken JSON, unknown type 99, an args
        // array without a callback id, a non-numeric index, and type 20 with no coordinates.
        page.call("bad", "{type:");
        page.call("unknown", "{\"type\":99}");
        // A one-element array: the JSON text sits where the callback id is expected.
        page.exec("[\"{\\\"type\\\":1}\"]");
        page.call("more", "{\"type\":17,\"index\":\"two\"}");
        page.call("eng", "{\"type\":20,\"data\":{\"name\":\"无坐标\"}}");
        assertEquals(before, shadowOf(page.webView).getLastEvaluatedJavascript());
        assertNull(nextStarted());
        assertFalse(page.activity.isFinishing());
    }

    /**
     * Public class with a public onEvent method, the naming form this EventBus uses to find
     * handlers.
     */
    public static class MoreCloseReceiver {
        private final List<MoreCloseEvent> received;

        MoreCloseReceiver(List<MoreCloseEvent> received) {
            this.received = received;
        }

        public void onEvent(MoreCloseEvent event) {
            received.add(event);
        }
    }
}
