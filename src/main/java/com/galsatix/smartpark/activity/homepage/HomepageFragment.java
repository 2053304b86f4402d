/*
 * Drives the home screen: it binds the views, then on every resume re-reads banners, news and
 * nearby parking lots and, for a signed-in user, the profile, arrears orders and current parking
 * records, each from its own HTTP request whose reply is parsed on the UI thread. Location works
 * in two stages: system LocationManager updates only act as triggers that start one shared AMap
 * client, and that client's callback stores coordinates, address and district in mContext and
 * starts a live-weather search whose result fills the title. The arrears list, the profile and the
 * parking list are fields shared by several replies, so whichever reply arrives last decides what
 * the title bar and lists show. initView must bind the views before initData, onResume or
 * setUserVisibleHint touch them, and onStop and onDestroy undo the location work that requestGps
 * and onResume start.
 */
package com.galsatix.smartpark.activity.homepage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.JSUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragment;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.HomeParkingAdapter;
import com.galsatix.smartpark.adapter.MainNewsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.aop.AopOnclick;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.bean.UserPageInfo;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.GetLocationEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.util.DialogUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.CompoundListView;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.MyScrollView;
import com.galsatix.smartpark.view.NavigationPopupWindow;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.ReflectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab fragment; it also receives taps on in-progress parking cards from HomeParkingAdapter
 * and live-weather replies from the AMap weather search, and both are routed back to methods of
 * this class.
 */
public class HomepageFragment extends BaseJSGoodFragment implements HomeParkingAdapter.OnHomeParkingOrderClickListener, WeatherSearch.OnWeatherSearchListener {

    /**
     * Request code for the joint fine and coarse location permission request in requestGps;
     * onRequestPermissionsResult handles it together with SYS_LOCATION_CODE.
     */
    public static final int LOCATION_CODE = 301;
    /**
     * Request code passed to startActivityForResult when opening the settings screen, and also
     * accepted as a case in onRequestPermissionsResult.
     */
    private static final int SYS_LOCATION_CODE = 2;
    private RelativeLayout mRlHomeLocationClose;
    private View mViewLine4;
    private RelativeLayout mRlParkingStatus;
    private RelativeLayout mRlNoMoreParking;
    private RelativeLayout mRlGrayNews;
    private RelativeLayout mRlGrayNewsBg;
    private TextView mTvGrayOrderCount;
    private RelativeLayout mRlOrderMsgDot;
    private RelativeLayout mRlTitleHasOrder;
    private RelativeLayout mRlTitleNoLogin;
    private TextView mTvTitleUserMobile;
    private TextView mTvOrderCount;
    private MyScrollView mMyScrollViewContent;
    private AlertDialog mUpdateDialog;
    /**
     * Decode options rebuilt in initBitmapConfig on each resume and used when a single banner
     * image is read from a local file.
     */
    private BitmapFactory.Options mOptions;
    /**
     * Profile filled by queryUserCenterInfo; it stays null until the first successful reply, and
     * showUserInfoMobile shows nothing while it is null.
     */
    private UserPageInfo mUserPageInfo;
    /**
     * Banners of type INDEX copied from GlobalApplication, or one default banner when none exist;
     * both the cycle view click and the single-image click index into it.
     */
    private ArrayList<BannerAdInfo> mBannerAdInfoList;
    /**
     * Nearby lots from queryParkingInfoList; a good reply replaces the field with a new list built
     * by Gson, and item clicks, the navigation button and startDetailActivity read it by position.
     */
    private ArrayList<ParkingNewInfo> mParkinfoList;
    private GaoDeAMapLocationListener mLocationListener;
    private ArrayList<MainNewsInfo> mNewsInfoList;
    private ParkingAdapter mParkInfoAdapter;
    private MainNewsAdapter mNewsAdapter;
    /**
     * Records from queryArrearsOrder; its size chooses between the arrears badge and the welcome
     * text, gates the scroll overlay, and decides whether an arrears click opens one order or the
     * overdue list.
     */
    private ArrayList<ParkRecord> mArrearsInParkingList;
    /**
     * Set once initView has bound the views; setUserVisibleHint does nothing before that, since
     * its queries write into those views.
     */
    private boolean isStartOnCreate = false;
    /**
     * Becomes true when GlobalApplication holds at least one popup ad, after which showAd shows
     * the first of them; once true it stays true for this fragment instance.
     */
    private boolean isShowAd = false;
    private TextView mTvCityWeather;
    private ImageView mImgWeather;
    private ImageView mImgParkingMore;
    private ViewPager mViewPageParkingStatus;
    private HomeParkingAdapter mInParkingPagerAdapter;
    /**
     * All records from the last queryParkingStatus reply, before records whose amount formats as
     * zero are filtered out.
     */
    private ArrayList<ParkRecord> mInParkingList;
    /**
     * Records shown in the parking status pager: those from mInParkingList whose amount, formatted
     * by StringUtils.convertPennyToYuan, differs from the txt_amt_zero string.
     */
    private ArrayList<ParkRecord> mshowParkingList;
    /**
     * Count of records in the last queryParkingStatus reply before filtering.
     */
    private int itemCount;
    private LinearLayout mLlSurroundPark;
    private CompoundListView mListParkInfoView;
    private CompoundListView mListNewsView;
    private LinearLayout mLlNews;
    private TextView mTvParkingMore;
    private View mViewLine2;
    private RelativeLayout mRlParkingMore;
    private RelativeLayout reDebug;
    private ImageView mImgviewSingleAdView;
    private ImageCycleView mAdView;
    /**
     * Image loader rebuilt on each resume; loadSingleAdView uses it for banners that are not an
     * existing local file.
     */
    private HttpPostRequestCommon mHttpPostRequestCommon;
    /**
     * The single AMap location client, created on first use in initGaoDeLocation, stopped in
     * onStop and destroyed in onDestroy.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * 定位相关
     */
    private LocationManager mLocationManager;
    /**
     * Provider name chosen in requestGps or onRequestPermissionsResult; null when neither GPS nor
     * network was enabled at that moment, which skips every requestLocationUpdates call guarded by
     * it.
     */
    private String mLocationProvider;
    /**
     * Request code for the CALL_PHONE permission; a grant that comes back with this code retries
     * callPhone.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 0;
    /**
     * GPS定位监听器
     */
    public LocationListener mGPSLocationListener = new LocationListener() {
        /**
         * Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
         *
         * @param provider 提供者
         * @param status   状态
         * @param extras   provider可选包
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        /**
         * 位置信息变化时触发
         *
         * @param location
         */
        @Override
        public void onLocationChanged(Location location) {
            // Each system location update restarts the AMap client. Coordinates come from that
            // client's own callback, not from this Location.
            if (null != location) {
                initGaoDeLocation();
            }
        }
    };
    /**
     * Query and search object are rebuilt on each getLocationWeather call, so these fields hold
     * only the latest search.
     */
    private WeatherSearchQuery mWeatherQuery;
    private WeatherSearch mWeathersearch;

