/*
 * Home screen fragment of the parking app. initView binds the layout and registers with EventBus,
 * and initData builds the lists and adapters and loads the banner ads. It then either shows the
 * privacy dialog or asks the server for version information. Each onResume asks for location
 * permission, reloads news and in-parking records, and one second later loads nearby parks from
 * the location stored in the application object. Network callbacks do their UI work inside
 * runOnUiThread and replace shared lists such as mInParkingList and mParkinfoList. Clicks map view
 * ids to pages opened in WebViewActivity, and some of these first require a login.
 */
package com.galsatix.smartpark.activityold.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.HomeParkingAdapter;
import com.galsatix.smartpark.adapter.MainNewsAdapter;
import com.galsatix.smartpark.adapter.MainSuggestGoodsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.CompoundListView;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.JSGridView;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目主页
 */
public class HomepageOldFragment extends BaseJSJKFragment implements HomeParkingAdapter.OnHomeParkingOrderClickListener {
    private static final int REQUECT_CODE_LOCATION = 0;
    /**
     * The proxy's switches have no case for 1, so the answer to the audio request reaches no
     * method of this fragment; it only passes through onRequestPermissionsResult.
     */
    private static final int REQUECT_CODE_AUDIO = 1;// 录音权限
    private static String TAG = "HomepageOldFragment";
    private ScrollView mScrollHomePage;
    private ImageView mImgviewSingleAdView;// 单图广告
    private JSGridView mGirdSuggestGoodsView;
    private ImageCycleView mAdView;// 轮播广告
    private ViewPager mViewPageParkingStatus;
    private RelativeLayout mRlOweOrderCell, mRlParkingStatus, mRlMainNews, mRlMainGoodsGuessYouLike, mRlChargeStatus;
    private HomeParkingAdapter mInParkingPagerAdapter;
    private ParkingAdapter mParkInfoAdapter;
    private LinearLayout mLlParkingDot;
    /**
     * Index the handler's message 1 shows next; it is advanced after each show and wraps to 0 once
     * it passes itemCount - 1.
     */
    private int mInParkingCurrentPosition;
    /**
     * Chooses what a tap on the owe-order cell does: 1 fetches a pay serial and opens payment,
     * more than 1 opens the filtered record list, and 0 does nothing.
     */
    private int oweParkOrderNum = 0;
    private MainSuggestGoodsAdapter mSuggestGoodsAdapter;
    private MainNewsAdapter mNewsAdapter;
    private CompoundListView mListNewsView, mListParkInfoView;
    /**
     * Application object that carries the token, client id, last location and app flags. It stays
     * null until initData runs, which is why onResume and setUserVisibleHint check it first.
     */
    private GlobalApplication mContext;
    private HttpPostRequestCommon mHttpPostRequestCommon;

