/*
 * Checks ImagePickerActivity as a page reaches it through JsHelper. open sends the page call,
 * confirms the started intent carries the same type extra, and builds the picker from that intent.
 * A gallery pick returns the picked URI's path as data. A camera photo returns the path of the
 * EXTRA_OUTPUT URI the picker chose, since the camera result carries no intent. A cancel gives a
 * JSUtil.ERROR callback with the type and no data. A picker recreated while the camera is open
 * still answers with that photo's path.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galsatix.smartpark.helper.H5Page;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's image pick (JsHelper type 10 gallery / 11 camera): the picked file's path, or a cancel, goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    private static ImagePickerActivity open(H5Page page, String callbackId, int type) throws Exception {
        // The call carries only the type, so the JSON is written out by hand.
        page.call(callbackId, "{\"type\":" + type + "}");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type, open.getIntExtra("type", 0));
        return Robolectric.buildActivity(ImagePickerActivity.class, open).setup().get();
    }

    @Test
    public void galleryPickAndCameraPhotoGiveThePageTheImagePath() throws Exception {
        H5Page page = H5Page.open();
        ImagePickerActivity gallery = open(page, "pick", 10);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg");
        // The picked file need not exist; only its path is compared with what the page gets back.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject result = page.answerObject("pick", JSUtil.OK);
        assertEquals(10, result.getInt("type"));
        assertEquals(picked.getPath(), result.getString("data"));

        ImagePickerActivity camera = open(page, "photo", 11);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result has no data intent, so the path the page gets must come from the
        // output URI the picker set up.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        result = page.answerObject("photo", JSUtil.OK);
        assertEquals(11, result.getInt("type"));
        assertEquals(output.getPath(), result.getString("data"));
    }

    @Test
    public void aScreenRecreatedWhileTheCameraIsOpenWaitsForThatPhoto() throws Exception {
        H5Page page = H5Page.open();
        page.call("photo", "{\"type\":11}");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ImagePickerActivity> first = Robolectric.buildActivity(ImagePickerActivity.class, open).setup();
        Intent capture = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Empties the first screen's queue of started-for-result intents.
        while (shadowOf(first.get()).getNextStartedActivityForResult() != null) {
            // the page's own start of this screen
        }
        Bundle state = new Bundle();
        // State is saved after stop and before destroy, as the system does when it drops a stopped
        // screen.
        first.pause().stop().saveInstanceState(state).destroy();

        ActivityController<ImagePickerActivity> again = Robolectric.buildActivity(ImagePickerActivity.class, open)
                .create(state).start().restoreInstanceState(state).postCreate(state);
        // The restored screen starts no new capture; it waits for the photo the first screen asked
        // for.
        assertNull(shadowOf(again.get()).getNextStartedActivityForResult());
        // The result arrives before resume, the order in which the system delivers a result to a
        // recreated screen.
        shadowOf(again.get()).receiveResult(capture, Activity.RESULT_OK, null);
        again.resume();
        assertEquals(output.getPath(), page.answerObject("photo", JSUtil.OK).getString("data"));
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void aCancelAnswersThePageWithoutAPath() throws Exception {
        H5Page page = H5Page.open();
        ImagePickerActivity camera = open(page, "photo", 11);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        JSONObject result = page.answerObject("photo", JSUtil.ERROR);
        assertEquals(11, result.getInt("type"));
        assertFalse(result.has("data"));
    }
}
