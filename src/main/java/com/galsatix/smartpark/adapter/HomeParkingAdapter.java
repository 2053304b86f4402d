/*
 * Pages through the user's in-lot parking records, each showing the plate, lot name, fee and a
 * parking duration that refreshes every 10 seconds. instantiateItem builds and fills a page, then
 * addHandler starts a timer for pages at positions 0, 1 and 2, each with its own Handler, Runnable
 * and disTime counter. The counter adds the time elapsed since the page was built to the gap
 * between the record's system time and start time. destroyItem removes the page's timer.
 * setParkRecordList resets the counters, and together with POSITION_NONE it makes the pager
 * rebuild every page. A tap on a page passes its ParkRecord to the registered listener.
 */
package com.galsatix.smartpark.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.util.StringUtils;

import java.util.List;

/**
 * 描述：首页在场停车信息视图适配器
 */

public class HomeParkingAdapter extends PagerAdapter implements View.OnClickListener {
    private Context mContext;
    private List<ParkRecord> parkRecordList;
    private Handler mhandler;
    private Runnable mRunnable;
    public OnHomeParkingOrderClickListener mListener;
    private Handler mhandler2;
    private Runnable mRunnable2;
    private Handler mhandler3;
    private Runnable mRunnable3;
    /**
     * Milliseconds added on top of the system-minus-start gap; disTime serves page 0, disTime2
     * page 1 and disTime3 page 2.
     */
    private long disTime = 0;
    private long disTime2 = 0;
    private long disTime3 = 0;


    private int currentIndex;

    public HomeParkingAdapter(Context context, List<ParkRecord> parkRecordList) {
        this.mContext = context;
        this.parkRecordList = parkRecordList;
    }

    /**
     * The counters go back to 0 because the new records carry a fresh system time to count from.
     */
    public void setParkRecordList(List<ParkRecord> parkRecordList) {
        this.parkRecordList = parkRecordList;
        disTime = 0;
        disTime2 = 0;
        disTime3 = 0;
        notifyDataSetChanged();
    }

    public void updateCurrentIndex(int currIndex) {
        currentIndex = currIndex;
    }

    @Override
    public int getCount() {
        return parkRecordList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild each page, which restarts
        // its timer.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("JS_PARKING_APP", "instantiateItem is run");
        View views = View.inflate(mContext, R.layout.adapter_home_parking, null);
        views.setTag(position);
        container.addView(views);
        RelativeLayout layout_main = (RelativeLayout) views.findViewById(R.id.layout_main);
        TextView tv_car_berth_no = (TextView) views.findViewById(R.id.tv_car_berth_no);
        TextView tv_car_parking_name = (TextView) views.findViewById(R.id.tv_car_parking_name);
        TextView tv_car_parking_price = (TextView) views.findViewById(R.id.tv_car_parking_price);
        TextView tv_parking_time = (TextView) views.findViewById(R.id.tv_parking_time);
        TextView tv_price_logo = (TextView) views.findViewById(R.id.tv_price_logo);

        ParkRecord parkRecord = parkRecordList.get(position);
        // The first draw uses 0 extra time; the timer's first run, posted at once, redraws the
        // same value.
        showParkingInfo(tv_parking_time, parkRecord, 0);
        addHandler(position, tv_parking_time);
        // The HTML entity renders as the yen sign.
        tv_price_logo.setText(Html.fromHtml("&yen"));

        // The record rides on the layout's tag so onClick can recover it without knowing the
        // position.
        layout_main.setTag(parkRecord);
        tv_car_berth_no.setText(parkRecord.getCarNo());
        tv_car_parking_name.setText(parkRecord.getParkName());
        tv_car_parking_price.setText(StringUtils.convertPennyToYuan(parkRecord.getOrderAmount()));
        layout_main.setOnClickListener(this);
        return views;
    }

    private void showParkingInfo(TextView tv_parking_time, ParkRecord parkRecord, long disTime) {
        // Without both times no duration can be computed, so the start time is shown as it stands.
        if (StringUtils.isEmpty(parkRecord.getSystemTime()) || StringUtils.isEmpty(parkRecord.getStartTime())) {
            tv_parking_time.setText("入场时间：" + parkRecord.getStartTime());
        } else {
            // The gap plus disTime is divided by 1000 and by 60; a gap of 1800000 with disTime
            // 20000 gives 1820000 / 60000 = 30, as integer division drops the extra 20 seconds.
            String currentTime = TimeUtils.changeMinuts2SpecFormat(String.valueOf((TimeUtils.incomeTime(parkRecord.getSystemTime()) - TimeUtils.incomeTime(parkRecord.getStartTime()) + disTime) / 1000 / 60)); //计算出当前车辆在场时长
            tv_parking_time.setText("已停时长：" + currentTime);
        }
    }

    /**
     * Only the first three positions get a timer; pages after them show the duration computed at
     * build time.
     */
    private void addHandler(int position, final TextView tv_parking_time) {
        if (position == 0) {
            mhandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The size is checked at each tick because the list may have been replaced by
                    // a shorter one since the timer started.
                    if (parkRecordList.size() > 0) {
                        ParkRecord parkRecord = parkRecordList.get(0);
                        showParkingInfo(tv_parking_time, parkRecord, disTime);
                    }
                    // Each run reposts itself 10 seconds later and adds the same 10000 ms, so it
                    // loops until destroyItem removes it.
                    disTime += 10000;
                    mhandler.postDelayed(this, 10000);
                }
            };
            // destroyItem removes this runnable when the page goes, so a rebuilt page has one.
            mhandler.post(mRunnable);
        } else if (position == 1) {
            mhandler2 = new Handler();
            mRunnable2 = new Runnable() {
                @Override
                public void run() {
                    if (parkRecordList.size() > 1) {
                        ParkRecord parkRecord = parkRecordList.get(1);
                        showParkingInfo(tv_parking_time, parkRecord, disTime2);
                    }
                    disTime2 += 10000;
                    mhandler2.postDelayed(this, 10000);
                }
            };
            mhandler2.post(mRunnable2);

        } else if (position == 2) {
            mhandler3 = new Handler();
            mRunnable3 = new Runnable() {
                @Override
                public void run() {
                    if (parkRecordList.size() > 2) {
                        ParkRecord parkRecord = parkRecordList.get(2);
                        showParkingInfo(tv_parking_time, parkRecord, disTime3);
                    }
                    disTime3 += 10000;
                    mhandler3.postDelayed(this, 10000);
                }
            };
            mhandler3.post(mRunnable3);
        }
    }

    /**
     * The view is removed and the page's timer stops; a rebuilt page starts its own.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only positions 0 to 2 have a timer to stop, which matches the positions addHandler
        // handles.
        if (position == 0) {
            mhandler.removeCallbacks(mRunnable);
        } else if (position == 1) {
            mhandler2.removeCallbacks(mRunnable2);
        } else if (position == 2) {
            mhandler3.removeCallbacks(mRunnable3);
        }
    }

    @Override
    public void onClick(View v) {
        // layout_main is the only view that registers this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.layout_main:
                ParkRecord parkRecord = (ParkRecord) v.getTag();
                if (mListener != null) {
                    mListener.onHomeParkingOrderClciked(parkRecord);
                }
                break;
        }
    }

    public interface OnHomeParkingOrderClickListener {
        void onHomeParkingOrderClciked(ParkRecord parkRecord);
    }

    public void setHomeParkingOrderClickListener(OnHomeParkingOrderClickListener l) {
        this.mListener = l;
    }
}
