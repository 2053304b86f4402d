/*
 * Binds three parking records into a ViewPager and reads the first card's elapsed-time text. It
 * then sets the same list on the adapter again and advances the main looper by 95 seconds. The
 * cards built after the refresh each show one more minute, while the view captured before the
 * refresh keeps its old text.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.bean.ParkRecord;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The home pages' in-park cards in their pager, refreshed as the old home page does (setParkRecordList). */
@RunWith(RobolectricTestRunner.class)
public class HomeParkingAdapterTest {

    /**
     * Finds the page by an Integer tag equal to its position, so it relies on the adapter tagging
     * each page view that way, then returns the time text inside it.
     */
    private static TextView time(ViewPager pager, int page) {
        return (TextView) pager.findViewWithTag(page).findViewById(R.id.tv_parking_time);
    }

    @Test
    public void aRefreshedCardCountsItsParkingTimeOnceAndTheOldCardStops() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        List<ParkRecord> records = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // A start of 10:00 and a system time of 10:30 give the 30-minute reading asserted
            // below; only the plate's last digit differs between records.
            records.add(new Gson().fromJson("{carNo:'京A1234" + i + "',parkName:'王府井百货停车场',orderAmount:'600',"
                    + "startTime:'2024-01-01 10:00:00',systemTime:'2024-01-01 10:30:00'}", ParkRecord.class));
        }
        HomeParkingAdapter adapter = new HomeParkingAdapter(activity, records);
        pager.setAdapter(adapter);
        // Idling lets the pager instantiate its pages before any of them is looked up.
        ShadowLooper.idleMainLooper();
        TextView before = time(pager, 0);
        assertEquals("已停时长：30分钟", before.getText().toString());

        adapter.setParkRecordList(records);
        ShadowLooper.idleMainLooper();
        // 95 s past 10:30 is 10:31:35, so a card that counts once per minute reads 31 minutes
        // rather than 30 or 32.
        ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS);
        assertEquals("已停时长：31分钟", time(pager, 0).getText().toString());
        assertEquals("已停时长：31分钟", time(pager, 1).getText().toString());
        // The view held from before the refresh still reads 30, so its timer no longer writes to
        // it once the list is set again.
        assertEquals("已停时长：30分钟", before.getText().toString());
    }
}
