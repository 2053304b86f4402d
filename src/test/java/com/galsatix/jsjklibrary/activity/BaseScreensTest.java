package com.galsatix.jsjklibrary.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base screens: title bar and back on the app's find-car screen; the fragment title bar,
 * scrolling content and the success / error prompts (which no app screen uses yet) on the
 * smallest subclasses of the bases.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    public static class Host extends BaseJSJKFragmentActivity {
        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    public static class Page extends BaseJSJKScrollViewFragment {
        @Override
        protected void initView(Bundle savedInstanceState) {
            setCustomView(com.galsatix.qjtc.R.layout.activity_find_the_car);
            setCustomTitle("商家");
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    private static String title(View bar) {
        return ((TextView) bar.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String prompt(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_loading_progress_prompty)).getText().toString();
    }

    /** Real time for the 1.5 s timers, then the main looper for the dismissals they post. */
    private static void afterTimers() throws InterruptedException {
        Thread.sleep(1800);
        ShadowLooper.idleMainLooper();
    }

    private static Page open(ActivityController<Host> host) {
        Page page = new Page();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void activityShowsItsTitleAndBackClosesIt() {
        FindTheCarActivity car = Robolectric.buildActivity(FindTheCarActivity.class).setup().get();
        View bar = car.findViewById(R.id.ll_titlebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("寻车", title(bar));
        bar.findViewById(R.id.iv_back).performClick();
        assertTrue(car.isFinishing());
    }

    @Test
    public void fragmentTitleBarSitsAboveItsScrollingContentAndBackClosesTheHost() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        Page page = open(host);
        View bar = page.getView().findViewById(R.id.ll_titlebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("商家", title(bar));
        assertSame(page.flContent, page.findContentViewById(com.galsatix.qjtc.R.id.tv_find_car_no).getParent().getParent());
        assertTrue(page.flContent.getParent() instanceof ScrollView);
        bar.findViewById(R.id.iv_back).performClick();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void promptsCloseAfterOneAndAHalfSecondsAndTheirTimersStopWhenTheScreenGoes() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        FindTheCarActivity first = Robolectric.buildActivity(FindTheCarActivity.class).setup().get();
        Intent next = new Intent(first, FindTheCarActivity.class).putExtra("carNo", "浙A12345");
        first.showDefaultLoadingSuccessDialog(first, "已保存", false, next);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("已保存", prompt(success));
        afterTimers();
        assertFalse(success.isShowing());
        assertEquals("浙A12345", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("carNo"));
        assertTrue(first.isFinishing());

        // The activity, the fragment activity and the fragment go within the 1.5 s.
        ActivityController<FindTheCarActivity> second = Robolectric.buildActivity(FindTheCarActivity.class).setup();
        second.get().showDefaultLoadingErrorDialog(second.get(), "失败", false, next);
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        host.get().showDefaultLoadingErrorDialog(second.get(), "失败", false, next);
        Page page = open(host);
        page.showDefaultLoadingSuccessDialog("好了");
        page.showDefaultLoadingErrorDialog("失败");
        Dialog pageError = ShadowDialog.getLatestDialog();
        host.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertFalse(pageError.isShowing());
        second.pause().stop().destroy();
        host.pause().stop().destroy();
        afterTimers();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(second.get().isFinishing());
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }
}
