/*
 * Robolectric tests that open the tab host, switch to the car-service tab and drive its two-item
 * service grid. The first item sends a logged-out user to the login web page and a logged-in user
 * to the violations page. The second item opens a call dialog: with no stored number the positive
 * button only toasts; with a number it requests CALL_PHONE, and it dials only after a granted
 * result. Setup builds the host, clicks the tab, idles the looper and drains the intents started
 * so far, so each test's getNextStartedActivity calls see only what that test caused.
 */
package com.galsatix.smartpark.activity.carservice;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.SPManageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import backend.ServerTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The car-service tab in the tab host: its grid, the login rule, and move-car through the call dialog to the dialler. */
@RunWith(RobolectricTestRunner.class)
public class CarServicepageFragmentTest extends ServerTest {

    /**
     * The application whose shadow records every started activity and granted permission; all
     * assertions on launched pages read it through shadowOf(app).
     */
    private final GlobalApplication app = GlobalApplication.instance();
    private ActivityController<HomepageFragmentActivity> controller;
    private HomepageFragmentActivity host;
    private GridView grid;

    @Before
    public void openCarServiceTab() {
        // setup() takes the host through create, start and resume, so its views exist before the
        // tab is clicked.
        controller = Robolectric.buildActivity(HomepageFragmentActivity.class).setup();
        host = controller.get();
        host.findViewById(R.id.rlayout_car_service).performClick();
        // Runs the work the tab click posted to the main looper, so the grid is filled before it
        // is looked up in the next line.
        ShadowLooper.idleMainLooper();
        grid = host.findViewById(R.id.grid_main_item);
        // The loop does its work in the condition: each call pops one queued intent until none is
        // left, and the body stays empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the host's own permission requests
        }
    }

    @After
    public void closeHost() {
        // Takes the host through pause, stop and destroy after every test, so no host outlives its
        // test.
        controller.pause().stop().destroy();
    }

    private void tap(int position) {
        // Position indexes the grid's current child views, so it is valid only for 0 and 1 here;
        // the click goes to each cell's rl_service_item view, not to the cell itself.
        grid.getChildAt(position).findViewById(R.id.rl_service_item).performClick();
    }

    @Test
    public void gridShowsViolationsAndMoveCarViolationsNeedLogin() {
        // Exactly two cells: 0 is the violations item and 1 is move-car, which is the order tap(0)
        // and tap(1) rely on.
        assertEquals(2, grid.getChildCount());
        assertEquals("查违章", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_service_item_name)).getText().toString());
        assertEquals("挪车", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_service_item_name)).getText().toString());

        // Logged out, the violations item opens WebViewActivity on the login URL instead of its
        // own page.
        tap(0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, page.getStringExtra("WEBVIEW_URL_INTENT"));

        // A token and a user JSON with a userId are written as the logged-in state, and
        // reloadPreferences follows so the application re-reads them before the second tap.
        PreferencesUtils.putAppString(app, "TOKEN", "TK-10001-A");
        PreferencesUtils.putAppString(app, "USERINFO", "{\"userId\":\"10001\"}");
        GlobalApplication.reloadPreferences();
        tap(0);
        assertEquals(Constants.CAR_SERVICE_PECCANCY, shadowOf(app).getNextStartedActivity().getStringExtra("WEBVIEW_URL_INTENT"));
    }

    @Test
    public void moveCarDialsTheNumberSavedLaterOnceCallPermissionIsGranted() {
        // First round: no move-car number is stored, so confirming the dialog only shows the
        // toast.
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("抱歉,暂无挪车电话信息", ShadowToast.getTextOfLatestToast());

        // The number goes under CUSTOM_TEL, the key the dialog's message text comes from, as the
        // next assertions show.
        SPManageUtils.getInstance(app).putSPString(Constants.CUSTOM_TEL, "0571-87654321");
        tap(1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("0571-87654321", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        // Confirming without CALL_PHONE leads to a permission request with request code 0 and only
        // that permission, not to a call.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);

        // A denied result for code 0 starts nothing at all.
        host.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        // The shadow application is granted CALL_PHONE before the granted result is delivered, so
        // the permission state and the result agree when the handler runs.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        host.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call goes out as ACTION_CALL with a tel: URI made of the stored number as it was
        // written.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87654321", call.getDataString());
    }
}
