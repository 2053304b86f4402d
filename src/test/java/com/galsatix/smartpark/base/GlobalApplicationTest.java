/*
 * Signs a user in through preferences, starts activities and counts user/saveUserSomeInfo requests
 * on BackendServer to see when GlobalApplication reports the user. Two activities starting
 * together send one report, and stopping both then restarting one sends another. Restarting after
 * the preferences are cleared sends none.
 */
package com.galsatix.smartpark.base;

import android.os.Build;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.activity.SubwayRouteActivity;
import com.galsatix.smartpark.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;

/** The foreground report: sent when the app comes to the foreground with a user logged in. */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest extends ServerTest {

    /** Runs the main looper until the server has had nothing to answer for 1 s. */
    private static List<BackendServer.Request> reports() throws InterruptedException {
        settle();
        // Requests the server recorded for the user report path, in arrival order.
        return BackendServer.requests("user/saveUserSomeInfo");
    }

    @Test
    public void comingToTheForegroundLoggedInSendsTheUserReport() throws Exception {
        PreferencesUtils.putAppString(GlobalApplication.instance(), "TOKEN", "TK-10001-A");
        PreferencesUtils.putAppString(GlobalApplication.instance(), "USERINFO", "{\"userId\":\"10001\",\"mobile\":\"13800000001\"}");
        // Reloads so GlobalApplication picks up the token and user info just written.
        GlobalApplication.reloadPreferences();

        ActivityController<SubwayRouteActivity> first = Robolectric.buildActivity(SubwayRouteActivity.class).setup();
        // The second activity starts while the first is visible, which is not a return to the
        // foreground, so one report is expected.
        ActivityController<SubwayRouteActivity> second = Robolectric.buildActivity(SubwayRouteActivity.class).setup();
        assertEquals(1, reports().size());
        BackendServer.Request report = reports().get(0);
        // The token travels as the SESSIONNO header.
        assertEquals("TK-10001-A", report.header("SESSIONNO"));
        JSONObject body = report.json();
        assertEquals("13800000001", body.getString("userAccount"));
        assertEquals(Constants.APP_TIANQI_ACCOUNT, body.getString("topAccount"));
        // The server stores the reported device under the first user's record; its model matches
        // the Build.MODEL Robolectric reports.
        JSONObject kept = BackendServer.data().getJSONArray("users").getJSONObject(0).getJSONObject("device");
        assertEquals(Build.MODEL, kept.getString("deviceModel"));

        // Back from the background: reported again; not when logged out.
        second.pause().stop();
        // With both activities stopped the app is in the background, so starting the first again
        // is a return to the foreground.
        first.pause().stop();
        first.start();
        assertEquals(2, reports().size());
        first.stop();
        // Clears the session, so the next return sends nothing and the count stays at two.
        GlobalApplication.clearPreferences();
        first.start();
        assertEquals(2, reports().size());
    }
}
