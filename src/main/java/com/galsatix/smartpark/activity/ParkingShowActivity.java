/*
 * Shows nearby parking lots on an AMap map, with a draggable list panel under it. An
 * AMapLocationClient delivers fixes; the first successful fix, or a point passed in the intent,
 * centres the camera and calls queryParkingInfoList. Later queries follow a camera stop 2500 m or
 * more from the last reference centre, a search result, or a change of the type or charge filter.
 * Each response rebuilds mParkingList, the adapter and one marker per lot; a marker's title holds
 * its list index, so marker taps, the floating detail card and navigation all read the same
 * mParkingList entry through mSelectPosition. Filter state in parkingTypeSelect,
 * chargingTypeSelect and isShowRecommendParking shapes each query and how its response is
 * filtered.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.ScreenUtil;
import com.galsatix.jsjklibrary.utils.ScreenUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.MapParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.utils.T;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:附近停车
 */

public class ParkingShowActivity extends BaseJSGoodActivity implements View.OnClickListener,
        LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

    /**
     * The application object, cast in initData. It serves as the Context for the location client,
     * the marker inflation and the toasts, and it stores the device location that the navigation
     * popup reads back.
     */
    private GlobalApplication mContext;

    private ImageView mIvSurroundBack;

    private RelativeLayout mRlSurroundBack;
    private RelativeLayout mRlSurroundSearch;

    /**
     * Last successful device fix, or null until one arrives. The type and charge filter clicks
     * skip their query while it is null.
     */
    private LatLng mCurrntLocation;

    //高德地图成员属性
    private MapView gaodeMapView;
    /**
     * Fetched lazily from the MapView in initMapViewData; it stays null until initData runs.
     */
    private AMap gaodeMap;
    private MyLocationStyle myLocationStyle;//定位蓝点样式
    /**
     * Name returned by SearchParkingActivity and shown in the search bar.
     */
    private String searchPoiName;
    private String searchParkType;

    private RelativeLayout mRlRelocation;


    /**
     * Holds the same point as mCurrntLocation. The relocate button animates back to it and does
     * nothing while it is null.
     */
    private LatLng gaodeLatlng;

    private TextView mTvSearch;
    private TextView mTvQueryErrorToast;

    /**
     * 定位需要的声明
     */
    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;//定位参数
    private OnLocationChangedListener mListener = null;//定位监听器
    /**
     * Holds one marker per mParkingList entry, in the same order, so a marker's index equals its
     * lot's list index. drawParkingMarkerStateIcon destroys and rebuilds it.
     */
    private List<Marker> mMarkerList = new ArrayList<>();

    /**
     * Never read; the first fix zooms to level 18 directly.
     */
    private float zoomNum = 17;
    /**
     * Point picked on the search screen.
     */
    private LatLng mMoveToLatLng;

    //标识，用于判断是否只显示一次定位信息和用户重新定位
    private boolean isFirstLoc = true;
    /**
     * Set to true after a marker tap, so that a camera stop that follows does not hide the detail
     * card. It is cleared when markers are rebuilt, when a search screen opens, and when a camera
     * stop triggers a query.
     */
    private boolean isClickMarker = false;
    private static final int REQUECT_CODE_LOCATION = 1;
    /**
     * Records the outcome of the last location permission request.
     */
    private boolean permissionLocation = false;


    /**
     * Moves the list panel by changing its top margin. The cast requires the panel's layout params
     * to be RelativeLayout params.
     */
    private void setScrollMarignsTop(int marignsTop) {
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) mScrollDown.getLayoutParams();
        scrollLayoutParams.topMargin = marignsTop;
        mScrollDown.setLayoutParams(scrollLayoutParams);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_parking_map);
        gaodeMapView = (MapView) findViewById(R.id.gaode_mapview);
        // Forwards the saved state to the MapView. The map SDK needs onCreate before getMap is
        // used; onResume, onPause, onSaveInstanceState and onDestroy below forward the rest of the
        // lifecycle.
        gaodeMapView.onCreate(savedInstanceState);
        mTvQueryErrorToast = (TextView) findViewById(R.id.tv_query_error_toast);
        mRlRelocation = (RelativeLayout) findViewById(R.id.rl_relocation);
        mRlSurroundBack = (RelativeLayout) findViewById(R.id.rl_surround_back);
        mRlSurroundSearch = (RelativeLayout) findViewById(R.id.rl_surround_search);
        mTvSearch = (TextView) findViewById(R.id.tv_surround_search_text);
        mScrollDown = (ScrollLayout) findViewById(R.id.scroll_down_layout);
        mListView = (ContentListView) findViewById(R.id.list_view);
        mRalyoutDataResult = (RelativeLayout) findViewById(R.id.rlayout_query_data_result);
        mRalyoutResult = (RelativeLayout) findViewById(R.id.ralyout_query_result);
        mRlNoParkData = (RelativeLayout) findViewById(R.id.rl_no_parking_data);
        mTvDataResult = (TextView) findViewById(R.id.tv_query_result);
        mTvDataQueryType = (TextView) findViewById(R.id.tv_query_type);
        mBtnParkingTypeShow = (Button) findViewById(R.id.btn_all);
        mTvParkingTypeAll = (TextView) findViewById(R.id.tv_parking_type_all);
        mTvRoadsideParkingType = (TextView) findViewById(R.id.tv_parking_type_side);
        mTvIndoorParkingType = (TextView) findViewById(R.id.tv_parking_type_indoor);
        mIvSurroundBack = (ImageView) findViewById(R.id.imgview_surround_back);
        mLayoutType = (RelativeLayout) findViewById(R.id.layout_type_parking);
        mRlCloseParklist = (RelativeLayout) findViewById(R.id.rl_close_parklist);
        mllTotalParkCount = (LinearLayout) findViewById(R.id.ll_total_park_count);
        mLayoutCharge = (RelativeLayout) findViewById(R.id.rl_charge);
        mTvChargeName = (TextView) findViewById(R.id.tv_charge_name);
        mIvChargeTip = (ImageView) findViewById(R.id.iv_charge_tip);
        mViewParkUnderLine = findViewById(R.id.view_park_query_underline);
        mLayoutCharge.setOnClickListener(this);
        mLayoutType.setOnClickListener(this);
        mTvParkingTypeAll.setOnClickListener(this);
        mTvRoadsideParkingType.setOnClickListener(this);
        mTvIndoorParkingType.setOnClickListener(this);
        mBtnParkingTypeShow.setOnClickListener(this);
        mRlSurroundBack.setOnClickListener(this);
        mRlRelocation.setOnClickListener(this);
        mRlSurroundSearch.setOnClickListener(this);
        mRalyoutDataResult.setOnClickListener(this);
        this.findViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        this.findViewById(R.id.rl_close_parklist).setOnClickListener(this);
        // Binds the floating detail card that marker taps fill in.
        initParkingItemView();
        // Registers for ShowSurrounFragmentEvent through onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Set before startDetailActivity, which reads the lot through it. Row positions
                // match mParkingList because the adapter is given that same list.
                mSelectPosition = position;
                startDetailActivity();
            }
        });

        // Keeps the header, the close bar and the panel margin in step with the panel state. Open
        // shows the result header and underline with a 120 dp margin. Close shows only the close
        // bar with a 20 dp margin. Exit shows the header without the underline, again with a 120
        // dp margin.
        mScrollDown.setOnMoveActionListener(new ScrollLayout.OnMoveActionListener() {
            @Override
            public void OnMove(String onMoveType) {
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_OPEN.name())) {
                    L.i("tag", "ON_MOVE_TO_OPEN");
                    // Read after each query to decide whether the close bar is shown again.
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.VISIBLE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(ParkingShowActivity.this.getResources().getDrawable(R.drawable.shape_top_radius_style));
                    mListView.setBackground(ParkingShowActivity.this.getResources().getDrawable(R.drawable.shape_white));
                    setScrollMarignsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 120));
                }
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
                    L.i("tag", "ON_MOVE_TO_CLOSE");
                    isScrollToClose = true;
                    mRalyoutDataResult.setVisibility(View.GONE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.VISIBLE);
                    mListView.setBackground(ParkingShowActivity.this.getResources().getDrawable(R.drawable.shape_top_radius_style));
                    setScrollMarignsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 20));
                }
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
                    L.i("tag", "ON_MOVE_TO_EXIT");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(ParkingShowActivity.this.getResources().getDrawable(R.drawable.shape_white));
                    setScrollMarignsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 120));
                }
            }
        });
        // The panel starts in its exit state until a query fills it.
        mScrollDown.setToExit();
    }

    /**
     * Works like setScrollMarignsTop, but applies to the total-count row.
     */
    private void setMarignsTop(int marignsTop) {
        RelativeLayout.LayoutParams totalParkParams = (RelativeLayout.LayoutParams) mllTotalParkCount.getLayoutParams();
        totalParkParams.topMargin = marignsTop;
        mllTotalParkCount.setLayoutParams(totalParkParams);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Assigned first because the adapter, the location client and the marker inflation all use
        // it.
        mContext = (GlobalApplication) getApplicationContext();
        mParkingList = new ArrayList<>();
        mParkingAdapter = new MapParkingAdapter(mContext, mParkingList, this);
        // Also sets gaodeMap, which the intent branch below moves.
        initMapViewData();
        initScrollLayoutData();
        // JsHelper types 3/4: event_indoor_action is the roadside list, event_outside_action the
        // car parks; a point from the page replaces the first fix as the centre.
        if (StringUtils.isEquals(getIntent().getAction(), "event_indoor_action")) {
            parkingTypeSelect = "01";
            mBtnParkingTypeShow.setText("路边");
        } else if (StringUtils.isEquals(getIntent().getAction(), "event_outside_action")) {
            parkingTypeSelect = "02";
            mBtnParkingTypeShow.setText("车场");
        }
        // Clearing isFirstLoc stops onLocationChanged from recentring and querying. Setting
        // mLastCenterLatLng before the camera moves means onCameraChangeFinish only queries again
        // if the camera lands 2500 m or more from this point.
        if (getIntent().hasExtra("latitude")) {
            isFirstLoc = false;
            // A missing extra defaults to 0.
            mLastCenterLatLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
            gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(mLastCenterLatLng));
            queryParkingInfoList(mLastCenterLatLng.latitude, mLastCenterLatLng.longitude, parkingTypeSelect);
        }
        // The answer comes back through onRequestPermissionsResult and reaches
        // requestLocationSuccess or requestLocationFailed.
        MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Configures the location dot, makes this activity the map's LocationSource, and starts a
     * continuous high-accuracy AMapLocationClient with a 2000 ms interval. Its fixes arrive in
     * onLocationChanged.
     */
    private void initMapViewData() {
        // The map is fetched from the view once and then reused.
        if (gaodeMap == null) {
            gaodeMap = gaodeMapView.getMap();
        }
        // With this activity as the LocationSource, the map hands over mListener through activate.
        // The dot moves only when onLocationChanged forwards a fix to that listener.
        gaodeMap.setLocationSource(this);// 设置定位监听
        // 自定义定位蓝点图标
        myLocationStyle = new MyLocationStyle();

        myLocationStyle.interval(2000);

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);
        //添加一个默认的定位蓝点
        myLocationStyle.showMyLocation(true);


        //设置定位蓝点精度圆圈颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置定位蓝点精度圆圈填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // Anchors the dot icon at its horizontal centre and 0.576 of its height.
        myLocationStyle.anchor(0.5f, 0.576f);
        gaodeMap.setMyLocationStyle(myLocationStyle);
        // 设置定位蓝点的Style
        gaodeMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，gaodeMap.isMyLocationEnabled()获取是否显示定位层，
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为true，强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // Marker taps go to onMarkerClick, and camera stops go to onCameraChangeFinish.
        gaodeMap.setOnMarkerClickListener(this);
        gaodeMap.setOnCameraChangeListener(this);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The first fix in onLocationChanged is forwarded to this listener. It is only non-null
        // between activate and deactivate.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
    }


    /**
     * Every successful fix updates the shared location in the application object, but only the
     * first fix after isFirstLoc is set moves the camera, feeds the blue dot and queries nearby
     * parking. A failed one (no permission, no fix: its point is 0,0) changes nothing.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation == null || amapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        gaodeLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        mCurrntLocation = gaodeLatlng;
        // The application object keeps the latest fix. showNavigationSheetDialog later reads it as
        // the route start.
        mContext.setLocationLatitude(mCurrntLocation.latitude);
        mContext.setLocationLongtitude(mCurrntLocation.longitude);
        mContext.setLocationAddress(amapLocation.getAddress());
        // Province and city are joined with no separator.
        mContext.setLocationRegion(amapLocation.getProvince() + amapLocation.getCity());

        // Zoom 18 is applied before centring. Clearing isFirstLoc means later fixes only refresh
        // the stored location.
        if (isFirstLoc) {
            gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
            mListener.onLocationChanged(amapLocation);
            isFirstLoc = false;
            // The camera move above also reaches onCameraChangeFinish. If mLastCenterLatLng is
            // still null there, that method queries at the camera target and records it as the
            // reference.
            queryParkingInfoList(amapLocation.getLatitude(), amapLocation.getLongitude(), parkingTypeSelect);
        }
    }

    /**
     * Set to false when the relocate button recentres the map.
     */
    private boolean isMapStatusChange;
    /**
     * Reference centre for onCameraChangeFinish. When it is null, the next camera stop queries;
     * otherwise a query runs only when the new centre is at least 2500 m away. It is set by
     * camera-triggered queries, search results and the intent point.
     */
    private LatLng mLastCenterLatLng = null;

    private ContentListView mListView;

    /**
     * Created in initData over mParkingList; setParkingList gives it each new list.
     */
    private MapParkingAdapter mParkingAdapter;

    private Button mBtnParkingTypeShow;

    private TextView mTvParkingTypeAll;

    private TextView mTvRoadsideParkingType;

    private TextView mTvIndoorParkingType;

    /**
     * "0" shows all lots and "1" keeps only entries whose ifelec is "1". The value is toggled by
     * the rl_charge button.
     */
    private String chargingTypeSelect = "0";
    /**
     * Park type sent with each query: empty for the all option, "01" or "02" for the two types.
     * showParkingType maps these to icon indexes 0, 1 and 2.
     */
    private String parkingTypeSelect = "";

    //额外停车场属性
    private TextView mTvParkingName;
    private TextView mTvParkingDesc;
    private TextView mTvParkingLeft;
    private TextView mTvParkingAll;
    private TextView mTvParkingDistance;
    private ImageView mImgviewParkingNavigation;
    private RelativeLayout mRlayoutParkingItem;

    private TextView mTvRecommendTip;
    private TextView mTvIndoorTip;
    private TextView mTvRoadTip;
    private TextView mTvChargeTip;
    private TextView mTvWithholdingTip;
    private TextView mTvMonthcardTip;
    private TextView mTvRentTip;
    private TextView mTvLeftParkingCompany;
    private TextView mTvParkingDistanceUnit;

    /**
     * Icon read from the highlighted marker's options before it was highlighted.
     * switchDynicMarkerDisplay puts it back when another marker is chosen, and onDestroy recycles
     * it.
     */
    private BitmapDescriptor mLastBitmapDescriptor;

    /**
     * True while the panel is in its closed state. The move listener sets it, and each query
     * response reads it to show or hide the close bar.
     */
    private boolean isScrollToClose;
    /**
     * Set from ShowSurrounFragmentEvent. When true and the charge filter is off, only entries
     * whose ifRecommend is "1" are kept.
     */
    private boolean isShowRecommendParking;

    private ScrollLayout mScrollDown;
    private RelativeLayout mRlNoParkData;
    /**
     * Written on each query outcome but never read.
     */
    private boolean isQueryDataNull;
    private TextView mTvDataResult;
    private TextView mTvDataQueryType;
    private RelativeLayout mRalyoutDataResult;
    private RelativeLayout mRalyoutResult;
    private RelativeLayout mLayoutType;
    private RelativeLayout mRlCloseParklist;
    private RelativeLayout mLayoutCharge;
    private TextView mTvChargeName;
    private ImageView mIvChargeTip;
    private LinearLayout mllTotalParkCount;
    private View mViewParkUnderLine;
    /**
     * Lots from the latest query after client-side filtering, in marker order; it is cleared on
     * failure. The list, the markers and the detail card all index into it.
     */
    private ArrayList<ParkingNewInfo> mParkingList;
    private NavigationPopupWindow navPop;


    /**
     * Panel geometry: drag step 70 dp, minimum offset 0, maximum offset half the screen height,
     * exit offset 50 dp. For example, on a 1920 px screen the maximum offset is 960 px.
     */
    private void initScrollLayoutData() {
        // 设置拉伸的速度
        mScrollDown.setScrollLength(ScreenUtils.dip2px(this, 70));
        // 设置最小的偏移值
        mScrollDown.setMinOffset(0);
        // 设置最大伸缩的长度
        mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(this) * 0.5));
        mScrollDown.setExitOffset(ScreenUtil.dip2px(this, 50));
        // 设置是否支持退出
        mScrollDown.setIsSupportExit(true);
        // 设置是否允许水平滑动
        mScrollDown.setAllowHorizontalScroll(true);
        // 设置滑动回调函数
        mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
        mScrollDown.setToExit();
        // The panel background is made fully transparent.
        mScrollDown.getBackground().setAlpha(0);

        mScrollDown.setmListView(mListView);
    }

    /**
     * The panel's scroll callbacks do nothing; panel state is handled by the move listener set in
     * initView.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float percent) {
        }

        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
        }
    };

    /**
     * Opens the lot at mSelectPosition in WebViewActivity. The park number, distance, billing
     * rule, type and gps are appended as query parameters to Constants.PARK_PARK_INFO, and an
     * empty JSON object is passed as the parameter extra. mSelectPosition must already point at
     * the tapped row or marker.
     */
    private void startDetailActivity() {
        JSONObject newJsonObject = new JSONObject();
        Intent intent = new Intent();
        String parkingNo = mParkingList.get(mSelectPosition).getParkNo();
        String range = mParkingList.get(mSelectPosition).getRange();
        String billRuleId = mParkingList.get(mSelectPosition).getBillRuleId();
        String gps = mParkingList.get(mSelectPosition).getGps();
        String parkType = mParkingList.get(mSelectPosition).getParkType();

        // For example, parkNo P1, range 350, billRuleId 7, parkType 2 and gps 120.1,30.2 give
        // ?parkCode=P1&distance=350&billRuleId=7&parkType=2&gps=120.1,30.2.
        String url = Constants.PARK_PARK_INFO
                + "?parkCode=" + parkingNo + "&distance=" + range + "&billRuleId=" + billRuleId +
                "&parkType=" + parkType + "&gps=" + gps;

        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_PARAM_INTENT", newJsonObject.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Index into mParkingList of the lot last tapped in the list or on the map. It starts at 0,
     * and the detail page and the navigation button read it.
     */
    private int mSelectPosition;

    /**
     * 初始化top停车场布局
     */
    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findViewById(R.id.rlayout_parking_item);
        mTvParkingName = (TextView) findViewById(R.id.tv_parking_name);

        mTvLeftParkingCompany = (TextView) findViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = (TextView) findViewById(R.id.tv_parking_desc);
        mTvParkingLeft = (TextView) findViewById(R.id.tv_left_parking_count);
        mTvParkingAll = (TextView) findViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = (TextView) findViewById(R.id.tv_distance);
        mTvParkingDistanceUnit = (TextView) findViewById(R.id.tv_distance_unit);
        mImgviewParkingNavigation = (ImageView) findViewById(R.id.imgview_parking_navigation);

        mTvRecommendTip = (TextView) findViewById(R.id.tv_recommend_tip);
        mTvIndoorTip = (TextView) findViewById(R.id.tv_indoor_tip);
        mTvRoadTip = (TextView) findViewById(R.id.tv_road_tip);
        mTvChargeTip = (TextView) findViewById(R.id.tv_charge_tip);
        mTvWithholdingTip = (TextView) findViewById(R.id.tv_withholding_tip);
        mTvMonthcardTip = (TextView) findViewById(R.id.tv_monthcard_tip);
        mTvRentTip = (TextView) findViewById(R.id.tv_rent_tip);

        // Both the card and its navigation icon act on the lot at mSelectPosition.
        mRlayoutParkingItem.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }

    /**
     * Request code shared by the text and speech search entries. onActivityResult only acts on
     * this code when the result is RESULT_OK.
     */
    private static final int CODE_RESULT_FOR_PARKING_SEARCH = 100;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_surround_back) {
            ParkingShowActivity.this.finish();
        } else if (id == R.id.rl_close_parklist) {
            // Applies the same view changes as the move-to-open branch in initView, then opens the
            // panel.
            mRalyoutDataResult.setVisibility(View.VISIBLE);
            mViewParkUnderLine.setVisibility(View.VISIBLE);
            mRlCloseParklist.setVisibility(View.GONE);
            mListView.setBackground(this.getResources().getDrawable(R.drawable.shape_top_radius_style));
            mListView.setBackground(ParkingShowActivity.this.getResources().getDrawable(R.drawable.shape_white));
            mScrollDown.setToOpen();
        } else if (id == R.id.iv_speech_recognition) {
            // The speech entry opens the same search screen as the search bar; the boolean extra
            // asks that screen for speech input. Both entries hide the card and clear
            // isClickMarker first.
            mRlayoutParkingItem.setVisibility(View.GONE);
            isClickMarker = false;
            Intent speechIntent = new Intent(this, SearchParkingActivity.class);
            speechIntent.putExtra("isSpeechRecognition", true);
            startActivityForResult(speechIntent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rl_relocation) {
            // Does nothing before the first fix. The animated move then ends in
            // onCameraChangeFinish, like any pan.
            if (gaodeLatlng != null) {
                gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(gaodeLatlng));
                isMapStatusChange = false;
            }
        } else if (id == R.id.rlayout_query_data_result) {
            mScrollDown.setToOpen();
        } else if (id == R.id.rl_surround_search) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            isClickMarker = false;
            Intent intent = new Intent(this, SearchParkingActivity.class);
            startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rlayout_parking_item) {
            startDetailActivity();
        } else if (id == R.id.rlayout_merchats_item) {
            startDetailActivity();
        } else if (id == R.id.imgview_parking_navigation) {
            // Routes from the stored device location to the lot at mSelectPosition.
            showNavigationSheetDialog(mParkingList.get(mSelectPosition).getParkLatitude(),
                    mParkingList.get(mSelectPosition).getParkLongtitude(),
                    mParkingList.get(mSelectPosition).getAddress());
        } else if (id == R.id.btn_all) {
            showParkingType(true);
        } else if (id == R.id.tv_parking_type_all) {
            // Each type option closes the picker, relabels the button, queries at the device fix
            // if there is one, and then stores the type for later queries. The query uses the
            // device fix, not the current map centre.
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("全部");
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "");
            }
            parkingTypeSelect = "";
        } else if (id == R.id.tv_parking_type_side) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("路边");
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "01");
            }
            parkingTypeSelect = "01";
        } else if (id == R.id.tv_parking_type_indoor) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("车场");
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "02");
            }
            parkingTypeSelect = "02";
        } else if (id == R.id.layout_type_parking) {
            showParkingType(false);
        } else if (id == R.id.rl_charge) {
            // Flips the charge filter between "0" and "1", updates its look, and re-queries at the
            // device fix with the stored type. The request itself does not carry the charge
            // filter; it is applied when the response is parsed.
            if (StringUtils.isEquals(chargingTypeSelect, "0")) {
                chargingTypeSelect = "1";
            } else {
                chargingTypeSelect = "0";
            }
            showChargingTypeSelected(chargingTypeSelect);

            if (StringUtils.isEquals(parkingTypeSelect, "01")) {
                if (mCurrntLocation != null) {
                    queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "01");
                }
            } else if (StringUtils.isEquals(parkingTypeSelect, "02")) {
                if (mCurrntLocation != null) {
                    queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "02");
                }
            } else if (StringUtils.isEquals(parkingTypeSelect, "")) {
                if (mCurrntLocation != null) {
                    queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "");
                }
            }
        }
    }

    /**
     * A search result recentres the map on the picked point, shows its name and queries there.
     * Missing extras default to 0,0. Setting mLastCenterLatLng first stops the resulting camera move from
     * triggering a second query.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CODE_RESULT_FOR_PARKING_SEARCH) {
            try {
                EventBus.getDefault().post(new SurroundTabGoneEvent(true));
                double latitude = data.getDoubleExtra("latitude", 0);
                // The extra keys must match the ones SearchParkingActivity puts, including the
                // spelling longtitude.
                double longtitude = data.getDoubleExtra("longtitude", 0);
                searchParkType = data.getStringExtra("parktype");
                searchPoiName = data.getStringExtra("name");
                mTvSearch.setText(searchPoiName);
                mMoveToLatLng = new LatLng(latitude, longtitude);
                mLastCenterLatLng = mMoveToLatLng;
                gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(mMoveToLatLng));
                // Collapses the panel to its exit state; the query's response opens it again if
                // any lot remains after filtering.
                mScrollDown.scrollToExit();
                queryParkingInfoList(latitude, longtitude, parkingTypeSelect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "1" shows the charge filter as active, with the highlight text colour and the active icon.
     * "0" shows it plain, and any other value changes nothing.
     */
    private void showChargingTypeSelected(String chargingTypeSelect) {
        switch (chargingTypeSelect) {
            case "0":
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_333333));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge);
                break;
            case "1":
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_09B89A));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge_active);
                break;
        }
    }

    /**
     * Route ends captured when the popup is built; its click listener reads them later.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;

    private String startAdress;
    private String endAdress;

    /**
     * Builds the navigation popup with the stored device location as the start and the lot as the
     * end. Every map app receives the AMap (GCJ-02) coordinates as they are.
     */
    void showNavigationSheetDialog(Double parkLatitude, Double parkLongtitude, String parkingAddress) {
        navPop = new NavigationPopupWindow(this);
        endBean = new LatLonPointBean(parkLatitude, parkLongtitude);
        // The start point is the last fix that onLocationChanged stored in the application object,
        // not a fresh location request.
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = parkingAddress;

        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                // Both pairs wrap the same addresses and points; each button passes one pair to
                // its map app.
                TipBean startTip = new TipBean(startAdress, startBean);
                TipBean endTip = new TipBean(endAdress, endBean);
                TipBean startGaode = new TipBean(startAdress, startBean);
                TipBean endGaode = new TipBean(endAdress, endBean);

                int id = v.getId();
                // Each app button first checks that the app's package is installed and shows a
                // long toast if it is not. The close icon dismisses the popup.
                if (id == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startTip, endTip, "driving");
                    } else {
                        T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (id == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                    } else {
                        T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                    } else {
                        T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (id == R.id.img_navi_close) {
                    navPop.dismiss();
                }
            }
        });
    }

    /**
     * With true, shows the type picker and highlights the icon for the current parkingTypeSelect.
     * An unknown type leaves typeIndex at -1, so every icon keeps its previous state.
     */
    private void showParkingType(boolean isShow) {
        // 当前选中类型的下标，-1 表示未匹配
        int typeIndex = -1;
        if (isShow) {
            mLayoutType.setVisibility(View.VISIBLE);
            switch (parkingTypeSelect) {
                case "":
                    typeIndex = 0;
                    break;
                case "01":
                    typeIndex = 1;
                    break;
                case "02":
                    typeIndex = 2;
                    break;
                default:
                    break;
            }
            Drawable drawableTop;
            switch (typeIndex) {
                // Exactly one of the three icons gets its _select variant, and the other two are
                // reset to plain icons. setBounds is needed because setCompoundDrawables draws
                // with the drawable's bounds as they are set.
                case 0:
                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_all_select);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableTop, null, null);
                    break;
                case 1:
                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_side_select);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableTop, null, null);
                    break;
                case 2:
                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableTop, null, null);

                    drawableTop = getResources().getDrawable(R.drawable.ic_map_park_indoor_select);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableTop, null, null);
                    break;
            }
        } else {
            mLayoutType.setVisibility(View.GONE);
        }
    }

    /**
     * 查询附近停车场列表
     */
    private void queryParkingInfoList(double latitude, double longtitude, final String parking_type) {
        try {
            // gps is sent as longitude then latitude, so latitude 30.25 and longitude 120.15 give
            // "120.15,30.25". The empty type is what the all option sends.
            JSONObject requestObject = new JSONObject();
            requestObject.put("appVersion", "jstc.v3.0.0");
            requestObject.put("clientId", mContext.getClientId());
            requestObject.put("deviceType", "1");
            requestObject.put("gps", longtitude + "," + latitude);
            requestObject.put("range", Constants.LOCATION_RANGE);
            requestObject.put("parkType", parking_type);
            requestObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            // The callback may run off the main thread, so each outcome posts its view work
            // through runOnUiThread.
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, requestObject.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a network failure the list is cleared, the panel is hidden and
                            // the empty view is shown. Drawing markers from the empty list removes
                            // every marker.
                            mParkingList.clear();
                            isQueryDataNull = true;
                            mRlNoParkData.setVisibility(View.VISIBLE);
                            mRalyoutResult.setVisibility(View.GONE);
                            mRlCloseParklist.setVisibility(View.GONE);
                            mListView.setAdapter(mParkingAdapter);
                            mParkingAdapter.notifyDataSetChanged();
                            mScrollDown.setVisibility(View.GONE);
                            drawParkingMarkerStateIcon(mParkingList);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        // An OkHttp body can be consumed only once, so it is read here and
                        // captured as a string for the runnable.
                        final String responseData = response.body().string();
                        // An empty body leaves the current list, markers and views unchanged.
                        if (!StringUtils.isEmpty(responseData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mParkingList.clear();
                                        Log.d("JS_PARKING_APP", "responseData:" + responseData);
                                        JSONObject jObject = new JSONObject(responseData);
                                        // getString returns the text of "data" whether it holds a
                                        // string or an object, and that text is parsed again. If
                                        // queryParkListBeanList is missing, listData is null, the
                                        // loop throws, and the catch below shows the empty state.
                                        String data = jObject.getString("data");
                                        JSONObject dataObject = new JSONObject(data);
                                        JSONArray listData = dataObject.optJSONArray("queryParkListBeanList");
                                        for (int i = 0; i < listData.length(); i++) {
                                            JSONObject jsonObject = listData.getJSONObject(i);
                                            ParkingNewInfo parkInfo = new Gson().fromJson(jsonObject.toString(), new TypeToken<ParkingNewInfo>() {
                                            }.getType());
                                            // The index is the list size before the entry is
                                            // added, which is the position it takes if it is kept,
                                            // so skipped rows leave no gaps. For example, if only
                                            // rows 0 and 2 of three pass, they get indexes 0 and
                                            // 1.
                                            parkInfo.setParkInListIndex(mParkingList.size());

                                            // The charge filter takes precedence: when it is on,
                                            // only rows with ifelec "1" are kept and the recommend
                                            // flag is ignored. When it is off and
                                            // isShowRecommendParking is set, only rows with
                                            // ifRecommend "1" are kept.
                                            if (StringUtils.isEquals(chargingTypeSelect, "1")) {
                                                if (StringUtils.isEquals(jsonObject.optString("ifelec"), "1")) {
                                                    mParkingList.add(parkInfo);
                                                }
                                            } else {
                                                if (isShowRecommendParking) {
                                                    if (StringUtils.isEquals(jsonObject.optString("ifRecommend"), "1")) {
                                                        mParkingList.add(parkInfo);
                                                    }
                                                } else {
                                                    mParkingList.add(parkInfo);
                                                }
                                            }
                                        }
                                        // The panel is shown before the emptiness check, which may
                                        // hide it again.
                                        mScrollDown.setVisibility(View.VISIBLE);
                                        if (isScrollToClose) {
                                            mRlCloseParklist.setVisibility(View.VISIBLE);
                                        } else {
                                            mRlCloseParklist.setVisibility(View.GONE);
                                        }

                                        // If filtering removed every row, the result is treated
                                        // the same as an empty response.
                                        if (ListUtils.isEmpty(mParkingList)) {
                                            isQueryDataNull = true;
                                            mRlNoParkData.setVisibility(View.VISIBLE);
                                            mRalyoutResult.setVisibility(View.GONE);
                                            mScrollDown.setVisibility(View.GONE);
                                            mTvDataResult.setText("0");
                                        } else {
                                            isQueryDataNull = false;
                                            mRlNoParkData.setVisibility(View.GONE);
                                            mRalyoutResult.setVisibility(View.VISIBLE);
                                            mScrollDown.setVisibility(View.VISIBLE);
                                            // Results open the panel, and the count shows the size
                                            // after filtering.
                                            mScrollDown.scrollToOpen();

                                            mTvDataQueryType.setText("个车场");
                                            mTvDataResult.setText(mParkingList.size() + "");
                                        }

                                        // Markers are redrawn from the filtered list before the
                                        // adapter is reset with it.
                                        drawParkingMarkerStateIcon(mParkingList);
                                        mListView.setAdapter(mParkingAdapter);
                                        mParkingAdapter.setParkingList(mParkingList);

                                    } catch (Exception e) {
                                        // Any parse or view error, including a non-numeric space
                                        // count met while drawing markers, ends in the same empty
                                        // state as a network failure.
                                        e.printStackTrace();
                                        mParkingList.clear();
                                        isQueryDataNull = true;
                                        mRlNoParkData.setVisibility(View.VISIBLE);
                                        mRlCloseParklist.setVisibility(View.GONE);
                                        mScrollDown.setVisibility(View.GONE);
                                        mRalyoutResult.setVisibility(View.GONE);
                                        mListView.setAdapter(mParkingAdapter);
                                        mParkingAdapter.setParkingList(mParkingList);
                                        drawParkingMarkerStateIcon(mParkingList);

                                    }
                                }
                            });
                        }
                    } else {
                        // A status outside the successful range shows the empty view but leaves
                        // mParkingList and the markers as they were. An IOException carrying the
                        // response is then thrown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isQueryDataNull = true;
                                mRlNoParkData.setVisibility(View.VISIBLE);
                                mRalyoutResult.setVisibility(View.GONE);
                                mScrollDown.setVisibility(View.GONE);
                                mRlCloseParklist.setVisibility(View.GONE);
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Index of the highlighted marker; every redraw resets it to 0.
     */
    private int mItemPosition = 0;
    /**
     * Index whose earlier icon mLastBitmapDescriptor holds, so that icon can be put back when the
     * highlight moves.
     */
    private int mLastBeforeIndex = -1;

    /**
     * Destroys the old markers, adds one per mParkingList entry, gives the argument to the
     * adapter, and highlights marker 0 after saving its options icon. Markers always come from
     * mParkingList; every call in this class passes that same list.
     */
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingInfo) {
        if (!ListUtils.isEmpty(mMarkerList)) {
            for (Marker marker : mMarkerList) {
                marker.destroy();
            }
            mMarkerList.clear();
            // The marker a tap referred to no longer exists.
            isClickMarker = false;
        }
        addMarkers();

        mItemPosition = 0;
        mLastBeforeIndex = 0;

        mParkingAdapter.setParkingList(parkingInfo);
        mLastBeforeIndex = mItemPosition;
        // With no markers, both steps are skipped, and mLastBitmapDescriptor keeps its earlier
        // value.
        if (mMarkerList.size() > 0) {
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getOptions().getIcon();
        }
        if (mParkingList.size() > 0) {
            mMarkerList.get(mItemPosition).setIcon(getSelectMarker(mItemPosition, true));
        }
    }

    /**
     * Each lot's gps is parsed as longitude then latitude, so "120.15,30.25" becomes LatLng(30.25,
     * 120.15). A lot with empty gps is placed at 0,0. The title is the index j as text, which
     * onMarkerClick parses back, and zIndex j*2 draws later lots above earlier ones.
     */
    private void addMarkers() {
        int j = 0;
        for (ParkingNewInfo bean : mParkingList) {
            String gps = bean.getGps();
            double longitude = 0;
            double latitude = 0;
            if (!StringUtils.isEmpty(bean.getGps())) {
                longitude = Double.valueOf(gps.split(",")[0]);
                latitude = Double.valueOf(gps.split(",")[1]);
            }
            LatLng markerPosition = new LatLng(latitude, longitude);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The unselected layout is rendered to a bitmap; getMarkerDrawable sets its icon and
            // its count text.
            View view = inflater.inflate(R.layout.view_map_unselect_marker, null);
            ImageView ivPointTag = (ImageView) view.findViewById(R.id.iv_marker);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
            Drawable drawable = getMarkerDrawable(bean, tvNum, false);
            ivPointTag.setImageDrawable(drawable);
            // The icon is anchored at its horizontal centre and 20% of its height. Info windows
            // are turned off for these markers.
            MarkerOptions options = new MarkerOptions()
                    .position(markerPosition)
                    .anchor(0.5f, 0.2f)
                    .draggable(false)
                    .zIndex(j * 2)
                    .infoWindowEnable(false)
                    .title("" + j).icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view)));
            // The map draws the marker, and the list keeps it so the next redraw can destroy it.
            Marker marker = gaodeMap.addMarker(options);
            marker.hideInfoWindow();
            marker.setInfoWindowEnable(false);
            mMarkerList.add(marker);
            j++;
        }

    }

    /**
     * 获取选中的marker
     *
     * @param position
     * @param selected
     * @return
     */
    private BitmapDescriptor getSelectMarker(int position, boolean selected) {

        // A position outside the current list returns null.
        if (mParkingList.size() <= position) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (selected) {
            // The selected and unselected layouts differ only in the inflated layout; both are
            // filled by getMarkerDrawable.
            view = inflater.inflate(R.layout.view_map_select_marker, null);
        } else {
            view = inflater.inflate(R.layout.view_map_unselect_marker, null);
        }
        ImageView ivPointTag = (ImageView) view.findViewById(R.id.iv_marker);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
        Drawable drawable = getMarkerDrawable(mParkingList.get(position), tvNum, selected);
        ivPointTag.setImageDrawable(drawable);
        Bitmap bitmap = getBitmapFromView(view);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders a view that is not attached to a window. Measuring with UNSPECIFIED specs lets it
     * take its natural size, layout places it at 0,0, and the drawing cache becomes the bitmap.
     * destroyDrawingCache first drops any earlier cache.
     */
    private Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * 获取定制化的标记点
     *
     * @param info
     * @param tvNum
     * @param selected
     * @return
     */
    private Drawable getMarkerDrawable(ParkingNewInfo info, TextView tvNum, boolean selected) {
        // Chooses the icon from the ratio of free to total spaces and from ifFav, and writes the
        // count label. The ratio comes from MathematicsUtils.integerDivision with 2 as its last
        // argument, or is 0 when the total is 0 or less. parseInt throws on a non-numeric count,
        // and the query response handler catches it.
        Drawable drawable = null;
        int leftSpaceNum = Integer.parseInt(info.getBalanceSpaceNum());
        int leftSpaceNumLater = Integer.parseInt(info.getBalanceSpaceNum());
        int totalSpaceNum = Integer.parseInt(info.getTotalSpaceNum());
        double spaceRatio;

        if (totalSpaceNum <= 0) {
            spaceRatio = 0;
        } else {
            spaceRatio = MathematicsUtils.integerDivision(leftSpaceNum, totalSpaceNum, 2);
        }
        // The bands are: above 0.5 up to 1; above 0 up to 0.05; exactly 0; everything else. For
        // example, 30 free of 40 gives 0.75 in the first band, labelled 30. An ifFav other than
        // "0" or "1" leaves the drawable null. Counts over 99 show 99+.
        if (spaceRatio > 0.5 && spaceRatio <= 1) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_enough_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_enough_unselect);
                }
            }
            if (leftSpaceNumLater > 99) {
                tvNum.setText("99+");
            } else {
                tvNum.setText(leftSpaceNumLater + "");
            }
        } else if (spaceRatio <= 0.05 && spaceRatio > 0) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            }
            if (leftSpaceNumLater > 99) {
                tvNum.setText("99+");
            } else {
                tvNum.setText(leftSpaceNumLater + "");
            }
        } else if (spaceRatio == 0) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_empty_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_empty_unselect);
                }
            }
            // A ratio of exactly 0, including any lot whose total is 0 or less, shows the full
            // label instead of a count.
            tvNum.setText("满");
        } else {
            // Remaining ratios, above 0.05 up to 0.5 or outside 0 to 1, use the lack icons. For
            // example, 10 free of 40 gives 0.25.
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_lack_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_parking_lack_unselect);
                }
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_lack_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_charge_lack_unselect);
                }
            }
            if (leftSpaceNumLater > 99) {
                tvNum.setText("99+");
            } else {
                tvNum.setText(leftSpaceNumLater + "");
            }
        }
        return drawable;
    }

    /**
     * 必须重写以下四个生命周期方法
     */
    @Override
    public void onDestroy() {
        // Releases the map view and the location client, recycles the saved marker icon and
        // unregisters from EventBus.
        super.onDestroy();
        gaodeMapView.onDestroy();
        mLocationClient.onDestroy();
        if (mLastBitmapDescriptor != null) {
            mLastBitmapDescriptor.recycle();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop 停止了定位，回到页面时重新开始
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationClient.stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        gaodeMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        gaodeMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        gaodeMapView.onSaveInstanceState(outState);
    }

    /**
     * EventBus calls this on the main thread. The flag only affects how the next query's response
     * is filtered, not the list already shown.
     */
    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        isShowRecommendParking = event.isRecommendParking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches to the annotated methods below through
        // ParkingShowActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        // Only records the grant; location updates were already started in initMapViewData.
        permissionLocation = true;
    }

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }

    /**
     * When results exist, shows the card for the tapped lot, whose index is the marker title,
     * records that index in mSelectPosition and hides the list panel. Returning false leaves the
     * map's default click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!ListUtils.isEmpty(mParkingList)) {
            mRlayoutParkingItem.setVisibility(View.VISIBLE);
            isClickMarker = true;
            showParkingDetail(Integer.valueOf(marker.getTitle()));
            mSelectPosition = Integer.valueOf(marker.getTitle());
            mScrollDown.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Fills the floating card for the lot at tag and moves the marker highlight to it. The fee
     * text lists free minutes and starting price when both are positive, otherwise whichever is
     * positive, otherwise nothing. For example, freeTime 15 with firstRoundFee 0 gives only the
     * free-time text.
     */
    private void showParkingDetail(int tag) {
        if (mParkingList.get(tag) == null) {
            return;
        }

        mTvParkingName.setText(mParkingList.get(tag).getParkName());
        if (Float.valueOf(mParkingList.get(tag).getFreeTime()) > 0 && Float.valueOf(mParkingList.get(tag).getFirstRoundFee()) > 0) {
            mTvParkingDesc.setText("免费时长"
                    + mParkingList.get(tag).getFreeTime()
                    + "分钟,"
                    + "起步价"
                    + StringUtils.convertPenny(mParkingList.get(tag).getFirstRoundFee()));
        } else if (Float.valueOf(mParkingList.get(tag).getFreeTime()) > 0) {
            mTvParkingDesc.setText("免费时长" + mParkingList.get(tag).getFreeTime() + "分钟");
        } else if (Float.valueOf(mParkingList.get(tag).getFirstRoundFee()) > 0) {
            mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(mParkingList.get(tag).getFirstRoundFee()));
        } else {
            mTvParkingDesc.setText("");
        }
        //剩余车位
        mTvParkingLeft.setText(mParkingList.get(tag).getBalanceSpaceNum());
        //总车位
        mTvParkingAll.setText("/共" + mParkingList.get(tag).getTotalSpaceNum() + "车位");
        //距离
        Double valueDistance = Double.valueOf(mParkingList.get(tag).getRange());
        // Range is parsed as a double and truncated, then shown as metres or kilometres. At 1100
        // or more, the value divided by 1000 (1500 gives 1.5) is formatted by DecimalFormatUtils
        // with km. From 1000 to 1099 the card shows 1 km. Below 1000, for example 800, it shows
        // 800 and leaves the unit label as it was.
        int distance = valueDistance.intValue();
        // The four service tags start hidden, and each flag set to "1" shows its tag. showTags
        // records whether a tag is already showing; a tag shown after another gets the gray border
        // and text, while the first one shown is not restyled here.
        mTvChargeTip.setVisibility(View.GONE);
        mTvWithholdingTip.setVisibility(View.GONE);
        mTvMonthcardTip.setVisibility(View.GONE);
        mTvRentTip.setVisibility(View.GONE);
        int showTags = 0;
        // The response's parkType is compared with "1" and "2", not the "01" or "02" sent in the
        // request. Any other type leaves both type tips as they were.
        if (mParkingList.get(tag).getParkType().equals("1")) {
            mTvRoadTip.setVisibility(View.VISIBLE);
            mTvIndoorTip.setVisibility(View.GONE);
            showTags = 1;
        } else if (mParkingList.get(tag).getParkType().equals("2")) {
            mTvRoadTip.setVisibility(View.GONE);
            mTvIndoorTip.setVisibility(View.VISIBLE);
            showTags = 1;
        }

        if (mParkingList.get(tag).getIfFav().equals("1")) {
            if (showTags != 0) {
                mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                showTags = 1;
            }
            mTvChargeTip.setVisibility(View.VISIBLE);
        }

        if (mParkingList.get(tag).getIfHold().equals("1")) {
            if (showTags != 0) {
                mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                showTags = 1;
            }
            mTvWithholdingTip.setVisibility(View.VISIBLE);
        }

        //买月卡
        if (mParkingList.get(tag).getIfMonth().equals("1")) {
            if (showTags != 0) {
                mTvMonthcardTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                mTvMonthcardTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                showTags = 1;
            }
            mTvMonthcardTip.setVisibility(View.VISIBLE);
        }

        //预约车位
        if (mParkingList.get(tag).getIfBook().equals("1")) {
            if (showTags != 0) {
                mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                showTags = 1;
            }
            mTvRentTip.setVisibility(View.VISIBLE);
        }

        //距离
        if (distance >= 1100) {
            mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distance / 1000d));
            mTvParkingDistanceUnit.setText("km");
        } else if (distance >= 1000 && distance < 1100) {
            mTvParkingDistance.setText("1");
            mTvParkingDistanceUnit.setText("km");
        } else {
            mTvParkingDistance.setText(distance + "");
        }

        if (StringUtils.isEquals(mParkingList.get(tag).getIfRecommend(), "1")) {
            mTvRecommendTip.setVisibility(View.VISIBLE);
        } else {
            mTvRecommendTip.setVisibility(View.GONE);
        }

        // Zero or negative free spaces grey out the count.
        if (Integer.parseInt(mParkingList.get(tag).getBalanceSpaceNum()) > 0) {
            mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
            mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
        } else {
            mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
            mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
        }


        switchDynicMarkerDisplay(tag);
    }

    /**
     * Moves the highlight. If the index changed, the saved icon goes back on the previous marker
     * and the new marker's options icon is saved; then the new marker gets the selected icon. For
     * example, with the highlight on 0, tapping marker 3 restores marker 0, saves marker 3's icon,
     * highlights 3 and sets mLastBeforeIndex to 3.
     */
    private void switchDynicMarkerDisplay(int position) {
        mItemPosition = position;

        if (mLastBeforeIndex != mItemPosition) {
            mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getOptions().getIcon();
        }
        mMarkerList.get(mItemPosition).setIcon(getSelectMarker(mItemPosition, true));
        mLastBeforeIndex = mItemPosition;

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("JS_PARKING_APP", "onCameraChange is run");
    }

    /**
     * Hides the card unless a marker tap set isClickMarker. It then queries at the new centre if
     * there is no reference centre yet, or if calculateLineDistance gives 2500 m or more from it.
     * For example, a 2400 m pan keeps the current list, while a 2600 m pan queries and makes the
     * new centre the reference.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isClickMarker) {
            mRlayoutParkingItem.setVisibility(View.GONE);
        }

        if (mLastCenterLatLng == null) {
            queryParkingInfoList(cameraPosition.target.latitude, cameraPosition.target.longitude, parkingTypeSelect);
            mLastCenterLatLng = cameraPosition.target;
            isClickMarker = false;
            mRlayoutParkingItem.setVisibility(View.GONE);
        } else {
            float distance = AMapUtils.calculateLineDistance(cameraPosition.target, mLastCenterLatLng);
            if (Float.compare(distance, 2500) >= 0) {
                queryParkingInfoList(cameraPosition.target.latitude, cameraPosition.target.longitude, parkingTypeSelect);
                mLastCenterLatLng = cameraPosition.target;
                isClickMarker = false;
                mRlayoutParkingItem.setVisibility(View.GONE);
            }
        }
    }
}
