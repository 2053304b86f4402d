package com.galsatix.smartpark.adapter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.view.NoSlideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HomepageFragmentActivity host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        settle();
        View home = ((HomePagerAdapter) ((NoSlideViewPager) host.findViewById(R.id.viewpager_main)).getAdapter()).getItem(0).getView();
        home.findViewById(R.id.reDebug).performClick();
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("本地环境 http://127.0.0.1:" + port + "/", row.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.cl_f25555), row.getCurrentTextColor());
    }
}