    private ArrayList<BannerAdInfo> mBannerAdInfoList;
    /**
     * This field and mParkinfoList are replaced by fresh Gson lists in the query callbacks, so an
     * adapter only sees new data after it is handed the new list through its setter.
     */
    private ArrayList<ParkRecord> mInParkingList;
    private ArrayList<ParkingNewInfo> mParkinfoList;
    private ArrayList<MainNewsInfo> mNewsInfoList;
    private ArrayList<MallChannelInfo> mSuggestGoodsInfoList;
    private ArrayList<ParkingStatusInfo> mInChargeList;
    private NavigationPopupWindow navPop;
    private String startAdress;
    private String endAdress;
    /**
     * The start and end points and their labels are written by showNavigationSheetDialog and read
     * later, when the popup listener runs on a tap.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private BitmapDescriptor mBdParkingEnoughUnselect;
    private BitmapDescriptor mBdParkingEmptyUnselect;
    private RelativeLayout mRlayoutParkingItem, mRlNearParkingItem, mRlNearOtherParking;
    private TextView mTvNearParkInfo, mTvChargeTime;
    /**
     * Decode options built by initBitmapConfig and used by loadSingleAdView when it decodes a
     * local banner file.
     */
    private BitmapFactory.Options mOptions;
    private AlertDialog mUpdateDialog;

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            // position indexes mBannerAdInfoList, the same list that initAd hands to
            // mAdView.setImageResources, so both stay aligned only while that list is not changed
            // after setup.
            startAdActivity(mBannerAdInfoList.get(position));
        }

    };
    /**
     * queryParkpayssn reads the order id, car number, park time and amount from this object, so it
     * has to be set before the owe-order click starts that query.
     */
    private ParkingStatusInfo mParkOweInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the messages the Timer threads send are handled on that thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Worked case with itemCount 3: position 0 is shown and becomes 1, then 1 is
                    // shown and becomes 2, then 2 is shown and becomes 3, which is greater than 2
                    // and resets to 0.
                    mViewPageParkingStatus.setCurrentItem(mInParkingCurrentPosition);
                    // The dot row is rebuilt on every tick, so its selected dot follows the page
                    // just shown.
                    setImageResources(mInParkingCurrentPosition);
                    mInParkingCurrentPosition++;
                    if (mInParkingCurrentPosition > itemCount - 1) {
                        mInParkingCurrentPosition = 0;
                    }
                    break;
                case 2:
                    // 定时刷新停车状态
                    queryParkingStatus();
                    break;
                default:
                    break;
            }
        }
    };
    TimerTask task;
    private Timer timer;
    private int itemCount;
    /**
     * Period in milliseconds of the auto-advance task that startTimer schedules: one page every 5
     * seconds.
     */
    private static final long TIME = 5000;
    TimerTask freshTask;
    private Timer freshTimer;
    /**
     * 300000 ms is 5 minutes between two refreshes of the parking status.
     */
    private static final long REFRESH_PARKING_DATA_TIME = 300000;
    private Animation mQueryLocationAnimation;
    /**
     * Counts the logged-in resumes seen by onResume. The first logged-in resume raises it from 0
     * to 1 and leaves the owe and charge cells alone. Every later resume takes the else branch and
     * hides both cells.
     */
    private int resumeAdded = 0;
    /**
     * Whole seconds between the charge order's start time and the server time, as computed in
     * showChargeDetail.
     */
    private int intervalTimeStamp;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so onEventMainThread receives ParkingingEvent
        // for as long as the fragment lives.
        EventBus.getDefault().register(this);

        // The layout must be set before any findContentViewById call, because those lookups search
        // this layout.
        setCustomView(R.layout.activity_home_page_old);
        mScrollHomePage = (ScrollView) findContentViewById(R.id.scroll_home_page);
        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);
        mRlOweOrderCell = (RelativeLayout) findContentViewById(R.id.rl_owe_order_cell);

        mViewPageParkingStatus = (ViewPager) findContentViewById(R.id.vp_parking_status_detail);
        mRlParkingStatus = (RelativeLayout) findContentViewById(R.id.rl_parking_status);
        mLlParkingDot = (LinearLayout) findContentViewById(R.id.ll_parking_dot);

        mRlMainGoodsGuessYouLike = (RelativeLayout) findContentViewById(R.id.rl_main_guess_you_like);
        mGirdSuggestGoodsView = (JSGridView) findContentViewById(R.id.gird_main_guess_view);

        //主页咨询
        mRlMainNews = (RelativeLayout) findContentViewById(R.id.rl_main_news);
        mListNewsView = (CompoundListView) findContentViewById(R.id.list_main_news_view);

        mListParkInfoView = (CompoundListView) findContentViewById(R.id.list_main_owner_parking_view);
        // 主页菜单
        findContentViewById(R.id.rl_item_room_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_item_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rl_item_car_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_item_scan).setOnClickListener(this);
        findContentViewById(R.id.tv_more_news).setOnClickListener(this);
        findContentViewById(R.id.rl_item_ele_invoice).setOnClickListener(this);

        mAdView.setOnClickListener(this);
        mImgviewSingleAdView.setOnClickListener(this);
        mRlOweOrderCell.setOnClickListener(this);


        // mRlChargeStatus has to be bound here, because onResume and setUserVisibleHint change its
        // visibility.
        initChargeView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {


        // mContext is set here and not in initView, so code that can run before this point guards
        // it against null.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);
        mBannerAdInfoList = new ArrayList<>();
        mParkinfoList = new ArrayList<>();
        mInParkingList = new ArrayList<>();
        // The adapter starts with the empty list; queryParkingStatus later hands it each new list
        // through setParkRecordList.
        mInParkingPagerAdapter = new HomeParkingAdapter(getActivity(), mInParkingList);
        mInParkingPagerAdapter.setHomeParkingOrderClickListener(this);
        mViewPageParkingStatus.setAdapter(mInParkingPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so swiping through a few
        // parking records does not rebuild them.
        mViewPageParkingStatus.setOffscreenPageLimit(3);
        // On a page change the listener tells the adapter the new index and recolours the dot row.
        mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());
        mInChargeList = new ArrayList<>();
        mSuggestGoodsInfoList = new ArrayList<>();
        mNewsInfoList = new ArrayList<>();
        mNewsAdapter = new MainNewsAdapter(getActivity(), mNewsInfoList);
        mListNewsView.setAdapter(mNewsAdapter);
        mParkInfoAdapter = new ParkingAdapter(mContext, mParkinfoList,
                getActivity());
        mListParkInfoView.setAdapter(mParkInfoAdapter);
        mListParkInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mParkinfoList, the list last given to mParkInfoAdapter, so the
                // row tapped and the park opened match.
                startDetailActivity(position);
            }
        });
        mSuggestGoodsAdapter = new MainSuggestGoodsAdapter(getActivity(), mSuggestGoodsInfoList);
        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);
        // Must run before initAd, because initAd can reach loadSingleAdView, which decodes with
        // mOptions.
        initBitmapConfig();
        initAnmi();
        initParkingItemView();
        mScrollHomePage.smoothScrollTo(0, 0);
        initAd();
        // 请求版本升级信息
        if (!GlobalApplication.isWhetherShowAppPrivacyPolicy()) {
            // 显示APP隐私政策
            showUserPrivacyPolicyDialog();
        } else {
            queryVersionInfo();//版本更新信息
        }
    }

    private void showUserPrivacyPolicyDialog() {
        // The dialog cannot be cancelled with back or an outside tap, so only its two buttons
        // close it.
        AlertDialog privacyDialog = new AlertDialog.Builder(getActivity()).create();
        final View privacyView = View.inflate(getActivity(), R.layout.dialog_app_privacy_policy, null);
        privacyDialog.setCancelable(false);
        Button negative = (Button) privacyView.findViewById(R.id.btn_negative);
        Button positive = (Button) privacyView.findViewById(R.id.btn_positive);
        TextView desc = (TextView) privacyView.findViewById(R.id.dialog_desc_first);
        TextView subDesc = (TextView) privacyView.findViewById(R.id.dialog_desc_second);
        // The two ClickableSpans cover the character ranges 5 to 11 and 12 to 18 of this string
        // resource (end exclusive). If the text is changed, these indexes must be changed too,
        // because setSpan throws IndexOutOfBoundsException for a range past the end.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_policy_second));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                // NEW_TASK lets the start work from the listener no matter which context ends up
                // launching it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpan, 5, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpan2, 12, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The colour spans repeat the same two ranges, so the tappable text is also the coloured
        // text.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 5, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 12, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        subDesc.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        subDesc.setMovementMethod(LinkMovementMethod.getInstance());

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing the policy finishes the host activity and then ends the whole process.
                getActivity().finish();
                System.exit(0);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting dismisses the dialog, starts the version check and stores the flag, so
                // later calls to initData skip the dialog.
                privacyDialog.dismiss();
                queryVersionInfo();//版本更新信息
                mContext.setWhetherShowAppPrivacyPolicy(true);
            }
        });
        // The inflated view is set after show(), so it replaces the dialog's built-in layout.
        privacyDialog.show();
        privacyDialog.setContentView(privacyView);
    }

    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        // 100 KB temporary decode buffer. RGB_565 uses 2 bytes per pixel, and inSampleSize 4
        // decodes at a quarter of the width and height. For example, a 1080×1920 image becomes
        // 270×480, which is 1/16 of the pixels.
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }

    /**
     * 查询附近车场弹出动画
     */
    private void initAnmi() {
        // The linear interpolator keeps the rotation at an even speed with no ease-in or ease-out.
        mQueryLocationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mQueryLocationAnimation.setInterpolator(lin);
    }

    private void initChargeView() {
        mRlChargeStatus = (RelativeLayout) findContentViewById(R.id.rl_charge_status);
        mTvChargeTime = (TextView) findContentViewById(R.id.tv_charge_time);
        mRlChargeStatus.setOnClickListener(this);
    }

    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findContentViewById(R.id.rl_map_item_cell);
        mRlNearParkingItem = (RelativeLayout) findContentViewById(R.id.rl_near_parking_item);
        mTvNearParkInfo = (TextView) findContentViewById(R.id.tv_near_parking_num);
        mRlNearOtherParking = (RelativeLayout) findContentViewById(R.id.rl_near_other_parking);
        mRlNearParkingItem.setOnClickListener(this);
        mRlNearOtherParking.setOnClickListener(this);
    }

    /**
     * Only the first entry of mInChargeList is used. Both times are parsed with
     * DEFAULT_DATE_NODOT_FORMAT. The interval in seconds is negated and turned into milliseconds
     * for TimerUpTask, which ticks every 1000 ms starting at once. The cell is made visible before
     * parsing, so a ParseException leaves it visible with no timer started.
     */
    private void showChargeDetail() {
        try {
            if (mInChargeList.size() > 0) {
                mRlChargeStatus.setVisibility(View.VISIBLE);
                Date currentTime = TimeUtils.stringFormatToDate(mInChargeList.get(0).getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                Date inTime = TimeUtils.stringFormatToDate(mInChargeList.get(0).getInTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                intervalTimeStamp = TimeUtils.subtractDateForSecond(inTime, currentTime);
                List<TimerTask> taskList = new ArrayList<>();
                List<Timer> timerList = new ArrayList<>();
                Timer timer = new Timer();
                TimerTask task = new TimerUpTask(intervalTimeStamp * 1000 * -1);
                timer.schedule(task, 0, 1000);
                taskList.add(task);//加入到任务列表中
            } else {
                mRlChargeStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onHomeParkingOrderClciked(ParkRecord parkRecord) {
        // A missing record or a missing record id shows a toast and opens nothing.
        if (parkRecord == null || parkRecord.getRecordId() == null) {
            com.galsatix.smartpark.util.T.showShort(mContext, "订单异常");
            return;
        }
        startOrderDetailActivity(parkRecord);//跳转停车订单详情
    }

    /**
     * Counts elapsed milliseconds upward, one second per tick. The value is shown first and then
     * raised by 1000. If the raised value is exactly 0, a ParkingingEvent is posted, which
     * onEventMainThread turns into queryParkingStatus, and any value still below zero is clamped
     * to 0. Worked case: a start of -5000 is shown, becomes -4000 and is clamped to 0, then counts
     * 1000, 2000 and so on. Only a start of exactly -1000 reaches 0 and posts the event.
     */
    class TimerUpTask extends TimerTask {
        private long millisInfuture;

        /**
         * @param millisInFuture 从现在起，经过 millisInFuture 的毫秒
         **/
        public TimerUpTask(long millisInFuture) {
            this.millisInfuture = millisInFuture;
        }

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the text update and counter
            // change are moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may already be gone when a late tick runs.
                    if (mTvChargeTime != null) {
                        mTvChargeTime.setText("充电时长:" + getDateSub(millisInfuture));
                    }
                    millisInfuture += 1000;
                    if (millisInfuture == 0) {
                        EventBus.getDefault().post(new ParkingingEvent(true));
                    }
                    if (millisInfuture < 0) {
                        millisInfuture = 0;
                    }
                }
            });
        }
    }

    //将毫秒时长格式化为显示文字
    private String getDateSub(long mill) {
        // Splits the milliseconds into days, hours, minutes and seconds with integer division and
        // remainders. Worked case: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second; because
        // days > 0, it returns the day, hour and minute form and leaves out the seconds. 3661000
        // ms is 0 days, so hours, minutes and seconds (1, 1, 1) are each passed through
        // StringUtils.dataLong and joined with colons.
        long days = mill / (1000 * 60 * 60 * 24);//天
        long hours = (mill % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//小时
        long minutes = (mill % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000 * 60);//分钟
        long seconds = ((mill % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;//秒s
        if (days > 0) {
            return (days + "天" + hours + "小时" + minutes + "分");
        } else {
            return StringUtils.dataLong(hours) + ":" + StringUtils.dataLong(minutes) + ":" + StringUtils.dataLong(seconds);
        }
    }

    private class InParkingViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mInParkingPagerAdapter.updateCurrentIndex(position);
            // mParkingDotImg is indexed by the page position, so setImageResources must already
            // have built the array for the current list; its length is the list size at that
            // rebuild.
            mParkingDotImg[position].setBackgroundResource(R.drawable.ic_inparking_dot_select);
            for (int i = 0; i < mParkingDotImg.length; i++) {
                if (position != i) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private ImageView[] mParkingDotImg;

    /**
     * Rebuilds the dot row from scratch each time: it removes all views and allocates an array
     * sized to mInParkingList. Index 0 draws 15×15 pixel dots with the first one selected. A
     * positive index draws 10×10 dots with that index selected. A negative index leaves the array
     * entries null and the row empty. An empty list gives an empty array in every case.
     */
    private void setImageResources(int currentIndex) {
        mLlParkingDot.removeAllViews();
        // 将点点加入到ViewGroup中
        final int imgCount = mInParkingList.size();
        mParkingDotImg = new ImageView[imgCount];
        if (currentIndex == 0) {
            for (int i = 0; i < imgCount; i++) {
                ImageView mImageView = new ImageView(mContext);
                // LayoutParams sizes and margins here are raw pixels, not dp, so the dots look
                // different on screens of different density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                layoutParams.leftMargin = 20;
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(layoutParams);
                mParkingDotImg[i] = mImageView;
                if (i == 0) {//默认选中第一页
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        } else if (currentIndex > 0) {
            for (int i = 0; i < imgCount; i++) {
                ImageView mImageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
                layoutParams.leftMargin = 20;
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(layoutParams);
                mParkingDotImg[i] = mImageView;
                if (i == currentIndex) {//选中当前页
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // 权限请求弹框（定位信息）, not on the resume that closing an answered dialog brings. The
        // audio request follows the location answer: Android drops a request made while one is open.
        if (!permissionAnswered) {
            MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        queryNewsList();//咨询
        // 重新处理定位信息
        if (mContext != null) {
            // The nearby-park query waits 1000 ms and runs only if the stored latitude is not 0; a
            // latitude of 0 is taken to mean there is no location yet.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext.getLocationLatitude() != 0) {
                        queryParkingInfoList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
                    }
                }
            }, 1000);

            // 登录会员相关状态信息查询
            if (mContext.isLogin() && resumeAdded == 0) {
                resumeAdded++;
            } else {
                mRlOweOrderCell.setVisibility(View.GONE);
                mRlChargeStatus.setVisibility(View.GONE);
            }
            // Runs on every resume, logged in or not, with whatever token mContext holds at that
            // moment.
            queryParkingStatus();
        }
    }

    //接收更新主页状态Event
    public void onEventMainThread(ParkingingEvent event) {
        queryParkingStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            queryNewsList();//咨询
            if (mContext != null && mContext.getLocationLatitude() != 0) {
                queryParkingInfoList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
            }

            if (mContext != null) {
                if (mContext.isLogin()) {
                    queryParkingStatus();
                    Log.e(TAG, "setUserVisibleHint: 我的车辆停车信息");
                } else {
                    mRlParkingStatus.setVisibility(View.GONE);
                    mRlOweOrderCell.setVisibility(View.GONE);
                    mRlChargeStatus.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty result is a request Android dropped, which the next resume asks again.
        permissionAnswered = grantResults.length > 0;
        // MPermissions hands the result to the generated proxy, which for code 0 calls
        // requestLocationSuccess or requestLocationFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        // Records the latest location answer: true here, false in requestLocationFailed.
        permissionLocation = true;
        // A stored latitude of 0 means no fix is known yet, so the device's last known position is
        // read now that the permission is granted.
        if (mContext != null && mContext.getLocationLatitude() == 0) {
            getLocationData();//重新获取设备的定位信息
        }
        // The audio request is made whether or not the location permission was granted, once the
        // location dialog is closed.
        MPermissions.requestPermissions(this, REQUECT_CODE_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    private boolean permissionLocation = false;

    /**
     * Set when the user answers a permission dialog, cleared when the page stops (the dialog
     * only pauses it), so a user who comes back is asked again.
     */
    private boolean permissionAnswered = false;

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
        MPermissions.requestPermissions(this, REQUECT_CODE_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 获取经纬度
     */
    public void getLocationData() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            mContext.setLocationLatitude(location.getLatitude());
            mContext.setLocationLongtitude(location.getLongitude());
        }
    }

    /**
     * 查询用户咨询信息(只取得最新3条数据)
     */
    private void queryNewsList() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("source", "2");
            obj.put("status", "1");//启用显示
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MAIN_NEWS_LIST, obj.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlMainNews.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read into a string once on the callback thread, and only that
                    // string is passed to the UI runnable.
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing happens on the UI thread before parsing, so a parse
                                // failure leaves the list empty and the section hidden.
                                mNewsInfoList.clear();
                                try {
                                    JSONObject jObj = new JSONObject(responseData);
                                    JSONArray newsArray = jObj.optJSONArray("data");
                                    if (newsArray != null && newsArray.length() > 0) {
                                        int i, length;
                                        length = newsArray.length();
                                        for (i = 0; i < length; i++) {
                                            // Worked case: with 5 entries, indexes 0, 1 and 2 are
                                            // added, and the loop stops at i = 3.
                                            if (i >= 3) {
                                                break;
                                            }
                                            JSONObject json = newsArray.getJSONObject(i);
                                            MainNewsInfo parrotGasteWaterInfo = new MainNewsInfo();
                                            parrotGasteWaterInfo.setNewsId(json.optString("newsNo"));
                                            parrotGasteWaterInfo.setNewsName(json.optString("newsTitle"));
                                            parrotGasteWaterInfo.setNewsTime(json.optString("createTime"));
                                            parrotGasteWaterInfo.setNewsPicture(json.optString("coverImg"));
                                            mNewsInfoList.add(parrotGasteWaterInfo);
                                        }
                                        if (mNewsInfoList.size() > 0) {
                                            mRlMainNews.setVisibility(View.VISIBLE);
                                            mNewsAdapter.setmNewsInfoList(mNewsInfoList);
                                        } else {
                                            mRlMainNews.setVisibility(View.GONE);
                                        }
                                        mNewsAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlMainNews.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainNews.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停车记录查询(orderStatus:1:停车中)
     */
    private void queryParkingStatus() {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("token", mContext.getToken());
            obj.put("appVersion", "jstc.v3.0.0");
            obj.put("clientId", mContext.getClientId());//用于getway
            obj.put("deviceType", "1");
            obj.put("selectType", "2");
            obj.put("orderStatus", "1");//停车中
            obj.put("currentPage", "1");//默认是1
            obj.put("pageSize", "100");
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> authMap = new HashMap<>();
            authMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(authMap, Constants.QUERY_PARKING_RECODE_LIST, obj.toString(),
                    new CommonHttpCallback(getActivity()) {

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // This clears the list object the pager adapter was
                                            // last given, before the field is pointed at a fresh
                                            // Gson list, so an empty result leaves the adapter
                                            // holding an emptied list.
                                            mInParkingList.clear();
                                            JSONObject jObj = new JSONObject(responseData);
                                            JSONArray jListArr = jObj.optJSONObject("data").optJSONArray("parkingRecordBeanList");
                                            if (jListArr != null && jListArr.length() > 0) {
                                                Gson gson = new Gson();
                                                // For a List type Gson builds an ArrayList, which is
                                                // what lets the result go into this ArrayList field.
                                                mInParkingList = gson.fromJson(jListArr.toString(), new TypeToken<List<ParkRecord>>() {
                                                }.getType());
                                                if (mInParkingList.size() > 0) {
                                                    mInParkingPagerAdapter.setParkRecordList(mInParkingList);
                                                    // itemCount sets where the auto-advance handler
                                                    // wraps back to page 0.
                                                    itemCount = mInParkingList.size();
                                                    mRlParkingStatus.setVisibility(View.VISIBLE);
                                                    mViewPageParkingStatus.setVisibility(View.VISIBLE);
                                                    setImageResources(0);
                                                } else {
                                                    mRlParkingStatus.setVisibility(View.GONE);
                                                }
                                            } else {
                                                mRlParkingStatus.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mRlParkingStatus.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充电状态查询
     */
    private void queryChargeStatus() {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("token", mContext.getToken());
            obj.put("appVersion", "jstc.v3.0.0");
            obj.put("clientId", mContext.getClientId());//用于getway
            obj.put("deviceType", "1");
            obj.put("ordstatus", "3,4");
            obj.put("currentPage", "1");//默认是1
            obj.put("pageSize", "100");
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> authMap = new HashMap<>();
            authMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(authMap, Constants.QUERY_CHARGE_STATUS, obj.toString(),
                    new CommonHttpCallback(getActivity()) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mInChargeList.clear();
                                            String data = new JSONObject(responseData).getString("data");
                                            JSONObject jDataObj = new JSONObject(data);
                                            String ordlist = jDataObj.getString("ordlist");
                                            String respTime = "";
                                            // This checks the whole serialised data object as
                                            // text, so the key counts as present if the substring
                                            // appears anywhere, including inside a value; the same
                                            // holds for "starttime" below.
                                            if (jDataObj.toString().contains("respTime")) {
                                                respTime = jDataObj.getString("respTime");
                                            }
                                            JSONArray jArray = new JSONArray(ordlist);
                                            ParkingStatusInfo parkingStatusInfo = new ParkingStatusInfo();
                                            JSONObject jsonObject = jArray.getJSONObject(0);
                                            parkingStatusInfo.setOrderId(jsonObject.getString("ordid"));
                                            parkingStatusInfo.setCurrentTime(respTime);
                                            if (jDataObj.toString().contains("starttime")) {
                                                parkingStatusInfo.setInTime(jsonObject.getString("starttime"));
                                            }
                                            mInChargeList.add(parkingStatusInfo);
                                            showChargeDetail();//赋值并显示充电详情
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询停车车辆欠费信息
     */
    private void queryParkpayssn() {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("token", mContext.getToken());
            obj.put("appVersion", "jstc.v3.0.0");
            obj.put("clientId", mContext.getClientId());//用于getway
            obj.put("deviceType", "1");
            obj.put("orderId", mParkOweInfo.getOrderId());
            obj.put("payreqtype", "13");
            obj.put("carSeatNo", mParkOweInfo.getCarNo());
            obj.put("parktime", mParkOweInfo.getParkTime());
            obj.put("amt", mParkOweInfo.getCurrentamt());
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);

            HashMap<String, String> authMap = new HashMap<>();
            authMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(authMap, Constants.QUERY_PARKING_VOUCHER, obj.toString(),
                    new CommonHttpCallback(getActivity()) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jObj = new JSONObject(responseData);
                                            String jMessageObjStr = jObj.getString("data");
                                            if (!StringUtils.isEmpty(jMessageObjStr)) {
                                                // 解析parkpayssn
                                                JSONObject jMessageObj = new JSONObject(jMessageObjStr);
                                                String parkpayssn = jMessageObj.getString("parkpayssn");
                                                // This local obj is a new object that hides the
                                                // request body built above; only the order id and
                                                // pay serial go to the payment page.
                                                JSONObject obj = new JSONObject();
                                                obj.put("orderId", mParkOweInfo.getOrderId());
                                                obj.put("parkpayssn", parkpayssn);
                                                // 跳转至停车缴费支付方式选择页面
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(), WebViewActivity.class);
                                                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PARK_SMARTPAY_PAY_WAY);
                                                intent.putExtra("WEBVIEW_PARAM_INTENT", obj.toString());
                                                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getActivity().startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询版本更新信息及基础数据升级类型
     */
    private void queryVersionInfo() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("appId", "JSTCAPP");
            obj.put("version", "3.0.0");
            obj.put("osType", "1");
            obj.put("appVersion", "jstc.v3.0.0");
            obj.put("clientId", mContext.getClientId());//用于getway
            obj.put("deviceType", "1");
            obj.put("terminalType", "M");
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO, obj.toString(),
                    new CommonHttpCallback(getActivity()) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            VersionInfo mVersionInfo = new VersionInfo();
                                            JSONObject jObj = new JSONObject(responseData);
                                            String code = jObj.getString("code");
                                            String data = jObj.getString("data");
                                            JSONObject jDataObj = new JSONObject(data);
                                            if (code.equals("200")) {
                                                mVersionInfo.setAppId(jDataObj.getString("appId"));
                                                mVersionInfo.setAppLatestVersion(jDataObj.getString("appLatestVersion"));
                                                mVersionInfo.setDownLoadUrl(jDataObj.getString("downLoadUrl"));
                                                mVersionInfo.setIsMandatory(jDataObj.getString("isMandatory").equals("1") ? true : false);
                                                mVersionInfo.setVersionDesc(jDataObj.getString("versionDesc"));
                                                showNewVersionDialog(mVersionInfo);
                                            }
                                            //用于获取基础数据升级Type
                                            String upgradeType = jDataObj.getString("upgradeType");
                                            switch (upgradeType) {
                                                case "1":
                                                    mContext.setLocalLoadHtml(false);
                                                    break;
                                                case "2":
                                                    mContext.setLocalLoadHtml(true);
                                                    break;
                                                default:
                                                    mContext.setLocalLoadHtml(true);
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示是否升级弹框
     *
     * @param mVersionInfo
     */
    private void showNewVersionDialog(final VersionInfo mVersionInfo) {
        mUpdateDialog = new AlertDialog.Builder(getActivity()).create();
        final View updatelayout = View.inflate(getActivity(), R.layout.dialog_version_update, null);
        mUpdateDialog.setCancelable(false);
        RelativeLayout mDialogVersionClose = (RelativeLayout) updatelayout.findViewById(R.id.rl_version_close);
        LinearLayout mLLDescTitle = (LinearLayout) updatelayout.findViewById(R.id.ll_desc_title);
        TextView mVersionNumTV = (TextView) updatelayout.findViewById(R.id.tv_version_num);
        TextView mOrdinaryUpdateTV = (TextView) updatelayout.findViewById(R.id.tv_ordinary_update);

        mVersionNumTV.setText("发现新版本" + mVersionInfo.getAppLatestVersion());
        String[] descList = mVersionInfo.getVersionDesc().split("。");
        for (int i = 0; i < descList.length; i++) {
            TextView tvUpdateDesc = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(layoutParams);
            tvUpdateDesc.setLayoutParams(layoutParams2);
            tvUpdateDesc.setLineSpacing(1.2f, 1.2f);//行间距
            tvUpdateDesc.setTextColor(mContext.getResources().getColor(R.color.cl_333333));//设置文字颜色
            tvUpdateDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvUpdateDesc.setText(descList[i]);
            // Inserting at index i keeps the pieces in order ahead of any children the layout
            // already has.
            mLLDescTitle.addView(tvUpdateDesc, i, layoutParams2);
        }
        if (mVersionInfo.getIsMandatory()) {//必更新
            mDialogVersionClose.setVisibility(View.GONE);
        } else {
            mDialogVersionClose.setVisibility(View.VISIBLE);
        }
        mOrdinaryUpdateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadNewVersion(mVersionInfo.getDownLoadUrl());
            }
        });
        mDialogVersionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.show();
        mUpdateDialog.setContentView(updatelayout);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, which is usually a browser, and
     * that app downloads the file.
     */
    private void downLoadNewVersion(String downLoadUrl) {
        Uri uri = Uri.parse(downLoadUrl);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);//开始下载新版本
    }

    /**
     * 猜你喜欢商品列表查询
     */
    private void queryGoodsGuessYouLike() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("isRecommend", "1");//推荐商品
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CHANNEL, obj.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSuggestGoodsInfoList.clear();
                                try {
                                    JSONObject jObj = new JSONObject(responseData);
                                    String code = jObj.getString("code");
                                    // The section is made visible before parsing, so the catch
                                    // below is what hides it again if the data turns out
                                    // malformed.
                                    if (StringUtils.isEquals(code, "200")) {
                                        //操作成功
                                        mRlMainGoodsGuessYouLike.setVisibility(View.VISIBLE);
                                        String data = jObj.getString("data");
                                        JSONArray categoryArray = new JSONArray(data);
                                        JSONObject categoryObj = categoryArray.getJSONObject(0);
                                        JSONArray wareList = new JSONArray(categoryObj.getString("goodsList"));
                                        for (int i = 0; i < wareList.length(); i++) {
                                            if (i >= 3) {
                                                break;
                                            }
                                            MallChannelInfo suggestGoodsInfo = new MallChannelInfo();
                                            JSONObject goodsObj = wareList.getJSONObject(i);
                                            suggestGoodsInfo.setGoodsId(goodsObj.getString("goodsId"));
                                            suggestGoodsInfo.setGoodsName(goodsObj.getString("goodsName"));
                                            suggestGoodsInfo.setSellingPrice(goodsObj.getString("sellingPrice"));
                                            suggestGoodsInfo.setGoodsPicture(goodsObj.getString("goodsPicture"));
                                            suggestGoodsInfo.setShopType(goodsObj.getString("shopType"));
                                            suggestGoodsInfo.setGoodsLable(goodsObj.getString("goodsLable"));
                                            suggestGoodsInfo.setGoodsStock(goodsObj.getInt("stock"));
                                            mSuggestGoodsInfoList.add(suggestGoodsInfo);
                                        }
                                        // The adapter is set again before notifying, so the grid
                                        // starts over from its first item.
                                        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);
                                        mSuggestGoodsAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch either navigates at once or sets urlStr, needLogin and checkCityCode for the
        // shared launch code at the end. A branch that navigates itself leaves checkCityCode at 0,
        // so the end launches nothing more. Worked case: the parking-record cell while logged out
        // sets needLogin, so the login page opens with the empty params instead of the record
        // page.
        super.onClick(v);
        try {
            String urlStr = "";
            int checkCityCode = 0;
            boolean needLogin = false;
            final JSONObject params = new JSONObject();
            int id = v.getId();
            // 广告点击
            if (id == R.id.imgview_single_ad_view) {
                // Only the case of exactly one banner is handled here; with more banners the cycle
                // view's listener handles taps.
                if (mBannerAdInfoList.size() == 1) {
                    startAdActivity(mBannerAdInfoList.get(0));
                }
            } else
            // 欠费车辆明细
            if (id == R.id.rl_owe_order_cell) {
                if (oweParkOrderNum == 1) {
                    // 直接跳转缴费方式选择
                    queryParkpayssn();
                } else if (oweParkOrderNum > 1) {
                    // 跳转欠费车辆列表
                    params.put("filter", "04");//欠费列表
                    urlStr = Constants.USER_PARK_RECORD;
                    needLogin = true;
                    checkCityCode = 1;
                }
            } else
            // 拓展菜单
            if (id == R.id.rl_item_room_parking) {
                urlStr = Constants.MAIN_ROOM_PARKING;
                checkCityCode = 1;
            } else if (id == R.id.rl_item_parking_record) {
                urlStr = Constants.USER_PARK_RECORD;
                needLogin = true;
                checkCityCode = 1;
            } else if (id == R.id.rl_item_car_pay) {
                urlStr = Constants.MAIN_CAR_PAY;
                needLogin = true;
                checkCityCode = 1;
            } else if (id == R.id.rl_item_ele_invoice) {//电子发票
                urlStr = Constants.MY_ELE_INVOICE;
                needLogin = true;
                checkCityCode = 1;
            } else if (id == R.id.rl_item_scan) {
                startActivity(new Intent(getActivity(), CaptureActivity.class));
            } else if (id == R.id.tv_more_news) {
                urlStr = Constants.MAIN_NEWS_LIST;
                checkCityCode = 1;
            } else if (id == R.id.rl_near_parking_item) {
                startDetailActivity(0);//解析当前第一条车场数据
            } else if (id == R.id.imgview_parking_navigation) {
                // Uses the first nearby park; an empty mParkinfoList throws, and the outer catch
                // means the click does nothing.
                showNavigationSheetDialog(mParkinfoList.get(0).getParkLatitude(), mParkinfoList.get(0).getParkLongtitude(), mParkinfoList.get(0).getAddress());
            } else if (id == R.id.rl_near_other_parking) {
                // 跳转全部车场列表
                urlStr = Constants.MAIN_ROOM_PARKING;
                checkCityCode = 1;
            } else if (id == R.id.rl_charge_status) {
                // 跳转充电中
                params.put("orderId", mInChargeList.get(0).getOrderId());
                urlStr = Constants.SCAN_CHARGE_STATE;
                checkCityCode = 1;
            }
            // The login check comes before the URL check, so a page that needs login is never
            // opened directly for a logged-out user; the login page receives the same params.
            if (needLogin && !mContext.isLogin()) {
                // 登陆验证
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } else if (checkCityCode != 0 && !StringUtils.isEmpty(urlStr)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", urlStr);
                intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position must be a valid index into mParkinfoList. The park's number, range, bill rule id,
     * park type and gps string are joined into the query unchanged. Worked case: parkNo P1 and
     * range 300 give PARK_PARK_INFO?parkCode=P1&distance=300&billRuleId=...&parkType=...&gps=....
     */
    private void startDetailActivity(int position) {
        final JSONObject params = new JSONObject();
        Intent intent = new Intent();
        String parkNo = mParkinfoList.get(position).getParkNo();
        String range = mParkinfoList.get(position).getRange();
        String billRuleId = mParkinfoList.get(position).getBillRuleId();
        String gps = mParkinfoList.get(position).getGps();
        String parkType = mParkinfoList.get(position).getParkType();
        String url = Constants.PARK_PARK_INFO + "?parkCode=" + parkNo + "&distance=" + range
                + "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps;

        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 跳转停车订单详情
     */
    private void startOrderDetailActivity(ParkRecord parkRecordInfo) {
        final JSONObject params = new JSONObject();
        Intent intent = new Intent();
        String orderDetailUrl;
        String recordType = parkRecordInfo.getRecordType();
        if (!StringUtils.isEmpty(recordType) && recordType.equals("INDOOR")) {
            orderDetailUrl = Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=" + parkRecordInfo.getRecordId();
        } else {
            orderDetailUrl = Constants.PARKING_ORDER_DETAIL + "?recordId=" + parkRecordInfo.getRecordId();
        }

        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", orderDetailUrl);
        intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the navigation chooser from the stored current location to the given park. The start
     * label is the stored location address.
     */
    void showNavigationSheetDialog(Double latitude, Double longitude, String address) {
        // A new popup is built on every call, and the points are stored in fields before the
        // listener is set, so a tap reads the values from the most recent call.
        navPop = new NavigationPopupWindow(getActivity());

        endBean = new LatLonPointBean(latitude, longitude);
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = address;

        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                //获取起点位置
                TipBean startTipGCJ02 = new TipBean(startAdress, startBean);
                //获取终点位置
                TipBean endTipGCJ02 = new TipBean(endAdress, endBean);
                //经bd_decrypt转换的起点位置
                TipBean startTipBD09 = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                //经bd_decrypt转换的终点位置
                TipBean endTipBD09 = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

                int i = v.getId();
                // Each option first checks with checkApkExist that the map app's package is
                // installed, and shows a toast otherwise; the close image only dismisses the
                // popup.
                if (i == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startTipGCJ02, endTipGCJ02, "driving");
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (i == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startTipBD09, endTipBD09, 0);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (i == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startTipBD09, endTipBD09);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (i == R.id.img_navi_close) {
                    navPop.dismiss();
                }
            }
        });
    }

    /**
     * 获取当前定位附近的车场信息列表
     */
    private void queryParkingInfoList(final double latitude, final double longitude) {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("appVersion", "jstc.v3.0.0");
            obj.put("clientId", mContext.getClientId());//用于getway
            obj.put("deviceType", "1");
            obj.put("gps", longitude + "," + latitude);//经度,纬度
            obj.put("range", Constants.LOCATION_RANGE);
            obj.put("parkType", "");
            obj.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, obj.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure clears the list and hands it to the adapter; the
                            // text is not touched.
                            mParkinfoList.clear();
                            mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx response sets the no-parks text before throwing, so the screen
                    // does not keep a count from an earlier query.
                    if (!response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvNearParkInfo.setText("附近暂无车场");
                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!com.galsatix.jsjklibrary.utils.StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The adapter gets the cleared list at once, so its rows never
                                    // outlive the parks they stand for.
                                    mParkinfoList.clear();
                                    mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                                    JSONObject jObj = new JSONObject(responseData);
                                    String code = jObj.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        String data = jObj.getString("data");
                                        JSONObject jDataObj = new JSONObject(data);
                                        JSONArray jArr = new JSONArray(jDataObj.getString("queryParkListBeanList"));
                                        if (jArr.length() > 0) {
                                            Gson gson = new Gson();
                                            mParkinfoList = gson.fromJson(jArr.toString(), new TypeToken<List<ParkingNewInfo>>() {
                                            }.getType());
                                            if (mParkinfoList.size() > 0) {
                                                mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                                                mTvNearParkInfo.setText(String.format("查看附近%s个车场", mParkinfoList.size()));
                                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.main_color));
                                            } else {
                                                mTvNearParkInfo.setText("附近暂无车场");
                                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                            }
                                        } else {
                                            mTvNearParkInfo.setText("附近暂无车场");
                                            mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                        }
                                    } else {
                                        mTvNearParkInfo.setText("附近暂无车场");
                                        mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mParkinfoList.clear();
                                    mTvNearParkInfo.setText("附近暂无车场");
                                    mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first popup ad, if any, is shown by the host activity. The cast means the fragment must
     * be hosted by HomepageFragmentOldActivity whenever popup ads exist. Only banners of type
     * "INDEX" are kept, and each kept banner first fires its show-tracking URL. With none kept,
     * one banner carrying the default banner resource is used.
     */
    private void initAd() {
        if (GlobalApplication.instance().getPopupWindowAdInfoList() != null && GlobalApplication.instance().getPopupWindowAdInfoList().size() > 0) {
            // 广告弹框
            ((HomepageFragmentOldActivity) getActivity()).showAlertAdd(GlobalApplication.instance().getPopupWindowAdInfoList().get(0));
        }
        List<BannerAdInfo> bannderAdInfoList = GlobalApplication.instance().getBannerAdInfoList();
        if (bannderAdInfoList != null && bannderAdInfoList.size() > 0) {
            if (mBannerAdInfoList == null) {
                mBannerAdInfoList = new ArrayList<>();
            }
            for (BannerAdInfo bannerAdInfo : bannderAdInfoList) {
                if (TextUtils.equals("INDEX", bannerAdInfo.getAdType())) {
                    eventAdView(bannerAdInfo, 1);
                    mBannerAdInfoList.add(bannerAdInfo);
                }
            }
        }
        // 无广告数据时使用默认banner
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo bannerAdInfo = new BannerAdInfo();
            bannerAdInfo.setResourceId(GlobalApplication.instance().getDefaultBanner());
            mBannerAdInfoList.add(bannerAdInfo);
        }
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        // The start item is the list size times 100; for example, 300 for three banners.
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);
        // More than one banner uses the cycling view; exactly one uses the single image view,
        // which loadSingleAdView fills.
        if (mBannerAdInfoList.size() > 1) {
            mAdView.setVisibility(View.VISIBLE);
            mImgviewSingleAdView.setVisibility(View.GONE);
        } else if (mBannerAdInfoList.size() == 1) {
            mAdView.setVisibility(View.GONE);
            mImgviewSingleAdView.setVisibility(View.VISIBLE);
            loadSingleAdView(mBannerAdInfoList.get(0));
        }
    }

    /**
     * type 1 selects the show URL, 2 the click URL and 3 the download URL. Any other type, or an
     * empty URL, sends no request. The request uses a plain CommonHttpCallback, so its result is
     * not used here.
     */
    private void eventAdView(BannerAdInfo bannerAdInfo, int type) {
        String url = "";
        if (type == 1) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventShowUrl())) {
                url = bannerAdInfo.getEventShowUrl();
            }
        } else if (type == 2) {

            if (!StringUtils.isEmpty(bannerAdInfo.getEventClickUrl())) {
                url = bannerAdInfo.getEventClickUrl();
            }
        } else if (type == 3) {

            if (!StringUtils.isEmpty(bannerAdInfo.getEventDownloadUrl())) {
                url = bannerAdInfo.getEventDownloadUrl();
            }
        }
        if (!StringUtils.isEmpty(url)) {
            HttpUtils.sendHttpRequest(url, new CommonHttpCallback(getActivity()));
        }
    }

    /**
     * Without an image URL, the banner's resource id is shown; this is the path the default banner
     * takes. With a URL, a file at the getBannerName path is decoded with mOptions if it ends in
     * .jpg, .png or .jpeg; a file with another ending sets nothing. If there is no such file, the
     * URL is loaded through the cache loader, with ic_menu_banner_1 as placeholder and error
     * image.
     */
    private void loadSingleAdView(final BannerAdInfo info) {
        if (StringUtils.isEmpty(info.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(info.getResourceId());
        } else {
            // Joining with "" turns a null banner name into the text "null", so File and the
            // extension checks always get a non-null path.
            String bannerPicPath = "" + info.getBannerName();
            File file = new File(bannerPicPath);
            if (file.exists()) {// 如果存在本地图片路径则尝试使用本地图片
                if (bannerPicPath.endsWith(".jpg") || bannerPicPath.endsWith(".png") || bannerPicPath.endsWith(".jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(bannerPicPath);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, mOptions);
                        mImgviewSingleAdView.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                if (GeneralUtil.isHttpUrl(info.getBannerImageUrl())) {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, info.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, "", info.getBannerImageUrl());
                } else {// 默认请求本地图片
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, info.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, "", info.getBannerImageUrl());
                }


            }
        }
    }

    /**
     * Opens a page only when the banner has a deep link, and passes IS_INTERNAL_H5_WEBVIEW as
     * false, unlike the other pages here. A banner without a deep link opens nothing.
     */
    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        JSONObject params = new JSONObject();
        if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {// 如果存在深度链接的直接跳转深度链接
            String urlBannerAd = bannerAdInfo.getInteractiondeepUrl();
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", urlBannerAd);
            intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);

        }
    }

    private void startRefreshParkingDataTimer() {
        // Both fields must be null to start, so repeated calls do not stack timers. The first run
        // is immediate (delay 0) and then repeats every 5 minutes, and each run sends message 2
        // through the handler to the main thread.
        if (freshTimer == null && freshTask == null) {
            // 定时器
            freshTimer = new Timer();
            freshTask = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            };
            freshTimer.schedule(freshTask, 0, REFRESH_PARKING_DATA_TIME);
        }
    }

    private void startTimer() {
        // Same guard as the refresh timer; it sends message 1 at once and then every TIME, to
        // advance the parking pager.
        if (timer == null && task == null) {
            // 定时器
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            };
            timer.schedule(task, 0, TIME);
        }
    }

    /**
     * Cancels and nulls both the timer and the task, so startTimer's null check lets a later call
     * create a fresh pair.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void stopRefreshParkingDataTimer() {
        if (freshTimer != null) {
            freshTimer.cancel();
            freshTimer = null;
        }
        if (freshTask != null) {
            freshTask.cancel();
            freshTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        permissionAnswered = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscription made in initView and stops both repeating timers,
        // so no further handler messages are scheduled after destruction.
        EventBus.getDefault().unregister(this);

        stopTimer();
        stopRefreshParkingDataTimer();
    }
}
