/*
 * Drives the app's push handling end to end under Robolectric. The tab host activity is set up
 * with a stored login, and the push services it starts are run by hand; payloads are then
 * delivered one at a time. push() delivers a payload, runs the services that started, idles the
 * main looper and returns the next activity started, or null. Each message code is judged by its
 * effect: a web page opened with a built URL, a parking event on the EventBus, or a preference
 * flag set. The login preferences must be stored before the tab host starts.
 */
package com.galsatix.smartpark.service;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import backend.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getui push from the tab host's start: the client id kept, and each message code's action. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveGTIntentServiceTest extends ServerTest {

    /**
     * Each ParkingingEvent's getParking() value, in arrival order; the 6001 then 6004 pushes must
     * leave it as [true, false].
     */
    private final List<Boolean> parking = new ArrayList<>();

    /**
     * Found by EventBus through its name and public access, and called on the main thread, so
     * events arrive when runStartedServices idles the main looper.
     */
    public void onEventMainThread(ParkingingEvent event) {
        parking.add(event.getParking());
    }

    /** Runs the push services started so far (Robolectric only records a start), then the main looper. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices(Application app) throws Exception {
        // Polls until getNextStartedService returns null, so a service started while an earlier
        // one runs is also run.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would
            // for a first start.
            Robolectric.buildService(service, start).create().startCommand(0, 1);
        }
        // Work the services posted to the main thread, such as bus events and activity starts,
        // runs only here.
        ShadowLooper.idleMainLooper();
    }

    /** A pass-through message from the push server, with the payload the app's server sends. */
    private static Intent push(Application app, String payload) throws Exception {
        // deliver must accept the payload; the services it starts run next, and whatever activity
        // they open is returned.
        assertTrue(PushManager.deliver(payload.getBytes(StandardCharsets.UTF_8)));
        runStartedServices(app);
        // Null when the push opened no activity, which the event and flag cases assert.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theTabHostStartsPushAndEachMessageCodeDoesItsJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tab host needs these permissions granted before it will start push.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PreferencesUtils.putAppString(app, "TOKEN", "TK-10001-A");
        PreferencesUtils.putAppString(app, "USERINFO", "{\"userId\":\"10001\",\"mobile\":\"13800000001\",\"userName\":\"张三\"}");
        PreferencesUtils.putAppString(app, "MD5KEY", "k1");
        // The values above are read only after this reload; the token and key reappear in the 6000
        // page URL.
        GlobalApplication.reloadPreferences();
        Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        // Drops the activities the tab host started, so push() returns only pages a push opens.
        shadowOf(app).clearNextStartedActivities();
        // Running the services the tab host started produces the client id read next.
        runStartedServices(app);

        String clientId = GlobalApplication.instance().getClientId();
        assertEquals(32, clientId.length());
        GlobalApplication.reloadPreferences();
        // Still equal after a fresh reload, so the id is kept in preferences rather than only in
        // memory.
        assertEquals(clientId, GlobalApplication.instance().getClientId());

        Intent page = push(app, "{\"msgCode\":\"6000\",\"msgId\":\"M100\"}");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is built from msgId as pushNo plus the stored token and md5 key: M100,
        // TK-10001-A and k1 here.
        assertEquals(Constants.WEBVIEW_MSG_URL + "pushNo=M100&token=TK-10001-A&md5key=k1", page.getStringExtra("WEBVIEW_URL_INTENT"));
        page = push(app, "{\"msgCode\":\"6005\",\"msgId\":\"R7\"}");
        assertEquals(Constants.PARKING_ORDER_DETAIL + "?recordId=R7", page.getStringExtra("WEBVIEW_URL_INTENT"));
        // The 6005 detail page asks for the native title bar; msgId becomes the recordId.
        assertTrue(page.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false));
        page = push(app, "{\"msgCode\":\"6006\",\"msgId\":\"R8\"}");
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R8", page.getStringExtra("WEBVIEW_URL_INTENT"));

        // Registered only around 6001 (posts true) and 6004 (posts false); neither code opens a
        // page.
        EventBus.getDefault().register(this);
        assertNull(push(app, "{\"msgCode\":\"6001\",\"msgId\":\"\"}"));
        assertNull(push(app, "{\"msgCode\":\"6004\",\"msgId\":\"\"}"));
        assertEquals("[true, false]", parking.toString());
        EventBus.getDefault().unregister(this);

        assertFalse(PreferencesUtils.getAppBoolean(app, "NEW_YEAR_RED_ENVELOPES_STATUS", false));
        // Code 40001 opens nothing; its only effect is to set this preference flag.
        assertNull(push(app, "{\"msgCode\":\"40001\",\"msgId\":\"\"}"));
        assertTrue(PreferencesUtils.getAppBoolean(app, "NEW_YEAR_RED_ENVELOPES_STATUS", false));

        // An unknown code and a message that is not the server's JSON change nothing.
        assertNull(push(app, "{\"msgCode\":\"7000\",\"msgId\":\"M1\"}"));
        // Non-JSON text opens no page, and no exception escapes to the test.
        assertNull(push(app, "not json"));
        assertEquals(2, parking.size());
        // Later pushes leave the client id unchanged.
        assertEquals(clientId, GlobalApplication.instance().getClientId());
    }
}
