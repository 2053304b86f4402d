/*
 * Robolectric tests of the screen base classes. Each test builds real activities with
 * Robolectric.buildActivity(...).setup() and attaches fragments to android.R.id.content with
 * synchronous transactions. It then clicks views, sends keys, tears screens down and reads the
 * title bar and prompt dialog texts by library view ids. Host, Page, AppScreen and AppPage fill in
 * the abstract hooks of the bases and nothing more. Tests that wait on the prompts' timers first
 * sleep in real time and then run the main looper, because the timers run off the looper.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.BaseActivity;
import com.galsatix.smartpark.base.BaseFragment;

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
 * smallest subclasses of the bases, the library's and the app's copies (smartpark.base).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Holds Page fragments. Its empty initView gives the fragment activity no content of its own,
     * so each fragment added to android.R.id.content is all that shows.
     */
    public static class Host extends BaseJSJKFragmentActivity {
        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    /**
     * Its content is the app's find-car layout. A known view of that layout, tv_find_car_no, lets
     * a test check where the content lands inside the fragment's scrolling container.
     */
    public static class Page extends BaseJSJKScrollViewFragment {
        @Override
        protected void initView(Bundle savedInstanceState) {
            setCustomView(com.galsatix.qjtc.R.layout.activity_find_the_car);
            // The fragment title test expects exactly this text back from the bar's tv_title.
            setCustomTitle("商家");
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    /** The app's own copies of the bases (smartpark.base), with a back image and the more icon. */
    public static class AppScreen extends BaseActivity {
        @Override
        protected void initView(Bundle savedInstanceState) {
            // The title, the back image and the visible more icon are set here.
            // titleBarsShowAgain... checks that iv_more and iv_back are both visible once setup()
            // has run.
            setCustomTitle("停车");
            setCustomImgBack(com.galsatix.qjtc.R.drawable.ic_webview_back);
            setCustomImgDoMoreVisible(true);
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    /**
     * The app's fragment base with the plain title bar layout set as its custom bar. show() is
     * overridden to do nothing, so only the bar set here is under test.
     */
    public static class AppPage extends BaseFragment {
        @Override
        protected void initView(Bundle savedInstanceState) {
            setCustomTitleBar(com.galsatix.qjtc.R.layout.view_titlebar);
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }

        @Override
        protected void show() {
        }
    }

    /**
     * If the bar has no tv_title, findViewById yields null and the test fails with a
     * NullPointerException rather than an assertion message.
     */
    private static String title(View bar) {
        return ((TextView) bar.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Reads the text of the shared loading layout. Success, error and plain loading dialogs are
     * all checked through this one view.
     */
    private static String prompt(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_loading_progress_prompty)).getText().toString();
    }

    /** Real time for the 1.5 s timers, then the main looper for the dismissals they post. */
    private static void afterTimers() throws InterruptedException {
        // 1800 ms leaves 300 ms of margin over the 1500 ms timers, since simulated looper time
        // does not move them. idleMainLooper then runs the dismissals and starts those timers
        // posted to the main thread.
        Thread.sleep(1800);
        ShadowLooper.idleMainLooper();
    }

    private static Page open(ActivityController<Host> host) {
        Page page = new Page();
        // commitNow runs the add before returning, so page.getView() and its title bar exist for
        // the caller straight away.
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
        // tv_find_car_no sits two levels below flContent, so the custom layout is inflated into
        // flContent. The next line shows flContent itself is a direct child of a ScrollView.
        assertSame(page.flContent, page.findContentViewById(com.galsatix.qjtc.R.id.tv_find_car_no).getParent().getParent());
        assertTrue(page.flContent.getParent() instanceof ScrollView);
        bar.findViewById(R.id.iv_back).performClick();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void promptsCloseAfterOneAndAHalfSecondsAndTheirTimersStopWhenTheScreenGoes() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Exceptions thrown on the timers' own threads would not fail the test by themselves.
        // Collecting them here lets the final assertion see any that fire after their screen is
        // gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        FindTheCarActivity first = Robolectric.buildActivity(FindTheCarActivity.class).setup().get();
        Intent next = new Intent(first, FindTheCarActivity.class).putExtra("carNo", "浙A12345");
        // With an intent passed, the success prompt's timer must dismiss the dialog, start that
        // intent (extra carNo) and finish the current screen. The next three asserts check each.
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
        // The host shows an error prompt with the second activity as context, so two screens now
        // own pending timers.
        host.get().showDefaultLoadingErrorDialog(second.get(), "失败", false, next);
        Page page = open(host);
        page.showDefaultLoadingSuccessDialog("好了");
        page.showDefaultLoadingErrorDialog("失败");
        Dialog pageError = ShadowDialog.getLatestDialog();
        // Removing the fragment has to dismiss its latest prompt at once, before any timer runs.
        host.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertFalse(pageError.isShowing());
        // Both screens are destroyed well inside the 1.5 s. When the timers fire later they must
        // start no intent, finish nothing and throw nothing.
        second.pause().stop().destroy();
        host.pause().stop().destroy();
        afterTimers();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(second.get().isFinishing());
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void titleBarsShowAgainKeepTheirButtonsAndComeBackFromTheBackStack() {
        FindTheCarActivity car = Robolectric.buildActivity(FindTheCarActivity.class).setup().get();
        // Calling showTitleBar on a screen whose bar already shows must leave exactly one child in
        // the bar, not add a second one.
        car.showTitleBar();
        assertEquals(1, ((ViewGroup) car.findViewById(R.id.ll_titlebar)).getChildCount());

        AppScreen screen = Robolectric.buildActivity(AppScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_back).getVisibility());

        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        Page page = open(host);
        AppPage appPage = new AppPage();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, appPage).commitNow();
        // Both fragments are replaced by a new Page on one back-stack entry. Popping it rebuilds
        // their views, and each rebuilt bar must again be visible with one child and keep the
        // title "商家".
        host.get().getSupportFragmentManager().beginTransaction().remove(page).remove(appPage)
                .add(android.R.id.content, new Page()).addToBackStack(null).commit();
        // commit() only schedules the transaction. Running it here makes the back-stack entry
        // exist before popBackStackImmediate.
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.get().getSupportFragmentManager().popBackStackImmediate();
        for (Fragment back : new Fragment[]{page, appPage}) {
            ViewGroup bar = back.getView().findViewById(R.id.ll_titlebar);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(1, bar.getChildCount());
        }
        assertEquals("商家", title(page.getView().findViewById(R.id.ll_titlebar)));
    }

    @Test
    public void promptsShowEachCallsTextAndALoadingDialogGoesWithItsScreen() {
        ActivityController<FindTheCarActivity> car = Robolectric.buildActivity(FindTheCarActivity.class).setup();
        car.get().showDefaultLoadingSuccessDialog("已保存");
        car.get().showDefaultLoadingSuccessDialog("已删除");
        // A second prompt while one shows must carry the second call's text, here "已删除", not keep
        // "已保存".
        assertEquals("已删除", prompt(ShadowDialog.getLatestDialog()));

        // Not cancelable: back during loading closes the screen, and the dialog with it.
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        // Non-cancelable, so the back key on the dialog does not just close it. The asserts expect
        // the host to finish, and then destroy() to dismiss the dialog.
        host.get().setLoadingDialogCancelable(false);
        host.get().showDefaultLoadingDialog("正在支付");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在支付", prompt(loading));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        assertFalse(loading.isShowing());

        ActivityController<Host> other = Robolectric.buildActivity(Host.class).setup();
        Page page = open(other);
        page.showDefaultLoadingErrorDialog("失败");
        page.showDefaultLoadingErrorDialog("网络错误");
        assertEquals("网络错误", prompt(ShadowDialog.getLatestDialog()));
        page.showDefaultLoadingDialog("加载中");
        other.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Dismissing after the fragment is removed must not throw. The test has no assert for this
        // line and passes only if no exception escapes.
        page.dismissLoadingDialog();
        // Destroys the screens still open so their dialogs and timers do not outlive this test.
        car.pause().stop().destroy();
        other.pause().stop().destroy();
    }
}
