/*
 * Main screen with four bottom tabs over a ViewPager that cannot be swiped. initView binds the tab
 * views and click listeners and registers with EventBus. initData builds the four fragments in tab
 * order, selects the first tab and starts push setup. switchTab keeps mCurrentPosition, the shown
 * page and the tab styling in step, and mCurrentPosition then decides where permission results and
 * back presses go. EventBus events from the surround page, the user page and H5 pages show or hide
 * the bottom bar and the user tab's red dot.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.carservice.CarServicepageFragment;
import com.galsatix.smartpark.activity.homepage.HomepageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragment;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.service.ReceiveGTIntentService;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.HomeAdShowView;
import com.galsatix.smartpark.view.NoSlideViewPager;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页面：底部 Tab（首页 / 周边 / 车服务 / 我的）+ 不可滑动的 ViewPager。
 */
public class HomepageFragmentActivity extends BaseJSGoodFragmentActivity {

    // 底部Tab位置
    private static final int mHomepagePosition = 0;
    /**
     * Each index must match the fragment's place in mFragmentList and the matching entries of the
     * icon and text arrays.
     */
    private static final int mSurroundPosition = 1;
    private static final int mCarServicePosition = 2;
    private static final int mUserpagePosition = 3;

    // 个推所需权限的请求码（0 由首页/车服务页拨打电话使用，301 由首页定位使用）
    private static final int REQUEST_PUSH_PERMISSION = 100;
    // 首页、车服务页拨打电话时通过本页面申请权限使用的请求码
    private static final int REQUEST_CALL_PHONE_PERMISSION = 0;

    /**
     * Indexed by tab position. For each tab, switchTab picks from this array or from
     * TAB_UNSELECT_ICONS, so both need four entries in mTabIcons order.
     */
    private static final int[] TAB_SELECT_ICONS = {R.drawable.ic_tab_home_select,
            R.drawable.ic_surround_tab_select, R.drawable.ic_car_service_tab_select, R.drawable.ic_my_tab_select};
    private static final int[] TAB_UNSELECT_ICONS = {R.drawable.ic_home_tab_unselect,
            R.drawable.ic_surround_tab_unselect, R.drawable.ic_car_service_tab_unselect, R.drawable.ic_my_tab_unselect};

    private NoSlideViewPager viewpagerMain;
    /**
     * The bottom tab bar. Events and the back key hide or show it, and switchTab never touches its
     * visibility.
     */
    private RelativeLayout mRalyoutBottom;
    /**
     * Tab icons and labels, filled in initView in tab order and indexed by position in switchTab.
     */
    private ImageView[] mTabIcons;
    private TextView[] mTabTexts;
    private ImageView mIvMyDot;
    /**
     * A full-screen ad overlay, made visible by showAlertAdd when the ad has an image URL.
     */
    private HomeAdShowView homeAdShowView;

