/*
 * A ViewPager adapter that shows one page per current parking order, with a live timer line and
 * buttons to pay, find the car and lock or unlock it. The first page built calls initTimerUpTask,
 * which labels each order with a parkingType and starts one TimerUpTask per order on a shared
 * Timer. instantiateItem writes the starting text through showParkingInfo, then hands the page's
 * TextViews to the matching task, which rewrites them every second. Overtime orders are recorded
 * once per order in the LitePal OrderOverInfo table. Lock and payment requests go through
 * HttpUtils and end in a host refresh or an H5 WebViewActivity.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.OrderOverInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.enums.ParkingOrderType;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSGoodCommonDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 在停车辆滚动加载
 */

public class InParkingAdapter extends PagerAdapter {

    /**
     * Application object, used to inflate pages, load drawables, read the token and client id, and
     * start activities with FLAG_ACTIVITY_NEW_TASK.
     */
    private GlobalApplication mContext;

    /**
     * Held by reference, not copied: page count, positions and timer indexes all follow this list.
     * After a change, the caller should call notifyDataSetChanged.
     */
    private List<ParkingStatusInfo> parkingStatusInfoList;

    /**
     * Host activity, used for dialogs, for posting work to the UI thread and for the destroyed
     * check that stops the timer.
     */
    private Activity activity;

    /**
     * Set through refreshDataSetOnclick. It may stay null, and then a successful lock change
     * updates nothing.
     */
    private RefreshDataInterface refreshDataInterface;

    /**
     * One task per list item, in list order. It is indexed by page position, so its size must
     * match parkingStatusInfoList while pages exist.
     */
    private final ArrayList<TimerUpTask> timerUpList;

    /**
     * Starting offsets in seconds, one per timed item. Only initTimerUpTask fills it and only
     * destroyItem clears it.
     */
    private final ArrayList<Long> timeList;

    /**
     * A new Timer is made by each initTimerUpTask run and cancelled in destroyItem or by a task
     * once the activity is destroyed.
     */
    private Timer timer;

