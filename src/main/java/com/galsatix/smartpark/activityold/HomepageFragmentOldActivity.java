/*
 * Hosts four pages (home, map, car service, user) in a pager with swiping turned off, plus a
 * bottom bar whose tab clicks, EventBus events and the back key all move the pager with
 * setCurrentItem and then call setGuide. setGuide swaps selected and unselected icons and text
 * colors, and uses mPreClickPos as the tab being left. initView binds the views and registers for
 * events, and initData depends on those views being bound. initData builds the pages, loads the
 * tab drawables, starts push setup, stores the last known location on the application object and
 * asks the server whether this device or IP is banned. isShowSurroundFragment records whether the
 * map tab is showing, so back returns to home instead of starting the exit countdown.
 */
package com.galsatix.smartpark.activityold;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.igexin.sdk.PushManager;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.NetUtils;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.carservice.CarServicepageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragment;
import com.galsatix.smartpark.activityold.fragment.HomepageOldFragment;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.service.GTPushService;
import com.galsatix.smartpark.service.ReceiveGTIntentService;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.NetWorkUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.HomeAdShowView;
import com.galsatix.smartpark.view.NoSlideViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The four tab layouts use this activity as their click listener, so onClick below must handle
 * each of their ids.
 */
public class HomepageFragmentOldActivity extends BaseJSGoodFragmentActivity {

    /**
     * Set true by the map tab click and by ShowSurrounFragmentEvent, and set false by the other
     * tab clicks, by SurroundBackEvent and by back on the map tab. onKeyDown reads it to choose
     * between returning to home and the exit countdown.
     */
    private boolean isShowSurroundFragment;

    private HomepageOldFragment homePageOldFragment;
    private MapSurroundFragment mapSurroundFragment;
    private MapSurroundGaoDeFragment gaodeMapFragment;   // 高德地图
    private CarServicepageFragment carServicepageFragment;// 车服务
    private UserPageFragment userPageFragmentOld;

    private NoSlideViewPager viewpagerMain;
    private HomePagerAdapter homePagerAdapter;
    /**
     * Each tab has an icon, a text and a clickable layout, and setGuide and setOtherGuide pick
     * them by position 0 to 3.
     */
    private ImageView imgHomepage, imgSurround, imgCarService, imgMy;
    private RelativeLayout rlHomePage,rlSurround,rlCarService,rlMy;
    private TextView tvHomePage ,tvSurround, tvCarService,tvMy;

    /**
     * Loaded once in initDrawableRes. setGuide applies the selected set to the new tab and
     * setOtherGuide applies the unselected set to the tab being left.
     */
    private Drawable mHomePageSelectDraw,mSurroundSelectDraw,mCarServicePageSelectDraw,mUserPageSelectDraw;
    private Drawable mHomePageUnselectDraw,mSurroundUnselectDraw,mCarServicePageUnselectDraw,mUserPageUnselectDraw;
    /**
     * Bottom tab bar container. SurroundTabGoneEvent may hide it, and back on the map tab or
     * SurroundBackEvent makes it visible again when returning to home.
     */
    private RelativeLayout mRalyoutBottom;
    private LinearLayout mLlBottom;
    /**
     * Made visible only by showAlertAdd, and only when the ad has an image URL.
     */
    private HomeAdShowView homeAdShowView;

    private TextView mTvBannedContent;

    /**
     * Application object, set in initData. It holds the location and dot flag written here, and it
     * is the Context used for toasts and for starting the web page.
     */
    private GlobalApplication mContext;

    public interface OnMallScrollToTopListener {
        void OnMallScrollToTop();
    }

    private OnMallScrollToTopListener onMallScrollToTopListener;
    // 底部Tab位置
    private static final int mHomepagePosition = 0;
    /**
     * These values must match the order in which initData adds the pages. They are case labels in
     * setGuide and setOtherGuide, so they have to stay compile-time constants.
     */
    private static final int mSurroundPosition = 1;
    private static final int mCarServicePosition = 2;
    private static final int mUserpagePosition = 3;
    /**
     * The tab currently highlighted. setGuide overwrites it at the end of every call, so
     * setOtherGuide still sees the previous tab. It starts at 0, so setGuide(0) at start changes
     * nothing and the home tab's first look comes from the layout.
     */
    private int mPreClickPos = 0;
    private ImageView mIvMyDot;

    private Object locationData;


    private GoogleApiClient client;