    /**
     * Kept apart from the list so location permission results can reach it whichever tab is
     * showing.
     */
    private HomepageFragment homepageFragment;
    private List<BaseJSJKFragment> mFragmentList;
    /**
     * The tab now shown. Only switchTab assigns it after initialization;
     * onRequestPermissionsResult, onKeyDown and the SurroundTabGoneEvent handler read it.
     */
    private int mCurrentPosition = mHomepagePosition;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_home_page_fragment);
        // Registered here and unregistered in onDestroy. The onEventMainThread methods receive
        // posted events on the main thread.
        EventBus.getDefault().register(this);
        viewpagerMain = (NoSlideViewPager) findViewById(R.id.viewpager_main);
        mRalyoutBottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);
        // Array order fixes tab order: 0 home, 1 surround, 2 car service, 3 user.
        mTabIcons = new ImageView[]{(ImageView) findViewById(R.id.imgview_home_page),
                (ImageView) findViewById(R.id.imgview_surround),
                (ImageView) findViewById(R.id.imgview_car_service),
                (ImageView) findViewById(R.id.imgview_my)};
        mTabTexts = new TextView[]{(TextView) findViewById(R.id.tv_home_page),
                (TextView) findViewById(R.id.tv_surround),
                (TextView) findViewById(R.id.tv_car_service),
                (TextView) findViewById(R.id.tv_my)};
        mIvMyDot = (ImageView) findViewById(R.id.imgview_my_dot);
        homeAdShowView = (HomeAdShowView) findViewById(R.id.home_ad_dialog_view);

        // Clicks come back to onClick, which maps each layout id to its tab index.
        findViewById(R.id.rlayout_home_page).setOnClickListener(this);
        findViewById(R.id.rlayout_surround).setOnClickListener(this);
        findViewById(R.id.rlayout_car_service).setOnClickListener(this);
        findViewById(R.id.rlayout_my).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        homepageFragment = new HomepageFragment();
        // 列表顺序即页面位置：0 首页，1 周边，2 车服务，3 我的
        mFragmentList = new ArrayList<>();
        mFragmentList.add(homepageFragment);
        mFragmentList.add(new MapSurroundGaoDeFragment());
        mFragmentList.add(new CarServicepageFragment());
        mFragmentList.add(new UserPageFragment());
        // The adapter draws its pages from mFragmentList, so page i is fragment i.
        viewpagerMain.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), mFragmentList));
        // 所有页面常驻，切换 Tab 不重建
        viewpagerMain.setOffscreenPageLimit(mFragmentList.size());
        // 禁止滑动，只通过底部 Tab 切换
        viewpagerMain.setSetNoScroll(true);
        // Uses switchTab rather than the pager alone, so mCurrentPosition and the tab styling are
        // also set.
        switchTab(mHomepagePosition);

        // 我的 Tab 红点：有未读消息时显示
        mIvMyDot.setVisibility(mContext.isHasDot() ? View.VISIBLE : View.GONE);

        // On Android 6 and later with a permission missing, this only asks for permissions. Push
        // then starts from onRequestPermissionsResult.
        initPushData();
    }

    /**
     * 个推初始化：缺少存储或电话权限时先申请，结果回来后再初始化。
     */
    private void initPushData() {
        PackageManager pkgManager = getPackageManager();
        // Checked through PackageManager for this package. Both permissions must already be
        // granted for push to start at once.
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Below Android 6, permissions are granted at install time, so push starts right away.
        // Otherwise, if either permission is missing, both are requested together and initialize
        // is deferred to the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!sdCardWritePermission || !phoneStatePermission)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, REQUEST_PUSH_PERMISSION);
        } else {
            PushManager.getInstance().initialize(getApplicationContext());
        }
        // 注册个推消息接收服务
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), ReceiveGTIntentService.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code selects the target. Codes not listed here get only the super call.
        switch (requestCode) {
            case REQUEST_PUSH_PERMISSION:
                // 无论是否授权都启动推送
                PushManager.getInstance().initialize(getApplicationContext());
                break;
            case HomepageFragment.LOCATION_CODE:
                // Forwarded straight to the home fragment whichever tab is showing; it relies on
                // initData having assigned homepageFragment.
                homepageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case REQUEST_CALL_PHONE_PERMISSION:
                // 拨打电话权限由当前显示的页面（首页或车服务）申请，结果交回该页面
                mFragmentList.get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * 切换页面并刷新底部 Tab 样式
     */
    private void switchTab(int position) {
        // Set first, because onRequestPermissionsResult and onKeyDown use it to find the shown
        // page.
        mCurrentPosition = position;
        // false switches pages without the slide animation.
        viewpagerMain.setCurrentItem(position, false);
        // Every tab is restyled, not only the old and new ones, so no earlier styling is assumed.
        for (int i = 0; i < mTabIcons.length; i++) {
            boolean selected = i == position;
            mTabIcons[i].setImageResource(selected ? TAB_SELECT_ICONS[i] : TAB_UNSELECT_ICONS[i]);
            // The color resources are resolved through getResources().getColor, with no theme.
            mTabTexts[i].setTextColor(getResources().getColor(selected
                    ? R.color.navigation_bar_select : R.color.navigation_bar_noselect));
        }
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first. Ids other than the four tab layouts match no case and
        // are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlayout_home_page:
                switchTab(mHomepagePosition);
                break;
            case R.id.rlayout_surround:
                switchTab(mSurroundPosition);
                break;
            case R.id.rlayout_car_service:
                switchTab(mCarServicePosition);
                break;
            case R.id.rlayout_my:
                switchTab(mUserpagePosition);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled here; every other key goes to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back never exits from the surround tab. It returns home and re-shows the bottom bar
            // that the surround page may have hidden.
            if (mCurrentPosition == mSurroundPosition) {
                // 周边页返回首页并恢复底部栏
                mRalyoutBottom.setVisibility(View.VISIBLE);
                switchTab(mHomepagePosition);
            } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
                T.showShort(mContext, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // true consumes the event, so the base class does not handle back as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹框广告
     */
    public void showAlertAdd(final BannerAdInfo adInfo) {
        // Nothing is shown without an image URL. adInfo is dereferenced directly, so it must not
        // be null.
        if (!StringUtils.isEmpty(adInfo.getBannerImageUrl())) {
            homeAdShowView.setVisibility(View.VISIBLE);
            homeAdShowView.setDialogAdView(adInfo);
            // 广告点击：有跳转地址时打开 h5 页面
            homeAdShowView.setOnLoadWebviewUrlListener(new HomeAdShowView.OnLoadWebviewUrlListener() {
                @Override
                public void onLoadWebviewUrl() {
                    // The link is checked at click time, so the overlay still appears for ads
                    // without one; tapping such an ad does nothing.
                    if (!StringUtils.isEmpty(adInfo.getInteractiondeepUrl())) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebViewActivity.class);
                        // These extras are read by WebViewActivity: the target URL, an empty JSON
                        // object as parameters, a native title bar, and the internal-H5 flag.
                        intent.putExtra("WEBVIEW_URL_INTENT", adInfo.getInteractiondeepUrl());
                        intent.putExtra("WEBVIEW_PARAM_INTENT", new JSONObject().toString());
                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        // NEW_TASK is required when mContext is not an Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 周边页点击返回：回到首页并显示底部栏
     */
    public void onEventMainThread(SurroundBackEvent surroundBackEvent) {
        // A false flag leaves the tab and bar unchanged.
        if (surroundBackEvent.getSurroundBack()) {
            mRalyoutBottom.setVisibility(View.VISIBLE);
            switchTab(mHomepagePosition);
        }
    }

    /**
     * 周边页选中搜索结果后隐藏底部栏（只在周边页显示时生效）
     */
    public void onEventMainThread(SurroundTabGoneEvent surroundTabGoneEvent) {
        // On any other tab the event is ignored, so it cannot change the bar while another page is
        // shown.
        if (mCurrentPosition == mSurroundPosition) {
            mRalyoutBottom.setVisibility(surroundTabGoneEvent.getSurroundTabGone() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 我的页面通知：true 显示红点，false 隐藏
     */
    public void onEventMainThread(MyDotEvent myDotEvent) {
        // Applies on any tab, so the dot follows the latest of this event, JsEvent and the initial
        // isHasDot check.
        mIvMyDot.setVisibility(myDotEvent.getMyDot() ? View.VISIBLE : View.GONE);
    }

    /**
     * H5 页面通知（JsHelper type 5/7 底部栏显示或隐藏，type 6 我的 Tab 红点）
     */
    public void onEventMainThread(JsEvent jsEvent) {
        // The constant's equals is called, so a null event name matches neither branch and does
        // nothing.
        if ("event_visibility_action".equals(jsEvent.getEvent())) {
            // Unlike SurroundTabGoneEvent, this applies whichever tab is showing.
            mRalyoutBottom.setVisibility(jsEvent.isShowTab() ? View.VISIBLE : View.GONE);
        } else if ("event_red_point_visibility_action".equals(jsEvent.getEvent())) {
            mIvMyDot.setVisibility(jsEvent.isShow() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initView. Without it, EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
