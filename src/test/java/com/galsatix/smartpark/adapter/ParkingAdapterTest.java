/*
 * Checks that ParkingAdapter and MapParkingAdapter, given through setHomeParkingList the same list
 * instance they were built with, report a count of 3. It also checks that the list keeps every
 * entry afterward.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;

import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingNewInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The park lists' adapters (home tab: ParkingAdapter; map tab: MapParkingAdapter) given the list they already hold. */
@RunWith(RobolectricTestRunner.class)
public class ParkingAdapterTest {

    private static ArrayList<ParkingNewInfo> parks(int count) {
        ArrayList<ParkingNewInfo> parks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ParkingNewInfo park = new ParkingNewInfo();
            park.setParkName("停车场" + i);
            parks.add(park);
        }
        return parks;
    }

    @Test
    public void theHomeListShowsThreeOfTheHeldListAndLeavesItWhole() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<ParkingNewInfo> home = parks(4);
        ParkingAdapter adapter = new ParkingAdapter(GlobalApplication.instance(), home, activity);
        // Passing the very list the adapter already holds is the case under test; the adapter must
        // neither clear nor trim it.
        adapter.setHomeParkingList(home);
        // Four parks give three rows, while the caller's list still has four.
        assertEquals(3, adapter.getCount());
        assertEquals(4, home.size());

        ArrayList<ParkingNewInfo> map = parks(5);
        MapParkingAdapter mapAdapter = new MapParkingAdapter(GlobalApplication.instance(), map, activity);
        mapAdapter.setHomeParkingList(map);
        assertEquals(3, mapAdapter.getCount());
        // The fifth park is still in place after the map adapter capped its count at three.
        assertEquals("停车场4", map.get(4).getParkName());
    }
}