    public void setOnMallScrollToTopListener(OnMallScrollToTopListener onMallScrollToTopListener) {
        this.onMallScrollToTopListener = onMallScrollToTopListener;
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so currentTimeMillis
     * minus 0 is above 2000 and the first back press always shows the hint.
     */
    private long mExitTime;
    /**
     * Shown by queryBanned when the IP, the device or both are reported as banned. Nothing in this
     * class hides it again.
     */
    private RelativeLayout mRlBannedView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must come before every findViewById below, because the views are looked up in this
        // layout.
        setCustomView(R.layout.activity_home_page_fragment_old);
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        viewpagerMain = (NoSlideViewPager) findViewById(R.id.viewpager_main);
        imgHomepage = (ImageView) findViewById(R.id.imgview_home_page);
        imgSurround= (ImageView) findViewById(R.id.imgview_surround);
        imgCarService = (ImageView) findViewById(R.id.imgview_car_service);
        mRalyoutBottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);
        imgMy = (ImageView) findViewById(R.id.imgview_my);
        rlHomePage = (RelativeLayout) findViewById(R.id.rlayout_home_page);
        rlSurround = (RelativeLayout) findViewById(R.id.rlayout_surround);
        rlCarService = (RelativeLayout) findViewById(R.id.rlayout_car_service);
        rlMy = (RelativeLayout) findViewById(R.id.rlayout_my);
        mLlBottom = (LinearLayout) findViewById(R.id.llayout_bottom);
        homeAdShowView = (HomeAdShowView) findViewById(R.id.home_ad_dialog_view);

        // Clicks on these layouts reach onClick, which switches on the view id.
        rlHomePage.setOnClickListener(this);
        rlSurround.setOnClickListener(this);
        rlCarService.setOnClickListener(this);
        rlMy.setOnClickListener(this);