    public InParkingAdapter(List<ParkingStatusInfo> parkingStatusInfoList, GlobalApplication mContext, Activity activity) {
        this.parkingStatusInfoList = parkingStatusInfoList;
        this.mContext = mContext;
        this.activity = activity;
        timerUpList = new ArrayList<>();
        timeList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // ViewPager asks for one page per order in the shared list.
        return parkingStatusInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with the application context and no parent; the view is attached to the
        // container at the end of this method.
        View view = View.inflate(mContext, R.layout.item_in_parking, null);
        RelativeLayout rlayout_parking_all = (RelativeLayout) view.findViewById(R.id.rlayout_parking_all);
        TextView tv_car_berth_no = (TextView) view.findViewById(R.id.tv_car_berth_no);
        final TextView tv_parking_time = (TextView) view.findViewById(R.id.tv_parking_time);
        final TextView tv_parking_pay_status = (TextView) view.findViewById(R.id.tv_parking_pay_status);
        TextView tv_car_parking_name = (TextView) view.findViewById(R.id.tv_car_parking_name);
        final TextView tv_car_parking_price = (TextView) view.findViewById(R.id.tv_car_parking_price);
        ImageView iv_parking_ishold = (ImageView) view.findViewById(R.id.iv_parking_ishold);
        TextView tv_finding_car = (TextView) view.findViewById(R.id.tv_finding_car);
        final ImageView iv_lock_car = (ImageView) view.findViewById(R.id.iv_lock_car);
        final ParkingStatusInfo itemParking = parkingStatusInfoList.get(position);

        // ifWithhold == 1 shows the withhold badge. The same flag below changes the pay button
        // wording for indoor orders.
        if (itemParking.getIfWithhold() == 1) {
            iv_parking_ishold.setVisibility(View.VISIBLE);
        } else {
            iv_parking_ishold.setVisibility(View.GONE);
        }

        if (itemParking.getOrderType() == ParkingOrderType.INDDOR_PARKING) {
            //金额显示
            if (itemParking.getCurrentamt() > 0) {
                if (itemParking.getIfWithhold() == 1) {
                    tv_parking_pay_status.setText("手动缴费");
                } else {
                    tv_parking_pay_status.setText("去缴费");
                }
                tv_car_parking_price.setText("￥" + String.format("%.2f", itemParking.getCurrentamt() / 100.0));
            } else {
                if (!StringUtils.isEmpty(itemParking.getAmtmsg())) {
                    tv_car_parking_price.setText(itemParking.getAmtmsg());
                } else {
                    tv_car_parking_price.setText("");
                }
                tv_parking_pay_status.setText("");
            }

            // When isAuth is "0", the plate is masked as its first character, "****" and its last
            // two characters: a 7-character plate keeps characters 1, 6 and 7. The lot name is
            // replaced by a fixed label.
            if (StringUtils.isEquals(itemParking.getIsAuth(), "0") && !StringUtils.isEmpty(itemParking.getCarNo())) {
                String carNo = itemParking.getCarNo();
                tv_car_berth_no.setText(carNo.substring(0, 1) + "****" + carNo.substring(carNo.length() - 2, carNo.length()));
                tv_car_parking_name.setText("示例停车场");
            } else {
                tv_car_parking_name.setText(itemParking.getParkName());
                tv_car_berth_no.setText(itemParking.getCarNo());
            }

        } else {
            // Orders that are not indoor show the berth id instead of the plate.
            tv_car_parking_name.setText(itemParking.getParkName());
            tv_car_berth_no.setText(itemParking.getCarseatId());
        }
        if (StringUtils.isEquals(itemParking.getIsSupportFindCar(), "1")) {
            tv_finding_car.setVisibility(View.VISIBLE);
        } else {
            tv_finding_car.setVisibility(View.GONE);
        }
        // iflockcar "0" hides the icon. "1" shows the lock icon, and "2" shows the locked icon.
        // Any other value shows the icon with its layout default, and taps then do nothing in
        // lockCarOptions.
        if (StringUtils.isEquals(itemParking.getIflockcar(), "0")) {
            iv_lock_car.setVisibility(View.GONE);
        } else {
            iv_lock_car.setVisibility(View.VISIBLE);
            if (StringUtils.isEquals(itemParking.getIflockcar(), "1")) {
                iv_lock_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_main_parking_lock));
            } else if (StringUtils.isEquals(itemParking.getIflockcar(), "2")) {
                iv_lock_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_main_parking_locked));
            }
        }
        // Timers for every item are built on the first page created (again once every page has
        // gone), in list order.
        // timerUpList.get(position) relies on that order matching the page position.
        if (timerUpList.size() <= 0) {
            initTimerUpTask();
        }
        // Writes the timer line now, because the task's first tick may have run before this page's
        // views were bound and skipped the text.
        showParkingInfo(tv_parking_time, parkingStatusInfoList.get(position));
        // From here on, this page's task rewrites these three views every second. A rebuilt page
        // rebinds its task to the new views.
        timerUpList.get(position).setTimerShow(tv_parking_time, tv_car_parking_price, tv_parking_pay_status);
        iv_lock_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockCarOptions(itemParking, iv_lock_car);
            }
        });
        tv_finding_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindingCarActivity(itemParking);
            }
        });
        tv_parking_pay_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startParkingPayActivity(itemParking);
            }
        });
        // Tapping the card opens payment for orders with isAuth "0" and the detail page for all
        // others.
        rlayout_parking_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEquals(itemParking.getIsAuth(), "0")) {
                    startParkingPayActivity(itemParking);
                } else {
                    startParkingDetailActivity(itemParking);
                }
            }
        });
        // The page must be added here. ViewPager only keeps the returned key, and isViewFromObject
        // matches on it.
        container.addView(view);
        return view;
    }

    /**
     * Builds one TimerUpTask per parking item on a single shared Timer, each firing every 1000 ms
     * from now. It also writes the parkingType used by showParkingInfo, so it must run before any
     * timer text is refreshed. The Timer stops when the last page goes or the activity is destroyed.
     */
    private void initTimerUpTask() {
        timer = new Timer();
        for (int i = 0; i < parkingStatusInfoList.size(); i++) {
            // getOutValidTime equal to the text "null" means the order has no leave deadline. Such
            // an order counts up from intervalTimeStamp seconds: 125 starts the task at 125000 ms,
            // which is 2 minutes 5 seconds.
            if (StringUtils.isEquals(parkingStatusInfoList.get(i).getOutValidTime(), "null")) {
                //停车计时
                long intervalTimeStamp = parkingStatusInfoList.get(i).getIntervalTimeStamp();
                parkingStatusInfoList.get(i).setParkingType(0);
                timeList.add(intervalTimeStamp);
                TimerUpTask timerTask = new TimerUpTask(intervalTimeStamp * 1000, 0);
                timer.schedule(timerTask, 0, 1000);
                timerUpList.add(timerTask);
            } else {
                try {
                    // overSeconds is the current time minus the leave deadline, in seconds. A negative
                    // value means the deadline is still ahead, and zero or more means it has passed.
                    long overSeconds = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfoList.get(i).getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                            TimeUtils.stringFormatToDate(parkingStatusInfoList.get(i).getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT));
                    // Indoor orders use types 1 (leave countdown) and 2 (overtime). All other
                    // order types use 3 (parking countdown) and 4 (overtime). showParkingInfo and
                    // TimerUpTask both switch on these numbers.
                    if (StringUtils.isEquals(parkingStatusInfoList.get(i).getOrderType().name(), "INDDOR_PARKING")) {
                        if (overSeconds < 0) {
                            // 离场倒计时
                            parkingStatusInfoList.get(i).setParkingType(1);
                            timeList.add(overSeconds);
                            // Countdowns store a positive remaining time. With overSeconds = -600 the
                            // task starts at 600000 ms and shows 00:10:00.
                            TimerUpTask timerTask = new TimerUpTask(overSeconds * 1000 * (-1), 1);
                            timer.schedule(timerTask, 0, 1000);
                            timerUpList.add(timerTask);
                        } else {
                            // 超时计时
                            parkingStatusInfoList.get(i).setParkingType(2);
                            timeList.add(overSeconds);
                            // Overtime counts up from the time already past: overSeconds = 30
                            // starts at 30000 ms and rises by 1000 each tick.
                            TimerUpTask timerTask = new TimerUpTask(overSeconds * 1000, 2);
                            timer.schedule(timerTask, 0, 1000);
                            timerUpList.add(timerTask);
                        }
                    } else {
                        if (overSeconds < 0) {
                            // 停车倒计时
                            parkingStatusInfoList.get(i).setParkingType(3);
                            timeList.add(overSeconds);
                            TimerUpTask timerTask = new TimerUpTask(overSeconds * 1000 * (-1), 3);
                            timer.schedule(timerTask, 0, 1000);
                            timerUpList.add(timerTask);
                        } else {
                            // 超时计时
                            parkingStatusInfoList.get(i).setParkingType(4);
                            timeList.add(overSeconds);
                            TimerUpTask timerTask = new TimerUpTask(overSeconds * 1000, 4);
                            timer.schedule(timerTask, 0, 1000);
                            timerUpList.add(timerTask);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A timer that never runs keeps timerUpList in step with the pages.
                    timerUpList.add(new TimerUpTask(0, -1));
                }
            }

        }
    }

    /**
     * ParkType 停车状态 "0:停车计时，1:离场倒计时，2:超时时间，3:停车倒计时，4:超时时间,
     */
    private void showParkingInfo(TextView tv_parking_time, ParkingStatusInfo parkingStatusInfo) {
        try {
            // Logs each time the text is written.
            L.e("tag", "倒计时显示时间:" + System.currentTimeMillis());

            // The parkingType was written by initTimerUpTask. Types 1 to 4 recompute their value
            // from the server's currentTime and outValidTime rather than from the running task. An
            // unreadable date string throws here and leaves the text unchanged.
            switch (parkingStatusInfo.getParkingType()) {
                case 0:
                    tv_parking_time.setText("停车计时:" + getDateSub(parkingStatusInfo.getIntervalTimeStamp() * 1000));
                    tv_parking_time.setTextColor(Color.parseColor("#333333"));
                    break;
                case 1:
                    long timeStamp = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                            TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT));
                    // The difference is negative before the deadline, so it is negated to show the
                    // time left.
                    tv_parking_time.setText("离场倒计时:" + getDateSub(timeStamp * 1000 * (-1)));
                    tv_parking_time.setTextColor(Color.parseColor("#FA7138"));
                    break;
                case 2:
                    long timeOut = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                            TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT));
                    tv_parking_time.setText("超时计时:" + getDateSub(timeOut * 1000));
                    tv_parking_time.setTextColor(Color.parseColor("#FA7138"));
                    // Overtime is checked each time an overtime page is built, not on every timer
                    // tick, so the alert event comes at most once per page creation.
                    judgeIsOverTime(parkingStatusInfo);
                    break;
                case 3:
                    long timeStamp30 = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                            TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT));
                    tv_parking_time.setText("停车倒计时:" + getDateSub(timeStamp30 * 1000 * (-1)));
                    tv_parking_time.setTextColor(Color.parseColor("#333333"));
                    break;
                case 4:
                    long timeOut2 = TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                            TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT));
                    tv_parking_time.setText("超时计时:" + getDateSub(timeOut2 * 1000));
                    tv_parking_time.setTextColor(Color.parseColor("#FA7138"));
                    judgeIsOverTime(parkingStatusInfo);
                    break;
            }

        } catch (Exception e) {
            // Any parse failure is printed and leaves tv_parking_time with its layout text until
            // the task's next tick.
            e.printStackTrace();
        }

    }

    /**
     * 超时订单只提醒一次，并清理已不在停车列表中的记录
     */
    private void judgeIsOverTime(ParkingStatusInfo parkingStatusInfo) {
        // Rows are kept per login token, so each user has their own record of which orders have
        // already raised the overtime alert.
        ArrayList<OrderOverInfo> orderOverInfos = new ArrayList<>();
        orderOverInfos.addAll(DataSupport.where("token = ?", mContext.getToken()).find(OrderOverInfo.class));
        if (orderOverInfos.size() > 0) {
            // First pass: rows for orders that are no longer in the parking list are deleted from
            // the table. They stay in the local orderOverInfos list, so the second pass still sees
            // them.
            for (int i = 0; i < orderOverInfos.size(); i++) {
                boolean ifDelete = true;
                for (int j = 0; j < parkingStatusInfoList.size(); j++) {
                    if (StringUtils.isEquals(parkingStatusInfoList.get(j).getOrderId(), orderOverInfos.get(i).getOrderId())) {
                        ifDelete = false;
                    }
                }
                if (ifDelete) {
                    DataSupport.deleteAll(OrderOverInfo.class, "orderId = ?", orderOverInfos.get(i).getOrderId());
                }
            }
        }

        // Second pass: only an order with no stored row posts ParkingOverTimeEvent and saves a
        // row. With stored rows A and B and a list of B and C, checking C deletes A, posts once
        // and saves C. Later checks of C post nothing.
        if (orderOverInfos.size() > 0) {
            boolean isHave = false;
            for (int i = 0; i < orderOverInfos.size(); i++) {
                String orderId = orderOverInfos.get(i).getOrderId();
                if (StringUtils.isEquals(parkingStatusInfo.getOrderId(), orderId)) {
                    isHave = true;
                }
            }
            if (!isHave) {
                EventBus.getDefault().post(new ParkingOverTimeEvent());
                OrderOverInfo overInfo = new OrderOverInfo();
                overInfo.setToken(mContext.getToken());
                overInfo.setOrderId(parkingStatusInfo.getOrderId());
                overInfo.setIsShowAlert(true);
                overInfo.save();
            }
        } else {
            // An empty table also means this order was never alerted, so the event is posted and
            // the row saved in the same way.
            EventBus.getDefault().post(new ParkingOverTimeEvent());
            OrderOverInfo overInfo = new OrderOverInfo();
            overInfo.setToken(mContext.getToken());
            overInfo.setOrderId(parkingStatusInfo.getOrderId());
            overInfo.setIsShowAlert(true);
            overInfo.save();
        }

    }

    private void lockCarOptions(final ParkingStatusInfo itemParking, final ImageView iv_lock_car) {
        // Lock state "1" asks to lock and sends "1". State "2" asks to unlock and sends "0". Any
        // other state shows no dialog.
        if (StringUtils.isEquals(itemParking.getIflockcar(), "1")) {
            JSGoodCommonDialog.Builder builder = new JSGoodCommonDialog.Builder(activity);
            builder.setTitle("确定锁车？")
                    .setCancelable(false)
                    .setMessage("锁车后，您的车可能暂时无法离开停车场。需要重新解锁后，才可以离开。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tolockCar("1", itemParking);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (StringUtils.isEquals(itemParking.getIflockcar(), "2")) {
            JSGoodCommonDialog.Builder builder = new JSGoodCommonDialog.Builder(activity);
            builder.setTitle("确定解锁？")
                    .setCancelable(false)
                    .setMessage("解锁后，您的车可以自由离开停车场。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tolockCar("0", itemParking);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Posts the lock change to QUERY_LOCK_CAR with the token both in the body and in the SESSIONNO
     * header. The page is not changed locally; it is only refreshed when the server answers code
     * "200".
     */
    private void tolockCar(String lockCarStatus, ParkingStatusInfo itemParking) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", "jstc.v3.0.0");
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("orderId", itemParking.getOrderId());
            jsonObject.put("carNo", itemParking.getCarNo());
            jsonObject.put("lockCarStatus", lockCarStatus);
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headers, Constants.QUERY_LOCK_CAR, jsonObject.toString(), new CommonHttpCallback(activity) {

                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The base CommonHttpCallback handling runs before the body is read here.
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        // The body is read on the network thread, and only the parsed result is
                        // handled on the UI thread, where refreshDataInterface and the views live.
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        String code = jsonObject.getString("code");
                                        // Only code "200" triggers the host refresh. Any other
                                        // code, or a body that cannot be parsed, is ignored apart
                                        // from a printed stack trace.
                                        if (StringUtils.isEquals(code, "200")) {
                                            if (refreshDataInterface != null) {
                                                refreshDataInterface.refreshData();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-2xx HTTP status is thrown back out of onResponse and is not shown
                        // to the user.
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFindingCarActivity(ParkingStatusInfo itemParking) {
        Intent intent = new Intent(mContext, FindTheCarActivity.class);
        // The intent is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("carNo", itemParking.getCarNo());
        mContext.startActivity(intent);

    }

    /**
     * 跳转停车场H5缴费页面
     */
    private void startParkingPayActivity(final ParkingStatusInfo itemParking) {
        // payreqtype "11" is used when there is no leave deadline or the server time has not
        // passed it. "12" is used once currentTime is after outValidTime: a difference of 10
        // seconds gives "12", and 0 or less gives "11".
        String payReqType = "";
        try {
            if (StringUtils.isEmpty(itemParking.getOutValidTime()) || StringUtils.isEquals(itemParking.getOutValidTime(), "null")) {
                payReqType = "11";
            } else {
                if (TimeUtils.subtractDateForSecond(TimeUtils.stringFormatToDate(itemParking.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT),
                        TimeUtils.stringFormatToDate(itemParking.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT)) > 0) {
                    payReqType = "12";
                } else {
                    payReqType = "11";
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", "jstc.v3.0.0");
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("orderId", itemParking.getOrderId());
            jsonObject.put("payreqtype", payReqType);
            jsonObject.put("carSeatNo", itemParking.getCarNo());
            jsonObject.put("parktime", itemParking.getParkTime());
            // amt is sent as the raw stored amount, the same cent value that instantiateItem
            // divides by 100 for display.
            jsonObject.put("amt", itemParking.getCurrentamt());
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("SESSIONNO", mContext.getToken());
            // A voucher is requested first. The H5 pay page needs its parkpayssn together with the
            // orderId.
            HttpUtils.sendHttpRequest(headers, Constants.QUERY_PARKING_VOUCHER, jsonObject.toString(), new CommonHttpCallback(activity) {

                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        // A response without "data" or "parkpayssn" throws inside
                                        // this try, so no page opens and the error is only
                                        // printed.
                                        String data = jsonObject.getString("data");
                                        if (!StringUtils.isEmpty(data)) {
                                            JSONObject dataObj = new JSONObject(data);
                                            String parkpayssn = dataObj.getString("parkpayssn");
                                            JSONObject payParam = new JSONObject();
                                            payParam.put("orderId", itemParking.getOrderId());
                                            payParam.put("parkpayssn", parkpayssn);
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, WebViewActivity.class);
                                            // WebViewActivity gets the page path, a JSON parameter
                                            // string and two flags: the page is an internal H5
                                            // page and it has a native title bar.
                                            intent.putExtra("WEBVIEW_URL_INTENT", Constants.PARK_SMARTPAY_PAY_WAY);
                                            intent.putExtra("WEBVIEW_PARAM_INTENT", payParam.toString());
                                            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转停车详情H5页面
     */
    private void startParkingDetailActivity(ParkingStatusInfo itemParking) {
        JSONObject jsonObject;
        String path;
        try {
            // Indoor orders open the lot stop page and all others open the road stop page. The
            // page receives only the orderId.
            if (StringUtils.isEquals(itemParking.getOrderType().name(), "INDDOR_PARKING")) {
                path = Constants.PARK_PARK_STOP;
            } else {
                path = Constants.PARK_ROAD_STOP;
            }

            jsonObject = new JSONObject();
            jsonObject.put("orderId", itemParking.getOrderId());
            Intent intent = new Intent();
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", path);
            intent.putExtra("WEBVIEW_PARAM_INTENT", jsonObject.toString());
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is started from the host activity here, unlike the pay and find-car
            // pages, which start from the application context.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Splits milliseconds into days, hours, minutes and seconds. From one day up, it shows days,
     * hours and minutes and drops the seconds: 90061000 ms shows 1天1小时1分. Below one day, it shows
     * hour:minute:second, each part formatted by StringUtils.dataLong: 3725000 ms gives 1, 2 and
     * 5.
     */
    private String getDateSub(long timeStamp) {
        long day = timeStamp / (24 * 60 * 60 * 1000);
        long hour = (timeStamp % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minute = (timeStamp % (60 * 60 * 1000)) / (60 * 1000);
        long second = (timeStamp % (60 * 1000)) / 1000;
        if (day > 0) {
            return day + "天" + hour + "小时" + minute + "分";
        } else {
            return StringUtils.dataLong(hour) + ":" + StringUtils.dataLong(minute) + ":" + StringUtils.dataLong(second);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // No page left (the adapter replaced, or every page rebuilt for new data): the timers stop,
        // and the next page built starts them anew from the list.
        if (container.getChildCount() == 0) {
            timer.cancel();
            timerUpList.clear();
            timeList.clear();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged.
        // Once the last page is removed, destroyItem stops the timers, and the rebuild starts new
        // ones from the updated list.
        return POSITION_NONE;
    }

    /**
     * Implemented by the host to reload the parking list after a lock or unlock succeeds.
     */
    public interface RefreshDataInterface {
        public void refreshData();

    }

    public void refreshDataSetOnclick(RefreshDataInterface refreshDataInterface) {
        this.refreshDataInterface = refreshDataInterface;
    }

    /**
     * One ticking counter per order. It runs on the Timer thread and does all view work on the UI
     * thread. millisInfuture goes up by 1000 ms per tick for types 0, 2 and 4, and down by 1000 ms
     * for the countdown types 1 and 3.
     */
    class TimerUpTask extends TimerTask {
        private long millisInfuture;
        private int parkingType;
        private TextView parkingTime;
        private TextView tvCarParkingPrice;
        private TextView tvParkingPayStatus;

        /**
         * millisInfuture is always a whole number of seconds in milliseconds, so countdowns land
         * exactly on 0.
         */
        public TimerUpTask(long millisInfuture, int parkingType) {
            this.millisInfuture = millisInfuture;
            this.parkingType = parkingType;
        }

        public void setTimerShow(TextView tvParkingTime, TextView tvCarParkingPrice, TextView tvParkingPayStatus) {
            this.parkingTime = tvParkingTime;
            this.tvCarParkingPrice = tvCarParkingPrice;
            this.tvParkingPayStatus = tvParkingPayStatus;
        }

        @Override
        public void run() {
            // One destroyed activity cancels the shared Timer, and with it every task, not just
            // this one.
            if (activity.isDestroyed()) {
                timer.cancel();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // parkingTime stays null until setTimerShow binds a page. The counter still
                    // advances, so the time shown stays correct once bound.
                    if (parkingTime != null) {
                        L.e("tag", "倒计时显示时间:" + System.currentTimeMillis());
                        switch (parkingType) {
                            case 0:
                                parkingTime.setText("停车计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#333333"));
                                break;
                            case 1:
                                parkingTime.setText("离场倒计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                break;
                            case 2:
                                parkingTime.setText("超时计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                break;
                            case 3:
                                parkingTime.setText("停车倒计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#333333"));
                                // Countdown and overtime of orders that are not indoor also
                                // overwrite the price and pay button text that instantiateItem
                                // set.
                                tvCarParkingPrice.setText("停车中");
                                tvParkingPayStatus.setText("");
                                break;
                            case 4:
                                parkingTime.setText("超时计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                tvCarParkingPrice.setText("已超时");
                                tvParkingPayStatus.setText("去补缴");
                                break;
                        }
                    }

                    if (parkingType == 0 || parkingType == 2 || parkingType == 4) {
                        millisInfuture += 1000;
                    } else {
                        millisInfuture -= 1000;
                    }
                    // A countdown posts ParkingingEvent(true) once, when it reaches 0. Starting at
                    // 1000 ms, the tick shows 1 second, drops to 0 and posts. Later ticks go to
                    // -1000 and are clamped back to 0, so the event is not posted again.
                    if (millisInfuture == 0) {
                        EventBus.getDefault().post(new ParkingingEvent(true));
                    }
                    // After the clamp, a finished countdown keeps showing zero rather than
                    // negative time.
                    if (millisInfuture < 0) {
                        millisInfuture = 0;
                    }
                }
            });

        }
    }
}
