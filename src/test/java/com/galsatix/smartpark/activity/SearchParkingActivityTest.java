/*
 * Tests SearchParkingActivity, the place search: typed text goes to park/searchPark and to a map
 * place search in the app's city. Parks, which carry a type, come first in the rows, and map
 * places, whose type is null, follow. Picks are saved as ParkingDetailInfo rows per user through
 * LitePal, shown as history while the input is empty, and returned to the caller as a result
 * intent. Each test starts the backend, sets the city to 北京市 and empties the history table. Voice
 * input uses a SpeechRecognizer whose heard text each test sets with setSpeechInput.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.common.LateInitHelper;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place search screen: typing, history, picking a result, voice. */
@RunWith(RobolectricTestRunner.class)
public class SearchParkingActivityTest extends ServerTest {

    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startedApp() throws Exception {
        BackendServer.start(port);
        LateInitHelper.lateInitComponent();
        app.setLocationCity("北京市");
        // The database stays open across the tests of this class.
        DataSupport.deleteAll(ParkingDetailInfo.class);
    }

    private static SearchParkingActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchParkingActivity.class, intent).setup().get();
    }

    private static SearchParkingActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchParkingActivity.class));
    }

    private static void type(Activity screen, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_search_parking)).setText(text);
        // settle after setText lets the text watcher's searches and their replies finish before
        // rows are read.
        settle();
    }

    private static String input(Activity screen) {
        return ((EditText) screen.findViewById(R.id.et_search_parking)).getText().toString();
    }

    /** The rows of a list: "name type" (type null for a map place). */
    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Both lists hold ParkingDetailInfo items; string concatenation turns a null type into
            // "null", giving rows such as "王府井百货大楼 null".
            ParkingDetailInfo info = (ParkingDetailInfo) list.getAdapter().getItem(i);
            rows.add(info.getName() + " " + info.getType());
        }
        return rows;
    }

    private static void pick(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Clicks through the list's item click with an inflated row, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typingListsNamedParksFirstThenPlacesOfTheCity() throws Exception {
        SearchParkingActivity screen = open();
        type(screen, "王府井");
        // Two server parks of types 02 and 01 come first, then the one map place.
        assertEquals(Arrays.asList("王府井百货停车场 02", "王府井大街路侧停车 01", "王府井百货大楼 null"), rows(screen, R.id.lv_search_result));
        JSONObject asked = BackendServer.requests("park/searchPark").get(0).json();
        assertEquals("王府井", asked.getString("parkName"));
        // The request also carries topAccount, checked here as the literal shown.
        assertEquals("tianqi", asked.getString("topAccount"));
        assertTrue(shown(screen, R.id.lv_search_result) && shown(screen, R.id.iv_del_all));
        // Results and the clear button show; the empty layout and history stay hidden.
        assertFalse(shown(screen, R.id.layout_search_no_result) || shown(screen, R.id.lv_search_history));

        // 人民广场 is a place of 上海市, not of the current city; the server's park still comes.
        type(screen, "人民广场");
        assertEquals(Arrays.asList("人民广场地下停车场 02"), rows(screen, R.id.lv_search_result));

        type(screen, "无此地方");
        assertEquals(0, rows(screen, R.id.lv_search_result).size());
        // No park and no place: the list is empty and the no-result layout shows in its place.
        assertTrue(shown(screen, R.id.layout_search_no_result));

        // A park search that answers an error code or fails still shows the map places, here none.
        for (BackendServer.Endpoint refused : new BackendServer.Endpoint[]{r -> BackendServer.fail("500", "系统繁忙"), r -> {
            throw new IllegalStateException("down");
        }}) {
            // Each pass types 王府井 under the normal route, then swaps the endpoint and types 无此地方,
            // so the refused reply answers the latest text.
            type(screen, "王府井");
            BackendServer.route("park/searchPark", refused);
            type(screen, "无此地方");
            assertEquals(0, ((ListView) screen.findViewById(R.id.lv_search_result)).getCount());
            assertTrue(shown(screen, R.id.layout_search_no_result));
        }
    }

    @Test
    public void lateRepliesLeaveTheNewerResults() throws Exception {
        SearchParkingActivity screen = open();
        // The server answers nothing while the test holds its lock: the park search for 王府井
        // is still out when 国贸 has been typed and its map places are shown.
        synchronized (BackendServer.class) {
            ((EditText) screen.findViewById(R.id.et_search_parking)).setText("王府井");
            // Idling the main looper runs the text watcher, so each search is sent while its park
            // reply is held back.
            ShadowLooper.idleMainLooper();
            ((EditText) screen.findViewById(R.id.et_search_parking)).setText("国贸");
            ShadowLooper.idleMainLooper();
        }
        // Once the lock is released both park replies arrive; only the 国贸 rows remain, so the 王府井
        // reply is dropped.
        settle();
        // For 国贸 the park row comes first, then the map place of the same name.
        List<String> newer = Arrays.asList("国贸商城停车场 02", "国贸商城停车场 null");
        assertEquals(newer, rows(screen, R.id.lv_search_result));

        // A map reply to 王府井 that comes after the 国贸 results changes nothing and asks nothing.
        final PoiResult[] late = new PoiResult[1];
        // A separate search for the old text yields a real result object to hand to the screen
        // late.
        PoiSearch.Query old = new PoiSearch.Query("王府井", "", "北京市");
        old.setPageSize(10);
        old.setPageNum(0);
        PoiSearch search = new PoiSearch(app, old);
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                late[0] = result;
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        search.searchPOIAsyn();
        ShadowLooper.idleMainLooper();
        int asked = BackendServer.requests("park/searchPark").size();
        // The stale result goes straight to the screen's callback, as a late map reply would.
        screen.onPoiSearched(late[0], 1000);
        settle();
        assertEquals(newer, rows(screen, R.id.lv_search_result));
        // The stale result sends no new park search either.
        assertEquals(asked, BackendServer.requests("park/searchPark").size());

        // With the server gone the map places alone are shown.
        BackendServer.stop();
        type(screen, "三里屯");
        // With the server stopped only the map place shows, and the no-result layout stays hidden.
        assertEquals(Arrays.asList("三里屯太古里 null"), rows(screen, R.id.lv_search_result));
        assertFalse(shown(screen, R.id.layout_search_no_result));
    }

    @Test
    public void pickedPlacesComeBackAsThisUsersHistory() throws Exception {
        logIn("TK-10001-A");
        SearchParkingActivity screen = open();
        type(screen, "王府井");
        // Picking saves the row for the logged-in user and finishes the screen.
        pick(screen, R.id.lv_search_result, 0);
        assertTrue(screen.isFinishing());

        screen = open();
        assertTrue(shown(screen, R.id.lv_search_history) && shown(screen, R.id.tv_delete_all_history));
        // A new screen with empty input shows the picked park with its type as history.
        assertEquals(Arrays.asList("王府井百货停车场 02"), rows(screen, R.id.lv_search_history));

        // Typing shows results; clearing the input brings the history back.
        type(screen, "国贸");
        assertFalse(shown(screen, R.id.lv_search_history));
        // The clear button empties the input, which hides the results and the button and brings
        // the history back.
        screen.findViewById(R.id.iv_del_all).performClick();
        assertEquals("", input(screen));
        assertTrue(shown(screen, R.id.lv_search_history));
        assertFalse(shown(screen, R.id.lv_search_result) || shown(screen, R.id.iv_del_all));

        // Another user does not see it.
        logIn("TK-10002-A");
        // After logging in as another user a new screen shows no history rows.
        assertEquals(0, rows(open(), R.id.lv_search_history).size());
    }

    @Test
    public void historyKeepsTenNewestOnceEachAndClearsOnlyThisUser() throws Exception {
        logIn("TK-10001-A");
        // P1 to P11 are saved for 10001 except P5, which goes to 10002 and then again for 10001
        // with type 01; the history shows this user's ten newest, so P1 drops out and the other
        // user's P5 never appears.
        for (int i = 1; i <= 11; i++) {
            ParkingDetailInfo place = new ParkingDetailInfo();
            place.setName("P" + i);
            place.setUserId(i == 5 ? "10002" : "10001");
            place.save();
            if (i == 5) {
                place = new ParkingDetailInfo();
                place.setName("P5");
                place.setType("01");
                place.setUserId("10001");
                place.save();
            }
        }
        SearchParkingActivity screen = open();
        assertEquals(Arrays.asList("P11 null", "P10 null", "P9 null", "P8 null", "P7 null", "P6 null", "P5 01",
                "P4 null", "P3 null", "P2 null"), rows(screen, R.id.lv_search_history));

        // Picking P5 again moves it to the top once, with its type; the other user's P5 stays.
        pick(screen, R.id.lv_search_history, 6);
        assertEquals("01", shadowOf(screen).getResultIntent().getStringExtra("parktype"));
        screen = open();
        // Re-picking moves P5 to the top without a second row, still ten rows.
        assertEquals(Arrays.asList("P5 01", "P11 null", "P10 null", "P9 null", "P8 null", "P7 null", "P6 null",
                "P4 null", "P3 null", "P2 null"), rows(screen, R.id.lv_search_history));

        screen.findViewById(R.id.tv_delete_all_history).performClick();
        assertEquals(0, rows(screen, R.id.lv_search_history).size());
        assertEquals(0, rows(open(), R.id.lv_search_history).size());
        // Delete all clears only this user's rows: a new screen shows none, and the other user's
        // P5 remains as the one row with userId 10002.
        assertEquals(1, DataSupport.where("userId = ?", "10002").find(ParkingDetailInfo.class).size());
    }

    @Test
    public void pickingAResultAnswersTheCaller() throws Exception {
        SearchParkingActivity screen = open();
        type(screen, "国贸");
        pick(screen, R.id.lv_search_result, 0);
        // Picking the park answers RESULT_OK with its point, name, address and type.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(39.90917, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.46115, result.getDoubleExtra("longtitude", 0), 1e-9);
        assertEquals("国贸商城停车场", result.getStringExtra("name"));
        assertEquals("朝阳区建国门外大街1号", result.getStringExtra("address"));
        assertEquals("02", result.getStringExtra("parktype"));
        // The picked name is also stored on the application.
        assertEquals("国贸商城停车场", app.getSerachLocationAddress());
        assertTrue(screen.isFinishing());

        // A map place has no park type.
        screen = open();
        type(screen, "国贸");
        pick(screen, R.id.lv_search_result, 1);
        // Row 1 is the map place, and its result has no parktype extra.
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("parktype"));
    }

    @Test
    public void spokenWordsGoIntoTheInputAndSearch() throws Exception {
        SearchParkingActivity screen = open();
        SpeechRecognizer.setSpeechInput("国贸 商城");
        screen.findViewById(R.id.iv_speech_recognition).performClick();
        // The listening sheet is the latest dialog; idling the main looper for 1000 ms lets
        // listening end and close it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        assertFalse(sheet.isShowing());
        // The heard "国贸 商城" lands as 国贸商城, so spaces are dropped before the text is searched.
        assertEquals("国贸商城", input(screen));
        assertEquals(Arrays.asList("国贸商城停车场 02", "国贸商城停车场 null"), rows(screen, R.id.lv_search_result));

        // "Done" ends listening at once with what was heard; "cancel" closes the sheet.
        SpeechRecognizer.setSpeechInput("三里屯");
        screen.findViewById(R.id.iv_speech_recognition).performClick();
        // The done button ends listening at once with the text heard so far.
        sheet.findViewById(R.id.rl_speech_stop_btn).performClick();
        settle();
        assertFalse(sheet.isShowing());
        assertEquals("三里屯", input(screen));
        screen.findViewById(R.id.iv_speech_recognition).performClick();
        // The same dialog object shows again, so the sheet is reused across presses.
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.rl_speech_close_btn).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void voiceExtraStartsListeningAtOnce() throws Exception {
        SpeechRecognizer.setSpeechInput("王府井");
        // With isSpeechRecognition true the sheet is already showing once setup returns.
        SearchParkingActivity screen = open(new Intent(app, SearchParkingActivity.class).putExtra("isSpeechRecognition", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        assertEquals("王府井", input(screen));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