        tvHomePage = (TextView) findViewById(R.id.tv_home_page);
        tvSurround= (TextView) findViewById(R.id.tv_surround);
        tvCarService= (TextView) findViewById(R.id.tv_car_service);
        tvMy = (TextView) findViewById(R.id.tv_my);
        mIvMyDot = (ImageView) findViewById(R.id.imgview_my_dot);
        mRlBannedView = (RelativeLayout) findViewById(R.id.rl_banned_view);
        mTvBannedContent = (TextView) findViewById(R.id.tv_banned_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The cast requires the manifest's application class to be GlobalApplication; otherwise it
        // throws ClassCastException.
        mContext = (GlobalApplication) getApplicationContext();
        List<BaseJSJKFragment> mFragmentList = new ArrayList<BaseJSJKFragment>();
        homePageOldFragment = new HomepageOldFragment();

        mapSurroundFragment = new MapSurroundFragment();
        gaodeMapFragment = new MapSurroundGaoDeFragment();
        carServicepageFragment = new CarServicepageFragment();
        userPageFragmentOld = new UserPageFragment();
        mFragmentList.add(homePageOldFragment);
        // List order fixes the page indexes: 0 home, 1 map, 2 car service, 3 user page, one per
        // tab. setCurrentItem calls and setGuide indexes refer to these positions.
        mFragmentList.add(gaodeMapFragment);
        mFragmentList.add(carServicepageFragment);
        mFragmentList.add(userPageFragmentOld);
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), mFragmentList);
        viewpagerMain.setAdapter(homePagerAdapter);
        viewpagerMain.setOnPageChangeListener(new MyOnPageChangeListener());
        // An offscreen limit equal to the page count keeps all four pages alive, so switching tabs
        // does not rebuild any of them.
        viewpagerMain.setOffscreenPageLimit(mFragmentList.size());
        viewpagerMain.setSetNoScroll(true);
        // mPreClickPos is 0 here, so the pager opens on the home page.
        viewpagerMain.setCurrentItem(mPreClickPos);

        // The drawables must be loaded before any tab change reaches setGuide, or the icons would
        // be set to null.
        initDrawableRes();
        initPushData();
        // A missing connection only produces a long toast; startup goes on regardless.
        boolean isConnected=NetUtils.isNetWorkConnected(mContext);
        if(!isConnected){
            T.showLong(mContext,"网络未开启,请开启网络");
        }
        //获取地理位置数据
        getLocationData();

        // A true flag means there are unread messages (the user page sets it), so the "my" dot
        // shows; otherwise it is hidden on start.
        boolean hasDot = mContext.isHasDot();
        if(!hasDot){
            mIvMyDot.setVisibility(View.GONE);
        }

        //查询设备和IP封禁状态
        queryBanned();
    }

    /**
     * Sends deviceNo, loginIP and topAccount as JSON to the banned-info endpoint. The response is
     * read inside the HTTP callback, and parsing plus view changes are posted with runOnUiThread
     * because views may only be changed on the main thread. A failure, an empty body or a code
     * other than "200" leaves the banned view as it was. Any exception while building the request
     * is printed and dropped.
     */
    private void queryBanned() {
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceNo = IdentificationUtils.getPhoneSign(this);
            String localIPAddress = NetWorkUtils.getLocalIpAddress(this);
            jsonObject.put("deviceNo",deviceNo);// app设备唯一标识
            jsonObject.put("loginIP",localIPAddress);// app本机IP
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);

            HttpUtils.sendHttpRequest(Constants.QUERY_BANNED_INFO, jsonObject.toString(), new CommonHttpCallback(this){
                @Override
                public void onFailure(Call call, IOException e) {
                    HomepageFragmentOldActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    super.onResponse(call,response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // body().string() consumes the response stream, so responseData is the only
                    // copy the UI runnable can use.
                    final String responseData=response.body().string();
                    if(!StringUtils.isEmpty(responseData)){
                        HomepageFragmentOldActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String code = jsonObject.getString("code");
                                    // data is parsed before code is checked. A non-200 reply
                                    // without a data field therefore throws here and lands in the
                                    // catch below. getString also accepts an object value, because
                                    // it returns that object's JSON text, which is parsed again.
                                    String data = jsonObject.getString("data");
                                    JSONObject dataObject = new JSONObject(data);
                                    if(code.equals("200")){
                                        String ipstatus = dataObject.getString("ipstatus");
                                        String deviceStatus = dataObject.getString("deviceStatus");
                                        String helpPhone = dataObject.getString("helpPhone");

                                        // The case where both flags are "2" is checked first, so
                                        // the combined message wins. With ipstatus "2" and
                                        // deviceStatus "1" the IP-only branch runs. Any other pair
                                        // of values leaves the view unchanged.
                                        if(ipstatus.equals("2") && deviceStatus.equals("2")){
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String content = "该设备和IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                            mTvBannedContent.setText(StringUtils.ToDBC(content));
                                        } else if(ipstatus.equals("2")){
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String content = "当前IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                            mTvBannedContent.setText(StringUtils.ToDBC(content));
                                        }  else if(deviceStatus.equals("2")){
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String content = "该设备已被封禁，请联系客服进行处理"+helpPhone;
                                            mTvBannedContent.setText(StringUtils.ToDBC(content));
                                        }

                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking: each onResume call here is matched by the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * On API 23 and above, if either permission is missing, push initialize waits for the
     * permission reply; in every other case it runs at once. The intent service is registered
     * right away on both paths, before any reply arrives.
     */
    private void initPushData() {
        PackageManager pkgManager = getPackageManager();
        // 读写 sd card 权限, android6.0及以上需在初始化之前申请
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // read phone state 权限
        boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // From SDK 23 on, a missing storage or phone-state permission is asked for first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!sdCardWritePermission || !phoneSatePermission)) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());
        }

        // 注册个推消息接收服务
        PushManager.getInstance().registerPushIntentService(getApplicationContext(),ReceiveGTIntentService.class);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes each permission reply by request code. Codes not listed go to the base class.
        switch (requestCode) {
            case REQUEST_PUSH_PERMISSION: {
                // Both branches initialize push, so push starts once the dialog closes whatever
                // the user chose.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PushManager.getInstance().initialize(this.getApplicationContext());
                } else {
                    PushManager.getInstance().initialize(this.getApplicationContext());
                }
                break;
            }
            case REQUEST_CALL_PHONE_PERMISSION:
                // The car service page asks for CALL_PHONE through this activity; the call goes
                // on there.
                carServicepageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case REQUEST_LOCATION_PERMISSION:
                // A denied result returns early. An empty result array, as on a cancelled dialog,
                // skips the loop and falls to break.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // 0 is the car service page's CALL_PHONE request, so push asks with its own code.
    private final static int REQUEST_PUSH_PERMISSION = 100;
    private final static int REQUEST_CALL_PHONE_PERMISSION = 0;
    /**
     * The codes must stay distinct, because the switch above picks the handler by value alone.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 1;

    private void requestPermission() {
        // Both permissions are asked in one dialog with code 100. The reply handler treats exactly
        // two granted results as success.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PUSH_PERMISSION);
    }

    private Class userPushService = GTPushService.class;

    /**
     * Loads all eight tab icons once; setGuide and setOtherGuide only swap these references.
     */
    private void initDrawableRes(){
        mHomePageUnselectDraw = getResources().getDrawable(R.drawable.ic_home_tab_unselect);//首页
        mSurroundUnselectDraw = getResources().getDrawable(R.drawable.ic_surround_tab_unselect);//全景
        mCarServicePageUnselectDraw = getResources().getDrawable(R.drawable.ic_car_service_tab_unselect);//车服务
        mUserPageUnselectDraw = getResources().getDrawable(R.drawable.ic_my_tab_unselect);//我的

        mHomePageSelectDraw = getResources().getDrawable(R.drawable.ic_tab_home_select);
        mSurroundSelectDraw = getResources().getDrawable(R.drawable.ic_surround_tab_select);
        mCarServicePageSelectDraw = getResources().getDrawable(R.drawable.ic_car_service_tab_select);
        mUserPageSelectDraw = getResources().getDrawable(R.drawable.ic_my_tab_select);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the map tab returns to home, showing the bottom bar again in case
        // SurroundTabGoneEvent hid it. On other tabs, two presses within 2000 ms exit. For
        // example, a first press at t=10000 stores mExitTime. A second press at 11500 gives 1500,
        // not above 2000, so finish and System.exit run. A second press at 12500 gives 2500 and
        // shows the hint again. Every back press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isShowSurroundFragment) {
                isShowSurroundFragment = false;
                mRalyoutBottom.setVisibility(View.VISIBLE);
                viewpagerMain.setCurrentItem(mHomepagePosition, false);
                setGuide(mHomepagePosition);
            }else{
                // 进行安全退出App处理
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    T.showShort(mContext, "再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 获取地理位置数据
     *
     */
    @SuppressWarnings("unused")
    public void getLocationData() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的地理位置提供器
        List<String> providers = locationManager.getProviders(true);
        String provider;
        // Among enabled providers GPS wins over network. With neither enabled, nothing is stored.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        // Only the cached last fix is read and no updates are requested, so a null result, meaning
        // nothing is cached yet, leaves the coordinates already on the application object
        // unchanged.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            mContext.setLocationLatitude(location.getLatitude());
            mContext.setLocationLongtitude(location.getLongitude());
        }

    }

    public void setLocationData(Object location) {
        this.locationData = location;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // client holds an App Indexing API client; onStart and onStop below only call through to
        // super.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds a completed view action whose object carries a page name and a URL, in the form the
     * App Indexing API takes.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("CarServicepageFragment Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only onPageSelected acts, so tab highlighting follows every page change. Callers also call
     * setGuide right after setCurrentItem, so whichever of the two calls runs second finds
     * mPreClickPos already equal to the page and changes nothing. Selecting the page already shown
     * does not fire onPageSelected.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            setGuide(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 导航效果
     * @param click
     */
    public void setGuide(int click) {
        // Highlights the tab at click and, through setOtherGuide, dims the tab in mPreClickPos;
        // this must happen before mPreClickPos is updated below. For example, going from car
        // service (2) to home (0), the home icon and text turn selected, setOtherGuide sees 2 and
        // unselects car service, and then mPreClickPos becomes 0. Passing the tab already
        // highlighted changes nothing.
        switch(click)
        {
            case mHomepagePosition:
                if (mPreClickPos != click) {
                    imgHomepage.setImageDrawable(mHomePageSelectDraw);
                    tvHomePage.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mSurroundPosition:
                if (mPreClickPos != click) {
                    imgSurround.setImageDrawable(mSurroundSelectDraw);
                    tvSurround.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mCarServicePosition:
                if (mPreClickPos != click) {
                    imgCarService.setImageDrawable(mCarServicePageSelectDraw);
                    tvCarService.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mUserpagePosition:
                if (mPreClickPos != click) {
                    imgMy.setImageDrawable(mUserPageSelectDraw);
                    tvMy.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            default:
                break;
        }
        // Stored on every call, even for an index the switch ignores. For example, after
        // setGuide(5), the next setGuide(0) reaches the default case in setOtherGuide, and the tab
        // lit before 5 keeps its selected look.
        mPreClickPos = click;
    }

    /**
     * Reads mPreClickPos, so it only works while that field still holds the tab being left.
     * setGuide calls it before updating the field.
     */
    private void setOtherGuide() {
        switch(mPreClickPos)
        {
            case mHomepagePosition:
                imgHomepage.setImageDrawable(mHomePageUnselectDraw);
                tvHomePage.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mSurroundPosition:
                imgSurround.setImageDrawable(mSurroundUnselectDraw);
                tvSurround.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mCarServicePosition:
                imgCarService.setImageDrawable(mCarServicePageUnselectDraw);
                tvCarService.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mUserpagePosition:
                imgMy.setImageDrawable(mUserPageUnselectDraw);
                tvMy.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab click moves the pager without animation and then updates the highlighting. Only
        // the map tab sets isShowSurroundFragment true. The car service click leaves hasToTop as
        // it was, while the other three clear it. Ids not listed do nothing.
        switch (v.getId()){
            case R.id.rlayout_home_page:
                viewpagerMain.setCurrentItem(mHomepagePosition, false);
                setGuide(mHomepagePosition);
                isShowSurroundFragment = false;
                hasToTop = false;
                break;
            case R.id.rlayout_surround:
                viewpagerMain.setCurrentItem(mSurroundPosition, false);
                setGuide(mSurroundPosition);
                isShowSurroundFragment = true;
                hasToTop = false;
                break;
            case R.id.rlayout_car_service:
                viewpagerMain.setCurrentItem(mCarServicePosition, false);
                setGuide(mCarServicePosition);
                isShowSurroundFragment = false;
                break;
            case R.id.rlayout_my:
                viewpagerMain.setCurrentItem(mUserpagePosition, false);
                setGuide(mUserpagePosition);
                isShowSurroundFragment = false;
                hasToTop = false;
                break;
        }
    }


    /**
     * 弹框广告
     */
    public void showAlertAdd(final BannerAdInfo adInfo) {
        // adInfo must be non-null. An ad without an image URL does nothing, so the ad view keeps
        // its current visibility. The click listener is replaced on each call, so only the latest
        // ad's link opens.
        if (!StringUtils.isEmpty(adInfo.getBannerImageUrl())) {
            homeAdShowView.setVisibility(View.VISIBLE);
            homeAdShowView.setDialogAdView(adInfo);

            /**
             * 广告view 点击
             */
            homeAdShowView.setOnLoadWebviewUrlListener(new HomeAdShowView.OnLoadWebviewUrlListener() {
                @Override
                public void onLoadWebviewUrl() {
                    // A click without a deep link does nothing. Otherwise a web page opens with
                    // that URL, an empty JSON object as its parameter, and both native title bar
                    // and internal flags set to true.
                    if (!StringUtils.isEmpty(adInfo.getInteractiondeepUrl())) {
                        // 跳到h5页面
                        JSONObject obj = new JSONObject();
                        String url = adInfo.getInteractiondeepUrl();
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebViewActivity.class);
                        intent.putExtra("WEBVIEW_URL_INTENT", url);
                        intent.putExtra("WEBVIEW_PARAM_INTENT", obj.toString());
                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        // The activity is started from the application context rather than an
                        // activity, and that requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Only a true flag acts. It returns to the home tab and shows the bottom bar, so back then
     * acts as on the home tab.
     */
    public void   onEventMainThread(SurroundBackEvent surroundBackEvent) {
        boolean surroundBack = surroundBackEvent.getSurroundBack();
        if(surroundBack){
            isShowSurroundFragment = false;
            mRalyoutBottom.setVisibility(View.VISIBLE);
            viewpagerMain.setCurrentItem(mHomepagePosition, false);
            setGuide(mHomepagePosition);
        }
    }

    /**
     * The surround page hides (true) or shows the bottom bar, only while it is the tab shown.
     */
    public void   onEventMainThread(SurroundTabGoneEvent surroundTabGoneEvent) {
        boolean isHide = surroundTabGoneEvent.getSurroundTabGone();
        // The check uses the highlighted tab in mPreClickPos, not isShowSurroundFragment.
        if (mPreClickPos == mSurroundPosition) {
            mRalyoutBottom.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    public void onEventMainThread(MyDotEvent myDotEvent) {
        boolean hasDot = myDotEvent.getMyDot();
        // The user page posts true when there are unread messages: true shows the dot, false
        // hides it, and the flag is saved.
        mIvMyDot.setVisibility(hasDot ? View.VISIBLE : View.GONE);
        // Saving the flag on the application object lets initData restore the dot the next time
        // this activity is created.
        mContext.setHasDot(hasDot);
    }

    private boolean hasToTop;

    /**
     * Opens the map tab from elsewhere. Unlike SurroundBackEvent, it leaves the bottom bar's
     * visibility as it is.
     */
    public void onEventMainThread(ShowSurrounFragmentEvent showSurroundEvent) {
        isShowSurroundFragment = true;
        viewpagerMain.setCurrentItem(mSurroundPosition, false);
        setGuide(mSurroundPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