    /**
     * Binds views and click handlers from activity_home_fragment; it must run before initData,
     * which attaches adapters to the list views found here.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_home_fragment);
        isStartOnCreate = true;
        mMyScrollViewContent = findContentViewById(R.id.scrollview_content);
        mRlTitleNoLogin = findContentViewById(R.id.rl_title_no_login);
        mRlTitleHasOrder = findContentViewById(R.id.rl_title_has_arrears_order);
        mRlOrderMsgDot = findContentViewById(R.id.rl_order_msg_dot);
        mTvTitleUserMobile = findContentViewById(R.id.tv_title_user_mobile);
        mTvOrderCount = findContentViewById(R.id.tv_title_order_count);
        mTvCityWeather = findContentViewById(R.id.tv_city_weather);
        mImgWeather = findContentViewById(R.id.img_weather);
        mImgviewSingleAdView = findContentViewById(R.id.imgview_single_ad_view);
        mAdView = findContentViewById(R.id.ad_view);
        mViewPageParkingStatus = findContentViewById(R.id.vp_parking_status_detail);
        mRlParkingStatus = findContentViewById(R.id.rl_parking_status);
        mRlNoMoreParking = findContentViewById(R.id.rl_no_more_parking);
        mRlHomeLocationClose = findContentViewById(R.id.rl_home_location_close);
        mLlSurroundPark = findContentViewById(R.id.ll_surround_park);
        mListParkInfoView = findContentViewById(R.id.list_main_owner_parking_view);
        mListNewsView = findContentViewById(R.id.list_main_news_view);
        mLlNews = findContentViewById(R.id.ll_news);
        mTvParkingMore = findContentViewById(R.id.tv_parking_more);
        mTvGrayOrderCount = findContentViewById(R.id.tv_top_order_count);
        mRlGrayNews = findContentViewById(R.id.rl_gray_news);
        mRlGrayNewsBg = findContentViewById(R.id.rl_gray_news_bg);
        mRlParkingMore = findContentViewById(R.id.rl_parking_more);
        mViewLine2 = findContentViewById(R.id.view_line2);
        mViewLine4 = findContentViewById(R.id.view_line4);
        mImgParkingMore = findContentViewById(R.id.img_parking_more);
        reDebug = findContentViewById(R.id.reDebug);
        // Each of these rows routes to onClick, which maps the view id to a page or an action.
        findContentViewById(R.id.rl_more_news).setOnClickListener(this);
        findContentViewById(R.id.rl_to_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_car_no_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_berth_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_my_adviser).setOnClickListener(this);
        findContentViewById(R.id.rl_my_car).setOnClickListener(this);
        findContentViewById(R.id.rl_ele_invoice).setOnClickListener(this);
        findContentViewById(R.id.rl_month_card).setOnClickListener(this);
        findContentViewById(R.id.rl_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rl_open_location).setOnClickListener(this);
        findContentViewById(R.id.rl_moving_car).setOnClickListener(this);
        mRlParkingMore.setOnClickListener(this);
        mRlTitleNoLogin.setOnClickListener(this);
        mRlTitleHasOrder.setOnClickListener(this);
        mRlGrayNews.setOnClickListener(this);
        mImgviewSingleAdView.setOnClickListener(this);
        // Fades a dark bar in over the content as the page scrolls, but only while signed in with
        // at least one arrears order.
        mMyScrollViewContent.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (mContext.isLogin() && mArrearsInParkingList.size() > 0) {
                    // The fade distance is twice the bar's measured height; a 60 px bar gives h =
                    // 120.
                    int h = mRlGrayNews.getMeasuredHeight() + mRlGrayNews.getMeasuredHeight();
                    if (scrollY <= 0) {
                        mRlGrayNews.setVisibility(View.GONE);
                        mRlGrayNews.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    } else if (scrollY > 0 && scrollY <= h) {
                        mRlGrayNews.setVisibility(View.VISIBLE);
                        // Alpha grows linearly with scroll: scrollY 60 with h 120 gives scale 0.5
                        // and alpha 88 after the int cast, and scrollY 120 gives 177.
                        float scale = (float) scrollY / h;
                        float alpha = (scale * 177);
                        mRlGrayNews.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
                    } else {
                        mRlGrayNews.setVisibility(View.VISIBLE);
                        // Past the fade distance the bar stays visible at a fixed alpha of 170.
                        mRlGrayNews.setBackgroundColor(Color.argb(170, 0, 0, 0));
                    }
                }
            }
        });

        //进入环境设置
        if (GlobalApplication.instance().isDebug()) {
            // Only debug builds get this entry; a click hands the activity and the view to
            // GlobalApplication.openEnvirDialog.
            reDebug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApplication.instance().openEnvirDialog(getActivity(), reDebug);
                }
            });
        }
    }

    /**
     * Creates the lists and adapters before any request can fill them, then starts location and
     * the version check; these two run once per call here, while the queries in onResume repeat on
     * every resume.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mBannerAdInfoList = new ArrayList<>();
        mNewsInfoList = new ArrayList<>();
        mNewsAdapter = new MainNewsAdapter(getActivity(), mNewsInfoList);
        mListNewsView.setAdapter(mNewsAdapter);
        mArrearsInParkingList = new ArrayList<>();
        mParkinfoList = new ArrayList<>();
        mParkInfoAdapter = new ParkingAdapter(mContext, mParkinfoList, getActivity());
        mListParkInfoView.setAdapter(mParkInfoAdapter);
        // A tapped lot opens its detail page using the same index into mParkinfoList.
        mListParkInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDetailActivity(position);
            }
        });
        mInParkingList = new ArrayList<>();
        requestGps();
        queryVersionInfo();
    }

    /**
     * Refreshes everything the home screen shows: it restarts location, rebuilds the image loader
     * and bitmap options, re-reads banners from GlobalApplication, and sends the news,
     * nearby-parking and, when signed in, the three user queries.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new loader on every resume; queryBannerAd, called a few lines below, can reach
        // loadSingleAdView, which needs it to exist.
        mHttpPostRequestCommon=new HttpPostRequestCommon(mContext);
        initGaoDeLocation();
        initBitmapConfig();
        queryBannerAd();
        queryNewsList();
        // initGaoDeLocation() has just started the client, so this second startLocation()
        // restarts that same client.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
        // System location updates, removed in onStop, are registered again while location is allowed.
        if (mLocationProvider != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1,
                    mGPSLocationListener);
        }
        // Signed-in users get profile, arrears and in-progress parking queries; otherwise the
        // title falls back to the login entry.
        if (mContext!=null&&mContext.isLogin()) {
            queryUserCenterInfo();
            queryArrearsOrder();
            queryParkingStatus();
        } else {
            clearUserInfo();
        }
        // The nearby query runs on every resume with whatever coordinates GlobalApplication holds
        // at that moment.
        queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(), GlobalApplication.instance().getLocationLongtitude());
    }

    /**
     * Picks a system provider and either registers location updates or asks for location
     * permission; a last known location, if any, starts the AMap client at once instead of waiting
     * for the first update.
     */
    private void requestGps() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 返回当前可用的位置提供者的名称列表
        List<String> list = mLocationManager.getProviders(true);
        // GPS is preferred, with the network provider as a fallback. If neither is enabled the
        // provider stays null and no updates are registered.
        if (list.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        }
        // From Android 6.0 both location permissions are checked at run time; earlier versions go
        // straight to registration when a provider exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mLocationProvider == null) {
                    return;
                }
                //Android6.0 需要动态获取权限
                //监听位置变化，第二个和第三个参数分别为更新的最短时间minTime和最短距离minDistace
                mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1,
                        mGPSLocationListener);
                //获取最后一次已知的位置
                Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                if (location != null) {
                    initGaoDeLocation();
                }
            } else {
                // Without both permissions the system dialog is shown; its answer arrives in
                // onRequestPermissionsResult under LOCATION_CODE, which registers the updates
                // there.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }
        } else if (mLocationProvider != null) {
            mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1,
                    mGPSLocationListener);
            //获取最后一次已知的位置
            Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
            if (location != null) {
                initGaoDeLocation();
            }
        }
    }


    /**
     * Called from onResume, from each system location update and after a last known location is
     * found, so repeated calls must stay cheap.
     */
    private void initGaoDeLocation() {
        // The listener, the client and the option object are built on the first call only; later
        // calls restart that one client.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
            return;
        }
        mLocationListener = new GaoDeAMapLocationListener();
        // The client is built on the application context obtained through ReflectUtils rather than
        // on the fragment's activity.
        mLocationClient = new AMapLocationClient(ReflectUtils.getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(60000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // With a 60000 ms interval the listener fires again about once a minute while the client
        // runs, and each successful fix starts a new weather search.
        mLocationClient.startLocation();
    }


    /**
     * Requests live weather for the city name from the last AMap fix; the reply arrives in
     * onWeatherLiveSearched on this fragment.
     */
    private void getLocationWeather(String city) {
        mWeatherQuery = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        mWeathersearch = new WeatherSearch(getActivity());
        mWeathersearch.setOnWeatherSearchListener(this);
        mWeathersearch.setQuery(mWeatherQuery);
        mWeathersearch.searchWeatherAsyn();
    }

    /**
     * Only live weather is ever requested, so forecast replies need no handling.
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {

    }

    /**
     * Writes the district and temperature into the title and picks a weather icon; a non-success
     * code or an empty result leaves the previous text and icon in place.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (weatherLiveResult != null && weatherLiveResult.getLiveResult() != null) {
                LocalWeatherLive weatherlive = weatherLiveResult.getLiveResult();
                // Without a stored district the saved default city is shown alone, with no
                // temperature; with district X and temperature 26 the text is X 26°C.
                if (TextUtils.isEmpty(mContext.getLocationDistrict())) {
                    mTvCityWeather.setText(SPManageUtils.getInstance(mContext).getSPString(Constants.CURRENT_DEFAULT_CITY, ""));
                } else {
                    mTvCityWeather.setText(mContext.getLocationDistrict() + " " + weatherlive.getTemperature() + "°C");
                }
                showWeatherLogo(weatherlive.getWeather());
            }
        }
    }

    /**
     * Picks an icon by substring tests on the weather text in a fixed order, and the first branch
     * that matches wins. A text containing 大雨-暴雨 also contains 大雨, so it gets the rain icon from
     * the second branch, and 晴间多云 reaches the cloud icon before the plain 晴 test at the end. Text
     * that matches nothing hides the icon.
     */
    private void showWeatherLogo(String weather) {
        mImgWeather.setVisibility(View.VISIBLE);
        if (weather.contains("多云") || weather.contains("晴间多云") || weather.contains("少云")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_yun);
        } else if (weather.contains("小雨") || weather.contains("中雨") || weather.contains("大雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weaher_yu);
        } else if (weather.contains("小雪") || weather.contains("中雪") || weather.contains("大雪")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_xue);
        } else if (weather.contains("阵雨") || weather.contains("强阵雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_zhen_yu);
        } else if (weather.contains("雨夹雪") || weather.contains("雨雪")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_yu_xue);
        } else if (weather.contains("雷雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_lei_yu);
        } else if (weather.contains("暴雨") || weather.contains("大暴雨") || weather.contains("大雨-暴雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_over_baoyu);
        } else if (weather.contains("雾") || weather.contains("霾")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_mai);
        } else if (weather.contains("沙")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_sha);
        } else if (weather.contains("晴")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_qing);
        } else {
            mImgWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the title to the signed-out state: GlobalApplication preferences are cleared, the
     * login entry is shown, and the welcome text, arrears bar, parking status section and scroll
     * overlay are hidden. Called when not signed in and when the profile reply returns code
     * MB100008.
     */
    private void clearUserInfo() {
        GlobalApplication.clearPreferences();
        mRlTitleHasOrder.setVisibility(View.GONE);
        mTvTitleUserMobile.setVisibility(View.GONE);
        mRlTitleNoLogin.setVisibility(View.VISIBLE);
        mRlParkingStatus.setVisibility(View.GONE);
        mRlGrayNews.setVisibility(View.GONE);
    }

    /**
     * Refreshes news, nearby parking and, when signed in, the user sections each time the tab
     * becomes visible. The nearby query runs only once mContext holds a latitude other than 0.0,
     * although the coordinates it sends come from GlobalApplication.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isStartOnCreate) {
            if (isVisibleToUser) {
                queryNewsList();
                if (mContext!=null&&mContext.getLocationLatitude() != 0.0) {
                    queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(), GlobalApplication.instance().getLocationLongtitude());
                }
                if (mContext!=null&&mContext.isLogin()) {
                    // The welcome text is drawn first from the profile already held, before the
                    // new replies arrive.
                    showUserInfoMobile();
                    queryUserCenterInfo();
                    queryArrearsOrder();
                    queryParkingStatus();
                } else {
                    clearUserInfo();
                }
            }
        }
    }

    /**
     * Maps each clicked view to an action: some act directly, the rest set a page url plus two
     * flags. isTakeToken marks pages that need a signed-in user and isStartWebViewActivity marks
     * pages opened in WebViewActivity; the block after the switch turns them into one intent. Any
     * exception, including an index error on an empty list, is caught and only printed.
     */
    @Override
    @AopOnclick
    public void onClick(View v) {
        super.onClick(v);
        try {
            String url = "";
            boolean isTakeToken = false;
            boolean isStartWebViewActivity = false;
            // Extra parameters for the page, passed as a JSON string in WEBVIEW_PARAM_INTENT; only
            // the overdue list adds a field.
            JSONObject json = new JSONObject();
            switch (v.getId()) {
                case R.id.rl_title_no_login://登录
                    url = Constants.MY_HOMEPAGE_LOGIN;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_title_has_arrears_order://欠费订单
                case R.id.rl_gray_news:
                    // One arrears order opens its detail page directly and leaves both flags
                    // false; two or more open the overdue list; none does nothing.
                    if (mArrearsInParkingList.size() == 1) {
                        startOrderDetailActivity(mArrearsInParkingList.get(0));
                    } else if (mArrearsInParkingList.size() > 1) {
                        isTakeToken = true;
                        isStartWebViewActivity = true;
                        url = Constants.OVERDUE_PAY;
                        json.put("parkingRecordStatus", "3");
                    }
                    break;
                case R.id.imgview_single_ad_view://广告
                    // The single-image view is only visible with exactly one banner, so the click
                    // uses index 0.
                    if (mBannerAdInfoList.size() == 1) {
                        startAdActivity(mBannerAdInfoList.get(0));
                    }
                    break;
                case R.id.rl_open_location:
                    // Retries the nearby query with the coordinates currently in
                    // GlobalApplication.
                    queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(), GlobalApplication.instance().getLocationLongtitude());
                    break;
                case R.id.rl_to_parking://找停车场
                    url = Constants.MAIN_ROOM_PARKING;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_parking_record:
                    url = Constants.USER_PARK_RECORD;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_car_no_pay://车辆缴费
                    url = Constants.MAIN_CAR_PAY;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_berth_pay://泊位缴费
                    url = Constants.MAIN_BERTH_PAY;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_my_adviser://我的反馈
                    url = Constants.USER_MY_FEEDBACK;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_my_car://车辆绑定
                    url = Constants.USER_MY_CAR;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_ele_invoice://电子票
                    url = Constants.MY_ELE_INVOICE;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_month_card://我的月卡
                    url = Constants.USER_MONTH_CARD;
                    isTakeToken = true;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_near_parking_item: //查看附近停车场
                    // Reads index 0 of mParkinfoList; with an empty list the error lands in the
                    // outer catch.
                    startDetailActivity(0);
                    break;
                case R.id.imgview_parking_navigation://导航
                    // The first lot's coordinates and address become the route end; the start
                    // comes from the location stored in mContext.
                    showNavigationSheetDialog(mParkinfoList.get(0).getParkLatitude(), mParkinfoList.get(0).getParkLongtitude(), mParkinfoList.get(0).getAddress());
                    break;
                case R.id.rl_parking_more:
                    url = Constants.MAIN_ROOM_PARKING;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_more_news:
                    url = Constants.MAIN_NEWS_LIST;
                    isStartWebViewActivity = true;
                    break;
                case R.id.rl_moving_car:
                    // A hidden move-car entry does nothing.
                    if (findContentViewById(R.id.rl_moving_car).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // The saved phone number is rejected when empty or when it is the literal text
                    // null, and a toast is shown instead.
                    if (TextUtils.isEmpty(SPManageUtils.getInstance(mContext).getSPString(Constants.CUSTOM_TEL, "")) || TextUtils.equals("null", SPManageUtils.getInstance(mContext).getSPString(Constants.CUSTOM_TEL, ""))) {
                        com.galsatix.smartpark.util.T.show(mContext, "抱歉,暂无挪车电话信息", Toast.LENGTH_LONG);
                        return;
                    }
                    // Confirming in the dialog dials through callPhone, which may first ask for
                    // the CALL_PHONE permission.
                    DialogUtils.callPthoneDialg(getActivity(), SPManageUtils.getInstance(mContext).getSPString(Constants.CUSTOM_TEL, ""), new DialogListener() {
                        @Override
                        public void confirm() {
                            callPhone();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    break;
            }
            // A page that needs a user, opened while signed out, is replaced by the login page
            // without a native title bar; the chosen url is dropped but the json parameters are
            // still passed.
            if (isTakeToken && !mContext.isLogin()) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } else if (isStartWebViewActivity) {
                if (!StringUtils.isEmpty(url) && !isTakeToken) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", url);
                    intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
                    intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } else if (isTakeToken && !StringUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", url);
                    intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
                    intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Places the call at once when CALL_PHONE is granted; otherwise it asks for the permission,
     * and onRequestPermissionsResult calls this method again after a grant.
     */
    private void callPhone() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is read from preferences again at call time, so it is the value saved at
            // that moment.
            Uri data = Uri.parse("tel:" + SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL, ""));
            intent.setData(data);
            startActivity(intent);

        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);
        }
    }

    /**
     * 开启位置服务
     */
    private void openLocationFun() {
        // Opens a settings screen and waits for a result under SYS_LOCATION_CODE. The intent
        // starts as the location source settings, but on API 9 and later its action is swapped for
        // this app's details page; only API 8 and below use an explicit settings class instead.
        Intent locationIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            locationIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            locationIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            locationIntent.setAction(Intent.ACTION_VIEW);
            locationIntent.setClassName("com.android.settings",
                    "com.android.setting.InstalledAppDetails");
            locationIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivityForResult(locationIntent, SYS_LOCATION_CODE);
    }

    /**
     * Prepares a route chooser from the current location to the given point. The first app option
     * receives the raw coordinates, the other two receive coordinates passed through
     * MapDecryptUtil.bd_decrypt. Each option checks that the app's package is installed and
     * otherwise shows a toast; the close button dismisses the popup.
     */
    void showNavigationSheetDialog(Double endlat, Double endng, String endAdress) {

        final NavigationPopupWindow navPop = new NavigationPopupWindow(getActivity());
        final LatLonPointBean endBean = new LatLonPointBean(endlat, endng);
        // Start point and address are those the AMap listener last stored in mContext.
        final LatLonPointBean startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        final String startAdress = mContext.getLocationAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {

            @Override
            public void setOnItemClick(View v) {
                TipBean calStart = new TipBean(startAdress, startBean);
                TipBean calEnd = new TipBean(endAdress, endBean);

                TipBean gsStart = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean gsEnd = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));
                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, calStart, calEnd, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, gsStart, gsEnd, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            MapDecryptUtil.jumpToTengxunMap(mContext, gsStart, gsEnd);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                        }
                        break;

                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * 开启附近停车场详情webvew界面
     *
     * @param i
     */
    private void startDetailActivity(int i) {
        // Opens a lot's detail page with its identifiers as query parameters on PARK_PARK_INFO; i
        // must be a valid index into mParkinfoList. For parkNo P1 and range 350 the url begins
        // PARK_PARK_INFO?parkCode=P1&distance=350, followed by billRuleId, parkType and gps.
        // Values are joined without encoding, and a null field becomes the text null.
        JSONObject json = new JSONObject();//传递的参数
        Intent intent = new Intent();
        String parkNo = mParkinfoList.get(i).getParkNo();
        String range = mParkinfoList.get(i).getRange();
        String billRuleId = mParkinfoList.get(i).getBillRuleId();
        String gps = mParkinfoList.get(i).getGps();
        String parkType = mParkinfoList.get(i).getParkType();
        String url = Constants.PARK_PARK_INFO + "?parkCode=" + parkNo + "&distance=" + range + "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps;
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /***
     * 查询用户信息
     **/
    private void queryUserCenterInfo() {
        // Fetches the profile with the token both in the body and in the SESSIONNO header. On the
        // UI thread, code 200 fills mUserPageInfo and copies its values into mContext, MB100008
        // signs the screen out through clearUserInfo, and any other code shows the server's msg.
        try {
            JSONObject json = new JSONObject();
            json.put("token", mContext.getToken());
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerMap, Constants.QUERY_MY_PAGE_USER_INFO_URL, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // A failed request is only logged, so the title keeps what it showed before.
                    Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // The IOException only ends this background callback; the user stays
                        // signed in.
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        Log.d("JS_PARKING_APP", "url -- > queryUserCenterInfo() data : " + responseData);
                        // The body is read on the callback thread; only field and view updates
                        // move to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject mJsonObject = new JSONObject(responseData);
                                    String code = mJsonObject.optString("code");
                                    if ("200".equals(code)) {
                                        String data = mJsonObject.optString("data");
                                        // The same object is reused across replies, so a field
                                        // missing from a new reply is overwritten with the empty
                                        // string optString returns, except balance, which keeps
                                        // its old value when the reply has none.
                                        if (mUserPageInfo == null) {
                                            mUserPageInfo = new UserPageInfo();
                                        }
                                        JSONObject mDataJsonObject = new JSONObject(data);
                                        mUserPageInfo.setCouponCount(mDataJsonObject.optString("couponCount"));
                                        mUserPageInfo.setIntegralCount(mDataJsonObject.optString("accumPoints"));
                                        mUserPageInfo.setHeadPhoto(mDataJsonObject.optString("portrait"));
                                        String mCerVerify = mDataJsonObject.optString("cerVerify");
                                        if (!StringUtils.isEmpty(mCerVerify)) {
                                            boolean isAuth = false;
                                            // Only the exact value Y counts as verified; any other
                                            // value, empty or not, gives false.
                                            if (mCerVerify.equals("Y")) {
                                                isAuth = true;
                                            }
                                            mUserPageInfo.setIsCerVerify(isAuth);
                                        } else {
                                            mUserPageInfo.setIsCerVerify(false);
                                        }

                                        String mBalanceStr = mDataJsonObject.optString("balance");
                                        if (!StringUtils.isEmpty(mBalanceStr)) {
                                            // Balance arrives in fen as an integer string and is
                                            // stored as yuan. For example, "1234" becomes 12.34
                                            // and "5" becomes 0.05. A non-integer string throws
                                            // and lands in the catch, which keeps the user.
                                            mUserPageInfo.setUserBalance((Integer.valueOf(mBalanceStr) / 100.00) + "");
                                        }
                                        mUserPageInfo.setUserPhone(mDataJsonObject.optString("mobile"));
                                        mUserPageInfo.setNickName(mDataJsonObject.optString("userName"));
                                        mContext.setUserTel(mUserPageInfo.getUserPhone());
                                        mContext.setUserBalance(mUserPageInfo.getUserBalance());
                                        mContext.setUserCoupon(mUserPageInfo.getCouponCount());
                                        mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
                                        mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
                                        mContext.setUserNickName(mUserPageInfo.getNickName());
                                        // Redrawn after the profile changes; the arrears check
                                        // inside it keeps the arrears bar while orders exist.
                                        showUserInfoMobile();
                                    } else if ("MB100008".equals(code)) {
                                        clearUserInfo();
                                    } else {
                                        String msg = mJsonObject.optString("msg");
                                        com.galsatix.smartpark.util.T.showShort(mContext, msg);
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
     * Opens an order's detail page: recordType INDOOR selects PARKING_ORDER_DETAIL_OUTSIDE, while
     * any other value, including null or empty, selects PARKING_ORDER_DETAIL; both take the
     * recordId as a query parameter.
     */
    private void startOrderDetailActivity(ParkRecord parkingModelInfo) {
        JSONObject json = new JSONObject();
        Intent intent = new Intent();
        String url;
        String recordType = parkingModelInfo.getRecordType();
        if (!StringUtils.isEmpty(recordType) && recordType.equals("INDOOR")) {
            url = Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=" + parkingModelInfo.getRecordId();
        } else {
            url = Constants.PARKING_ORDER_DETAIL + "?recordId=" + parkingModelInfo.getRecordId();
        }

        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shrinks local banner images on decode: inSampleSize 4 cuts each side to a quarter, so a 1080
     * by 1920 file decodes to 270 by 480, and RGB_565 uses two bytes per pixel, about 259 KB for
     * that size.
     */
    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        // A 100 KB scratch buffer for the decoder.
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }


    /**
     * 弹出广告
     */
    private void showAd() {
        // Shows the first popup ad through HomepageFragmentActivity when isShowAd is set; the cast
        // requires the hosting activity to be of that type.
        Log.d("homexx", "isShowAD = " + isShowAd);
        if (isShowAd) {
            ((HomepageFragmentActivity) getActivity()).showAlertAdd(GlobalApplication.instance().getPopupWindowAdInfoList().get(0));
        }
    }

    /**
     * 查询广告信息
     */
    private void queryBannerAd() {
        // Rebuilds the banners from data GlobalApplication already holds; no banner request is
        // sent here, only show events. It also sets isShowAd when popup ads exist.
        if (GlobalApplication.instance().getPopupWindowAdInfoList() != null && GlobalApplication.instance().getPopupWindowAdInfoList().size() > 0) {
            isShowAd = true;
        }

        List<BannerAdInfo> mdLastBannerAdInfoList = GlobalApplication.instance().getBannerAdInfoList();
        if (mdLastBannerAdInfoList != null && mdLastBannerAdInfoList.size() > 0) {
            if (mBannerAdInfoList == null) {
                mBannerAdInfoList = new ArrayList<>();
            }
            // Cleared before refilling so banners from an earlier resume do not pile up.
            mBannerAdInfoList.clear();
            for (BannerAdInfo bannerAdInfo : mdLastBannerAdInfoList) {
                if (TextUtils.equals("INDEX", bannerAdInfo.getAdType())) {
                    // Each INDEX banner that is kept reports one show event, on every resume.
                    eventAdView(bannerAdInfo, 1);
                    mBannerAdInfoList.add(bannerAdInfo);
                }
            }
        }
        // With no INDEX banner a single default banner is added, so at least one entry reaches the
        // view below.
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo mBanner1 = new BannerAdInfo();
            mBanner1.setResourceId(GlobalApplication.instance().getDefaultBanner());
            mBannerAdInfoList.add(mBanner1);
        }
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);// 设置图片资源:url或本地资源
        // The start item is 100 times the banner count, for example 300 with three banners, which
        // is a multiple of the count.
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);
        // Two or more banners use the cycling view; exactly one is shown as a static image that
        // loadSingleAdView fills.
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
     * With no image url the banner's resource id is shown. Otherwise the banner name is treated as
     * a file path: an existing .jpg, .png or .jpeg file is decoded with mOptions, an existing file
     * with another ending is not drawn, and a missing file is loaded from the image url through
     * the cached loader with ic_menu_banner_1 as placeholder and error image.
     */
    private void loadSingleAdView(BannerAdInfo mAdInfo) {
        if (StringUtils.isEmpty(mAdInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(mAdInfo.getResourceId());
        } else {
            String sdPath = "" + mAdInfo.getBannerName();
            File mBannerFile = new File(sdPath);
            if (mBannerFile.exists()) {
                if (sdPath.endsWith(".jpg") || sdPath.endsWith(".png") || sdPath.endsWith(".jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(sdPath);

                        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, mOptions); //把流转化为Bitmap图片

                        mImgviewSingleAdView.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed whether or not decoding succeeded.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                if (GeneralUtil.isHttpUrl(mAdInfo.getBannerImageUrl())) {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, mAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1,
                            "", mAdInfo.getBannerImageUrl());
                } else {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, mAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1,
                            "", mAdInfo.getBannerImageUrl());
                }
            }
        }
    }

    /**
     * The cycle view reports positions in mBannerAdInfoList, which is looked up again at click
     * time.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            startAdActivity(mBannerAdInfoList.get(position));
        }
    };

    /**
     * Opens the banner's deep link in WebViewActivity marked as not internal; a banner with no
     * deep link does nothing on click.
     */
    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        JSONObject json = new JSONObject();
        String url;
        if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {
            url = bannerAdInfo.getInteractiondeepUrl();
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", url);
            intent.putExtra("WEBVIEW_PARAM_INTENT", json.toString());
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 广告信息事件
     *
     * @param bannerAdInfo 广告信息
     * @param events       事件类型：1：展示 2：点击 3：下载
     */
    private void eventAdView(BannerAdInfo bannerAdInfo, int events) {
        // Picks the tracking url for the event type and sends it with a plain callback whose reply
        // is not read here. An events value other than 1, 2 or 3, or a missing url, sends nothing;
        // this class only uses type 1.
        String url = "";
        switch (events) {
            case 1:
                if (!StringUtils.isEmpty(bannerAdInfo.getEventShowUrl())) {
                    url = bannerAdInfo.getEventShowUrl();
                }
                break;
            case 2:
                if (!StringUtils.isEmpty(bannerAdInfo.getEventClickUrl())) {
                    url = bannerAdInfo.getEventClickUrl();
                }
                break;

            case 3:
                if (!StringUtils.isEmpty(bannerAdInfo.getEventDownloadUrl())) {
                    url = bannerAdInfo.getEventDownloadUrl();
                }
                break;
        }
        if (!StringUtils.isEmpty(url)) {
            HttpUtils.sendHttpRequest(url, new CommonHttpCallback(getActivity()));
        }
    }

    /***
     * 请求最新资讯
     */
    private void queryNewsList() {
        // Fetches news with source 2 and status 1 and shows at most three items; a failed request,
        // an empty list or a parse error hides the news section.
        try {
            JSONObject json = new JSONObject();
            json.put("source", "2");
            json.put("status", "1");
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MAIN_NEWS_LIST, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlNews.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-success status throws out of the callback and leaves the news section
                    // as it was.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first so a reply with fewer items drops the old ones.
                                mNewsInfoList.clear();
                                try {
                                    JSONObject mDataObject = new JSONObject(responseData);
                                    JSONArray array = mDataObject.optJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // Only indexes 0 to 2 are kept, so a reply of five
                                            // items shows three.
                                            if (i < 3) {
                                                JSONObject mJsonObj = array.getJSONObject(i);
                                                MainNewsInfo mNewsInfo = new MainNewsInfo();
                                                mNewsInfo.setNewsId(mJsonObj.optString("newsNo"));
                                                mNewsInfo.setNewsName(mJsonObj.optString("newsTitle"));
                                                mNewsInfo.setNewsTime(mJsonObj.optString("createTime"));
                                                mNewsInfo.setNewsPicture(mJsonObj.optString("coverImg"));
                                                mNewsInfoList.add(mNewsInfo);
                                            }
                                        }
                                        if (mNewsInfoList.size() > 0) {
                                            mLlNews.setVisibility(View.VISIBLE);
                                            mNewsAdapter.setmNewsInfoList(mNewsInfoList);
                                        } else {
                                            mLlNews.setVisibility(View.GONE);
                                        }
                                        mNewsAdapter.notifyDataSetChanged();
                                    } else {
                                        mLlNews.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLlNews.setVisibility(View.GONE);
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


    /***
     * 查询停车场列表
     **/
    private void queryParkingInfoList(double latitude, double longtitude) {
        // Asks for lots around a point and fills the nearby list. The gps field puts longitude
        // first: latitude 31.2 and longitude 121.5 give 121.5,31.2. The search range comes from
        // preferences, 5000 when none is saved.
        try {
            JSONObject json = new JSONObject();
            json.put("appVersion", "jstc.v3.0.0");
            json.put("clientId", mContext.getClientId());
            json.put("deviceType", "1");
            json.put("gps", longtitude + "," + latitude);
            json.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPInt(Constants.LOCATION_RANGE_KEY, 5000));
            json.put("parkType", "");
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);

            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request clears the list and shows the empty state.
                            mParkinfoList.clear();
                            updateViewStatus();
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // A non-success status shows the empty state with the list left as it was,
                        // then throws out of the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewStatus();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!com.galsatix.jsjklibrary.utils.StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Cleared first so any later failure shows an empty list.
                                    mParkinfoList.clear();

                                    JSONObject mJsonObject = new JSONObject(responseData);
                                    // getString throws when code, data or queryParkListBeanList is
                                    // missing; the catch then clears the list and shows the empty
                                    // state.
                                    String code = mJsonObject.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        String data = mJsonObject.getString("data");
                                        JSONObject orderlistObject = new JSONObject(data);
                                        String parking_list = orderlistObject.getString("queryParkListBeanList");
                                        JSONArray array = new JSONArray(parking_list);
                                        if (array.length() > 0) {
                                            Gson gson = new Gson();
                                            Type type = new TypeToken<List<ParkingNewInfo>>() {
                                            }.getType();
                                            //利用 GSON 直接把JSONArray转换成 list
                                            mParkinfoList = gson.fromJson(array.toString(), type);
                                            if (mParkinfoList.size() > 0) {
                                                // The adapter receives the new list object, because
                                                // the field now refers to the list Gson built.
                                                mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                                                mLlSurroundPark.setVisibility(View.VISIBLE);
                                                mViewLine2.setVisibility(View.VISIBLE);
                                                mRlParkingMore.setVisibility(View.VISIBLE);
                                                mImgParkingMore.setVisibility(View.VISIBLE);
                                                // The more row shows the lot count with the number
                                                // in color; four lots put a highlighted 4 in the
                                                // sentence.
                                                mTvParkingMore.setText(Html.fromHtml(String.format("查看附近<font color=\"#4173FF\"> %s </font>个车场", mParkinfoList.size())));
                                                mTvParkingMore.setTextColor(getResources().getColor(R.color.cl_999999));
                                                mRlNoMoreParking.setVisibility(View.GONE);
                                            } else {
                                                updateViewStatus();
                                            }
                                        } else {
                                            updateViewStatus();
                                        }
                                    } else {
                                        updateViewStatus();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mParkinfoList.clear();
                                    updateViewStatus();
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
     * Shows the empty nearby state: the section and divider stay visible, the more row is hidden
     * and the no-more-parking row appears.
     */
    void updateViewStatus() {
        // The adapter is handed the (possibly just cleared) list again, so the rows match it.
        mParkInfoAdapter.setHomeParkingList(mParkinfoList);
        mLlSurroundPark.setVisibility(View.VISIBLE);
        mViewLine2.setVisibility(View.VISIBLE);
        mRlParkingMore.setVisibility(View.GONE);
        mRlNoMoreParking.setVisibility(View.VISIBLE);
    }

    /***
     * 查询欠费订单
     **/
    private void queryArrearsOrder() {
        // Fetches up to 1000 records with orderStatus 3 for the signed-in user into
        // mArrearsInParkingList; a non-empty result shows the arrears badge, otherwise the welcome
        // text.
        try {
            JSONObject json = new JSONObject();
            json.put("token", mContext.getToken());
            json.put("appVersion", "jstc.v3.0.0");
            json.put("clientId", mContext.getClientId());
            json.put("deviceType", "1");
            json.put("selectType", "2");
            json.put("orderStatus", "3");
            json.put("currentPage", "1");
            json.put("pageSize", "1000");
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("SESSIONNO", mContext.getToken());

            HttpUtils.sendHttpRequest(headerMap, Constants.QUERY_PARKING_RECODE_LIST, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // On a non-success status the welcome text is redrawn from the arrears
                        // list already held, then the callback throws.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUserInfoMobile();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Cleared first, so a reply without records lets
                                    // showUserInfoMobile switch the title back to the welcome
                                    // text; a code other than 200 clears the list but changes no
                                    // view.
                                    mArrearsInParkingList.clear();
                                    JSONObject mJsonObject = new JSONObject(responseData);
                                    String code = mJsonObject.optString("code");
                                    if (TextUtils.equals("200", code)) {
                                        L.e("JS_PARKING_APP", "responseData:" + mJsonObject.toString());
                                        JSONObject dataObj = mJsonObject.optJSONObject("data");
                                        // A missing data object makes dataObj null and this call
                                        // throws; the catch falls back to the welcome text.
                                        JSONArray parkingArray = dataObj.optJSONArray("parkingRecordBeanList");
                                        if (parkingArray != null && parkingArray.length() > 0) {
                                            Gson gson = new Gson();
                                            Type type = new TypeToken<List<ParkRecord>>() {
                                            }.getType();
                                            //利用 GSON 直接把JSONArray转换成 list
                                            mArrearsInParkingList = gson.fromJson(parkingArray.toString(), type);
                                            showArrearsOrderDot();
                                        } else {
                                            showUserInfoMobile();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showUserInfoMobile();
                                }
                            }
                        });
                    }
                }

                // Network failures leave the list and title unchanged.
                @Override
                public void onFailure(final Call call, final IOException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the welcome text only when a profile is held and there are no arrears. The nickname is
     * preferred, then the phone number formatted by JSUtils.getDisplayPhoneNo; with neither, the
     * text view is shown but its text is not changed.
     */
    private void showUserInfoMobile() {
        // While there are arrears the title keeps the arrears bar, whichever reply comes last.
        if (mUserPageInfo != null && mArrearsInParkingList.size() == 0) {
            mRlTitleHasOrder.setVisibility(View.GONE);
            mRlTitleNoLogin.setVisibility(View.GONE);
            mTvTitleUserMobile.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(mUserPageInfo.getNickName())) {
                mTvTitleUserMobile.setText(mUserPageInfo.getNickName() + ",欢迎您");
            } else {
                if (!StringUtils.isEmpty(mUserPageInfo.getUserPhone())) {
                    mTvTitleUserMobile.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()) + ",欢迎您");
                }
            }

        }
    }


    /**
     * Fetches up to 100 records with orderStatus 1 and shows them as pages in the parking status
     * pager, after dropping records whose amount formats as zero.
     */
    private void queryParkingStatus() {
        try {
            JSONObject json = new JSONObject();
            json.put("token", mContext.getToken());
            json.put("appVersion", "jstc.v3.0.0");
            json.put("clientId", mContext.getClientId());
            json.put("deviceType", "1");
            json.put("selectType", "2");
            json.put("orderStatus", "1");
            json.put("currentPage", "1");
            json.put("pageSize", "100");
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("SESSIONNO", mContext.getToken());

            HttpUtils.sendHttpRequest(headerMap, Constants.QUERY_PARKING_RECODE_LIST, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // Non-success throws out of the callback and leaves the section as it was.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mInParkingList.clear();
                                    JSONObject mDataJsonObject = new JSONObject(responseData);
                                    // As in queryArrearsOrder, a missing data object throws and
                                    // the catch hides the section.
                                    JSONObject dataObj = mDataJsonObject.optJSONObject("data");
                                    JSONArray parkingArray = dataObj.optJSONArray("parkingRecordBeanList");
                                    if (parkingArray != null && parkingArray.length() > 0) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<List<ParkRecord>>() {
                                        }.getType();
                                        //利用 GSON 直接把JSONArray转换成 list
                                        mInParkingList = gson.fromJson(parkingArray.toString(), type);
                                        if (mInParkingList.size() > 0) {
                                            mshowParkingList = new ArrayList<>();
                                            itemCount = mInParkingList.size();
                                            for (ParkRecord info : mInParkingList) {
                                                // Amounts are compared as formatted text with
                                                // txt_amt_zero, so only an exact text match is
                                                // dropped.
                                                String money = StringUtils.convertPennyToYuan(info.getOrderAmount());
                                                if (!TextUtils.equals(getString(R.string.txt_amt_zero), money)) {
                                                    mshowParkingList.add(info);
                                                }
                                            }
                                            // A new adapter and page listener are installed on
                                            // every reply, with a 30 px gap between pages and up
                                            // to three pages kept on each side of the current one.
                                            mInParkingPagerAdapter = new HomeParkingAdapter(getActivity(), mshowParkingList);
                                            mInParkingPagerAdapter.setHomeParkingOrderClickListener(HomepageFragment.this::onHomeParkingOrderClciked);
                                            mViewPageParkingStatus.setAdapter(mInParkingPagerAdapter);
                                            mViewPageParkingStatus.setPageMargin(30);
                                            mViewPageParkingStatus.setOffscreenPageLimit(3);
                                            mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());
                                            // The section is shown whenever the reply had records,
                                            // even if every record was filtered out of
                                            // mshowParkingList.
                                            mRlParkingStatus.setVisibility(View.VISIBLE);
                                            mViewPageParkingStatus.setVisibility(View.VISIBLE);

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
                public void onFailure(final Call call, final IOException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the pager adapter which card is current whenever a page is selected.
     */
    private class InParkingViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            mInParkingPagerAdapter.updateCurrentIndex(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }


    /**
     * Switches the title to the arrears bar and writes the count into both the title badge and the
     * scroll overlay. Counts above 99 show 99+ on the rectangular badge; 150 shows 99+, while 42
     * and 3 show their numbers on the round badge. An empty list falls back to the welcome text.
     */
    private void showArrearsOrderDot() {
        mRlTitleNoLogin.setVisibility(View.GONE);
        if (mArrearsInParkingList.size() != 0) {
            mTvTitleUserMobile.setVisibility(View.GONE);
            mRlTitleHasOrder.setVisibility(View.VISIBLE);
            mRlOrderMsgDot.setVisibility(View.VISIBLE);
            if (mArrearsInParkingList.size() > 99) {
                mTvOrderCount.setText("99+");
                mTvGrayOrderCount.setText("99+");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
            } else if (mArrearsInParkingList.size() > 9) {
                mTvOrderCount.setText(mArrearsInParkingList.size() + "");
                mTvGrayOrderCount.setText(mArrearsInParkingList.size() + "");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_dot);
            } else {
                mTvOrderCount.setText(mArrearsInParkingList.size() + "");
                mTvGrayOrderCount.setText(mArrearsInParkingList.size() + "");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_dot);
            }
        } else {
            showUserInfoMobile();
        }
    }


    /**
     * Receives each AMap fix. A successful one hides the location-off row, stores coordinates,
     * address, city and district in mContext, and searches live weather for the city; an error
     * code or a null fix shows the location-off row and keeps the last stored position.
     */
    private class GaoDeAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功，保存位置信息并查询天气
                    mRlHomeLocationClose.setVisibility(View.GONE);
                    mViewLine4.setVisibility(View.GONE);
                    mContext.setLocationLatitude(aMapLocation.getLatitude());
                    mContext.setLocationLongtitude(aMapLocation.getLongitude());
                    mContext.setLocationAddress(aMapLocation.getAddress());
                    mContext.setLocationCity(aMapLocation.getCity());
                    mContext.setLocationDistrict(aMapLocation.getDistrict());
                    getLocationWeather(aMapLocation.getCity());
                } else {
                    mRlHomeLocationClose.setVisibility(View.VISIBLE);
                    mViewLine4.setVisibility(View.VISIBLE);
                }
            } else {
                mRlHomeLocationClose.setVisibility(View.VISIBLE);
                mViewLine4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks for a newer app version and reads the H5 remote switch. Each path through it reaches
     * showAd; when the update dialog is shown, the call comes from its confirm or cancel.
     */
    private void queryVersionInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO, json.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // The IOException thrown next only ends this callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAd();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    Log.d("homexx", "responseData = " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final VersionInfo versionInfo = new VersionInfo();
                                    JSONObject json = new JSONObject(responseData);
                                    String code = json.getString("code");
                                    // data is parsed before code is checked, so a reply whose data
                                    // is not a JSON object goes to the catch even when code is not
                                    // 200.
                                    String data = json.getString("data");
                                    JSONObject jsonData = new JSONObject(data);
                                    if (code.equals("200")) {
                                        versionInfo.setAppLatestVersion(jsonData.getString("version"));
                                        versionInfo.setDownLoadUrl(jsonData.getString("downloadUrl"));
                                        versionInfo.setIsMandatory(jsonData.getString("forcedUpdate").equals("Y"));
                                        versionInfo.setVersionDesc(jsonData.getString("remark"));

                                        // Versions are compared as integers with the dots removed:
                                        // installed 3.0.9 becomes 309 and latest 3.1.0 becomes
                                        // 310, so 309 < 310 shows the update dialog.
                                        String versionName = GlobalApplication.getAppVersionName();
                                        versionName = versionName.replace(".", "");
                                        String showRemindMsg = versionInfo.getAppLatestVersion();
                                        showRemindMsg = showRemindMsg.replace(".", "");
                                        if (Integer.valueOf(versionName) < Integer.valueOf(showRemindMsg)) {
                                            DialogUtils.showNewVersionDialog(getActivity(), versionInfo, new DialogListener() {
                                                @Override
                                                public void confirm() {
                                                    // Confirming opens the download url and still shows
                                                    // the popup ad.
                                                    downLoadNewVersion(versionInfo.getDownLoadUrl());
                                                    showAd();
                                                }

                                                @Override
                                                public void cancel() {
                                                    showAd();
                                                }
                                            });
                                        } else {
                                            showAd();
                                        }
                                    } else {
                                        showAd();
                                    }
                                    //H5远程开关设置
                                    //ON：开启，开启代表请求远程服务器
                                    //OFF：关闭，直接使用本地静态资源
                                    switch (jsonData.getString("h5RemoteFuncSwitch")) {
                                        case "ON"://开启
                                            mContext.setLocalLoadHtml(false);
                                            break;
                                        case "OFF"://关闭
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                        default://默认关闭
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showAd();
                                }
                            }
                        });
                    } else {
                        showAd();
                    }
                }
            });
        } catch (Exception e) {
            showAd();
            e.printStackTrace();
        }
    }

    /**
     * Hands the url to whatever app handles ACTION_VIEW for it; no download happens in this class.
     */
    private void downLoadNewVersion(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(uri);
        startActivity(it);
    }

    /**
     * Called by HomeParkingAdapter when a parking card is tapped; a record without a recordId
     * cannot build a detail url, so a toast is shown instead.
     */
    @Override
    public void onHomeParkingOrderClciked(ParkRecord parkingModelInfo) {
        if (parkingModelInfo != null && parkingModelInfo.getRecordId() != null) {
            startOrderDetailActivity(parkingModelInfo);
        } else {
            com.galsatix.smartpark.util.T.showShort(getContext(), "订单异常");
        }
    }


    /**
     * Continues the flows that asked for permissions: a CALL_PHONE grant retries callPhone, and a
     * location grant posts GetLocationEvent(true), then selects a provider and registers updates
     * as requestGps does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PHONE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            case SYS_LOCATION_CODE:
            case LOCATION_CODE:
                // 判断用户是否同意获取权限
                if (grantResults.length > 0) {
                    Context context = ReflectUtils.getApplicationContext();
                    PackageManager pm = context.getPackageManager();
                    // Both location entries must be granted, in the order requestGps asked for
                    // them.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        //用户同意授予权限时,必须调用一次 requestLocationUpdates()函数,
                        //否则仅在位置提供者启动前授予权限会无法正常获取到定位信息
                        EventBus.getDefault().post(new GetLocationEvent(true));
                        try {
                            List<String> list = mLocationManager.getProviders(true);
                            // Unlike requestGps, this prefers the network provider over GPS; when
                            // neither is enabled, the provider chosen earlier, if any, is kept.
                            if (list.contains(LocationManager.NETWORK_PROVIDER)) {
                                mLocationProvider = LocationManager.NETWORK_PROVIDER;
                            } else if (list.contains(LocationManager.GPS_PROVIDER)) {
                                mLocationProvider = LocationManager.GPS_PROVIDER;
                            }
                            if (mLocationProvider == null) {
                                Toast.makeText(getActivity(), "请打开手机定位功能", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1,
                                    mGPSLocationListener);
                            Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                            if (location != null) {
                                initGaoDeLocation();
                            }
                        } catch (SecurityException e) {
                            // A permission withdrawn in the meantime surfaces here and is only
                            // printed.
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Pauses both location sources while the fragment is stopped; onResume starts the AMap client
     * again and re-registers the system listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        mLocationManager.removeUpdates(mGPSLocationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The one client is destroyed with the fragment.
        if (null != mLocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mLocationClient.onDestroy();
        }
    }
}
