/*
 * Supplies a ViewPager with fragments taken from a list, so the page count and each page come
 * straight from that list. Because getItemPosition returns POSITION_NONE, a notifyDataSetChanged
 * call treats every page as changed and makes the pager ask for its items again.
 */
package com.galsatix.smartpark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<BaseJSJKFragment> fragmentsList;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    /**
     * This constructor is the one that sets the fragment list that getCount and getItem read.
     */
    public HomePagerAdapter(FragmentManager fm, List<BaseJSJKFragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
        this.fm = fm;
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter's default detaches the fragment and keeps it in the FragmentManager
        // rather than removing it.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting no fixed position makes the pager drop and rebuild pages on every data change.
        return POSITION_NONE;
    }
}
