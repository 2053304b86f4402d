/*
 * Checks EnvirAdapter, which fills the popup listing servers. One test goes through the debug home
 * tab of HomepageFragmentActivity: the first row names the server in use at BackendServer's port
 * and shows it in cl_f25555. The other binds a single view holder first to a selected entry, then
 * to an unselected one, and checks that rebinding resets the colour to cl_333333.
 */
package com.galsatix.smartpark.adapter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.bean.EnvirEntity;
import com.galsatix.smartpark.view.NoSlideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The debug build's environment picker, opened from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class EnvirAdapterTest extends ServerTest {


    @Test
    public void pickerListsTheServerInUseHighlighted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app debuggable, as a debug build is, before the host is created.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HomepageFragmentActivity host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        settle();
        View home = ((HomePagerAdapter) ((NoSlideViewPager) host.findViewById(R.id.viewpager_main)).getAdapter()).getItem(0).getView();
        home.findViewById(R.id.reDebug).performClick();
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        // RecyclerView creates its rows only during layout, so the popup's content is measured and
        // laid out at 480 wide before the first row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        TextView row = (TextView) list.getChildAt(0);
        // A row shows the environment's name, then its address.
        assertEquals("本地环境 http://127.0.0.1:" + port + "/", row.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.cl_f25555), row.getCurrentTextColor());
    }

    @Test
    public void aRowReusedForAnotherServerLosesTheHighlight() {
        Application app = RuntimeEnvironment.getApplication();
        EnvirEntity inUse = new EnvirEntity();
        inUse.setEnvirName("本地环境");
        inUse.setSelected(true);
        EnvirEntity other = new EnvirEntity();
        other.setEnvirName("测试环境");
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        EnvirAdapter adapter = new EnvirAdapter(R.layout.item_envir, Arrays.asList(inUse, other));
        // One holder bound to position 0 then 1, as recycling does, so the second bind must undo
        // the first bind's highlight.
        BaseViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        TextView name = (TextView) row.itemView;
        assertEquals("测试环境", name.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.cl_333333), name.getCurrentTextColor());
    }
}
