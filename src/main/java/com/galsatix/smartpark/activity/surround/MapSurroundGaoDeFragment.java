/*
 * Shows nearby parking on an AMap map and keeps markers, a pull-up list and a detail card in step
 * with one list of results. Location fixes are copied into the GlobalApplication. The first
 * successful fix centres the map and calls queryParkingInfoList, and so do filter clicks, search
 * results and camera moves of 2500 m or more. Each response is filtered on the client into
 * mParkingList, whose order sets both the list rows and the marker indexes stored in marker
 * titles. A marker click fills the detail card and swaps icons, and a row or card click opens a
 * web detail page.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.ScreenUtil;
import com.galsatix.jsjklibrary.utils.ScreenUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.MapParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSLocationSysSetDialog;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.utils.T;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationSource so the map hands over the listener for its location layer, and
 * AMapLocationListener to receive fixes. It also takes the marker-click and camera callbacks
 * registered in initMapViewData.
 */
public class MapSurroundGaoDeFragment extends BaseJSJKFragment implements
        LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

    private MapView gaodeMapView;
    /**
     * Application context cast to GlobalApplication. It stores the latest latitude, longitude,
     * address and region, and the navigation popup reads its start point from there.
     */
    private GlobalApplication mContext;
    /**
     * 经纬度
     */
    private LatLng gaodeLatlng;
    private AMap gaodeMap;
    /**
     * Set on every callback from onLocationChanged, whether the fix succeeded or not. Filter and
     * charge clicks query around it and do nothing while it is still null.
     */
    private LatLng mCurrntLocation;//当前位置经纬度

    /**
     * Created in initMapViewData; startLocation and onActivityResult do nothing while it is null.
     */
    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;
    private OnLocationChangedListener mListener = null;//定位监听
    /**
     * Unselected icon of the marker that currently shows the selected icon.
     * switchDynicMarkerDisplay puts it back when another marker is chosen, and onDestroy recycles
     * it.
     */
    private BitmapDescriptor mLastBitmapDescriptor;//上个坐标
    /**
     * One marker per mParkingList entry, in the same order; each marker's title holds its index in
     * that list.
     */
    private List<Marker> mMarkerList = new ArrayList<Marker>();

    private float zoomNum = 17f;//地图缩放基数
    /**
     * While true, the next successful fix recentres the map and queries. onLocationChanged clears
     * it, and setUserVisibleHint and a granted permission set it again.
     */
    private boolean isFirstLoc = true;//是否第一次定位

    private RelativeLayout mRlRelocation;//重新定位
    private RelativeLayout mRlSurroundBack;//返回
    private RelativeLayout mRlSurroundSearch;//查询
    private TextView mTvSearch;
    private RelativeLayout mRalyoutDataResult;//查询结果
    private ScrollLayout mScrollDown;
    private ContentListView mListView;
    private MyLocationStyle myLocationStyle;//定位样式
    private ArrayList<ParkingNewInfo> mParkingList;//停车场信息
    private TextView mTvDataResult;
    private TextView mTvDataQueryType;
    private RelativeLayout mRalyoutResult;
    private RelativeLayout mRlNoParkData;//指定范围内无停车场
    private Button mBtnParkingTypeShow;//停车场类型选择
    private ImageView mIvSurroundBack;
    private TextView mTvParkingTypeAll;
    private TextView mTvRoadsideParkingType;
    private TextView mTvIndoorParkingType;

    private boolean isMapStatusChange;//地图是否滑动
    private RelativeLayout mLayoutType;//选项类型布局
    private LinearLayout mllTotalParkCount;//停车场统计
    private RelativeLayout mRlCloseParklist;//关闭停车场列表
    private RelativeLayout mLayoutCharge;//收费选择布局
    private TextView mTvChargeName;//收费类型
    private ImageView mIvChargeTip;//收费类型图标
    private TextView mTvQueryErrorToast;//查询错误提示

    /**
     * Used both as the permission request code and as a case in onActivityResult, where a
     * RESULT_OK under it restarts location.
     */
    private static final int WRITE_COARSE_LOCATION_REQUEST_CODE = 3;
    private boolean permissionLocation = false;
    private MapParkingAdapter mParkingAdapter;
    /**
     * Index into mParkingList of the row or marker chosen last. startDetailActivity and the
     * navigation icon both read it, so it must be set before either runs.
     */
    private int mSelectPosition;
    private ArrayList<ParkingNewInfo> mParkingListRemovedDuplicated = new ArrayList<ParkingNewInfo>();

    //地图选中显示停车场base详情
    private RelativeLayout mRlayoutParkingItem;
    private String searchParkType;
    private String searchPoiName;
    private NavigationPopupWindow navPop;
    /**
     * Marker placed at a search result. onMarkerClick ignores it by identity, and a new search or
     * the relocation button destroys it.
     */
    private Marker searchMarker;
    private ImageView mImgviewParkingNavigation;//跳转导航
    private TextView mTvParkingName, mTvLeftParkingCompany, mTvParkingDesc, mTvParkingLeft, mTvParkingAll, mTvParkingDistance,
            mTvParkingDistanceUnit,
            mTvRecommendTip;//推荐标签类型
    private TextView mTvIndoorTip;
    private TextView mTvRoadTip;
    private TextView mTvChargeTip;
    private TextView mTvWithholdingTip;
    private TextView mTvMonthcardTip;
    private TextView mTvRentTip;
    private View mViewParkUnderLine;//停车场列表查询分界线

    /**
     * Either "0" (all) or "1" (charging only). The filter is applied on the client to each
     * response.
     */
    private String chargingTypeSelect = "0";//请求类型0：全部 1：充电
    /**
     * Parking type sent with each query: empty for all, "01" for roadside and "02" for indoor,
     * matching the button labels set in onClick.
     */
    private String parkingTypeSelect = "";
    /**
     * Result code of the search screen, whose result carries coordinates, park type and a POI
     * name.
     */
    private static final int CODE_RESULT_FOR_PARKING_SEARCH = 100;

    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private String endAdress, startAdress;
    /**
     * Map centre of the last camera-triggered or search query. onCameraChangeFinish measures
     * against it to decide whether to query again.
     */
    private LatLng mLastCenterLatLng = null;//停车场查询记录
    private static final int REQUECT_CODE_LOCATION = 1;
    /**
     * Marker index that currently shows the selected icon. Together with mLastBeforeIndex it drops
     * back to 0 whenever the markers are redrawn.
     */
    private int mItemPosition = 0;//Marker改变坐标位置
    private int mLastBeforeIndex = -1;//前Marker索引

    /**
     * Set by a marker click so that the camera stop which follows does not hide the detail card.
     * It is cleared on a redraw, a search, a type change and a re-query.
     */
    private boolean isClickMarker = false;//是否点击marker
    /**
     * Records whether the list was last dragged to its closed state, so a new response knows
     * whether the close-list button stays visible.
     */
    private boolean isScrollToClose;
    private LatLng mMoveToLatLng;

    /**
     * Set through EventBus. When true and the charge filter is "0", only results with ifRecommend
     * == "1" are kept. It is cleared when the page is hidden.
     */
    private boolean isShowRecommendParking;
    private boolean isQueryDataNull;

    /**
     * All three scroll callbacks are empty; state changes are handled by the move-action listener
     * set in initView.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
        }

        @Override
        public void onChildScroll(int top) {

        }
    };

    // 开启定位
    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    /**
     * The map calls this once setMyLocationEnabled(true) is applied. The stored listener is fed
     * only by the first successful fix in onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    /**
     * Clears the listener that onLocationChanged forwards the first successful fix to.
     */
    @Override
    public void deactivate() {
        mListener = null;
    }


    /**
     * The MapView needs onCreate with the saved state before its map is used. All clickable views
     * are routed to onClick, the fragment registers with EventBus, and the list starts in its exit
     * position.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_gaode_map_surround_fragment);
        gaodeMapView = findContentViewById(R.id.gaode_mapview);
        gaodeMapView.onCreate(savedInstanceState);
        mTvQueryErrorToast = findContentViewById(R.id.tv_query_error_toast);
        mRlRelocation = findContentViewById(R.id.rl_relocation);
        mRlSurroundBack = findContentViewById(R.id.rl_surround_back);
        mRlSurroundSearch = findContentViewById(R.id.rl_surround_search);
        mTvSearch = findContentViewById(R.id.tv_surround_search_text);
        mScrollDown = findContentViewById(R.id.scroll_down_layout);
        mListView = findContentViewById(R.id.list_view);
        mRalyoutDataResult = findContentViewById(R.id.rlayout_query_data_result);
        mRalyoutResult = findContentViewById(R.id.ralyout_query_result);
        mRlNoParkData = findContentViewById(R.id.rl_no_parking_data);
        mTvDataResult = findContentViewById(R.id.tv_query_result);
        mTvDataQueryType = findContentViewById(R.id.tv_query_type);
        mBtnParkingTypeShow = findContentViewById(R.id.btn_all);
        mTvParkingTypeAll = findContentViewById(R.id.tv_parking_type_all);
        mTvRoadsideParkingType = findContentViewById(R.id.tv_parking_type_side);
        mTvIndoorParkingType = findContentViewById(R.id.tv_parking_type_indoor);
        mIvSurroundBack = findContentViewById(R.id.imgview_surround_back);
        mLayoutType = findContentViewById(R.id.layout_type_parking);
        mllTotalParkCount = findContentViewById(R.id.ll_total_park_count);
        mRlCloseParklist = findContentViewById(R.id.rl_close_parklist);
        mLayoutCharge = findContentViewById(R.id.rl_charge);
        mTvChargeName = findContentViewById(R.id.tv_charge_name);
        mIvChargeTip = findContentViewById(R.id.iv_charge_tip);
        mViewParkUnderLine = findContentViewById(R.id.view_park_query_underline);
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
        mRlSurroundBack.setVisibility(View.GONE);
        findContentViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        findContentViewById(R.id.rl_close_parklist).setOnClickListener(this);
        initParkingItemView();
        // Unregistered in onDestroy; ShowSurrounFragmentEvent is delivered to onEventMainThread.
        EventBus.getDefault().register(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into mParkingList.
                mSelectPosition = position;
                startDetailActivity();
            }
        });
        // Each move type sets the visibility of the header, divider and close button, plus two top
        // margins. Open uses 70 px and 120 dp, close uses 70 px and 20 dp, and exit uses 12 px and
        // 80 dp.
        mScrollDown.setOnMoveActionListener(new ScrollLayout.OnMoveActionListener() {
            @Override
            public void OnMove(String type) {

                if (StringUtils.isEquals(type, ScrollLayout.OnMoveType.ON_MOVE_TO_OPEN.name())) {
                    L.i("tag", "ON_MOVE_TO_OPEN");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.VISIBLE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
                    setMarignsTop(70);
                    setScrollMarignsTop(ScreenUtils.dip2px(getContext(), 120));
                }

                if (StringUtils.isEquals(type, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
                    L.i("tag", "ON_MOVE_TO_CLOSE");
                    isScrollToClose = true;
                    mRalyoutDataResult.setVisibility(View.GONE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.VISIBLE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                    setMarignsTop(70);
                    setScrollMarignsTop(ScreenUtils.dip2px(getContext(), 20));
                }

                if (StringUtils.isEquals(type, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
                    L.i("tag", "ON_MOVE_TO_EXIT");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
                    setMarignsTop(12);
                    setScrollMarignsTop(ScreenUtils.dip2px(getContext(), 80));
                }
            }
        });
        // The list stays collapsed to its exit position until a query returns results.
        mScrollDown.setToExit();
    }


    /**
     * 设置marign_top
     *
     * @param spaceHeight
     */
    private void setMarignsTop(int spaceHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mllTotalParkCount.getLayoutParams();
        layoutParams.topMargin = spaceHeight;
        mllTotalParkCount.setLayoutParams(layoutParams);
    }


    /**
     * 设置mScrollDown的marign_top
     *
     * @param spaceHeight
     */
    private void setScrollMarignsTop(int spaceHeight) {
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollDown.getLayoutParams();
        scrollParams.topMargin = spaceHeight;
        mScrollDown.setLayoutParams(scrollParams);
    }

    /**
     * Each time the page becomes visible, it resets the search text, type filter, markers, detail
     * card and list, then queries around the last known fix if there is one. Setting isFirstLoc
     * makes the next successful fix recentre and query again, and the permission check may restart
     * location. Any exception, such as a view field not yet assigned, is only printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.d("cxd", "---setUserVisibleHint---");
        try {
            if (isVisibleToUser) {//当页面显示的时候
                isScrollToClose = false;
                mScrollDown.setToExit();
                mRlayoutParkingItem.setVisibility(View.GONE);
                mRlCloseParklist.setVisibility(View.GONE);
                isClickMarker = false;
                // Clearing the marker list here only drops the references; gaodeMap.clear below
                // removes the markers from the map.
                mMarkerList.clear();
                searchPoiName = "";
                mTvSearch.setText(searchPoiName);
                if (gaodeMap != null) {
                    gaodeMap.clear();//清除Marker
                }
                if (mParkingList != null) {
                    mParkingList.clear();
                }
                // The filter is reset before the query so the query runs unfiltered. The button
                // text and field are then set to match.
                parkingTypeSelect = "";//默认全部
                if (mCurrntLocation != null) {
                    queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, parkingTypeSelect);//请求车位
                }
                mBtnParkingTypeShow.setText("全部");
                parkingTypeSelect = "";
                isFirstLoc = true;
                checkLocationPermission();
            } else {
                // Leaving the page drops the recommend-only filter until a new event sets it
                // again.
                isShowRecommendParking = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is built around mParkingList, and each response also passes the list to
     * setParkingList. The map and pull-up layout are set up after that.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mParkingList = new ArrayList<ParkingNewInfo>();
        mParkingAdapter = new MapParkingAdapter(mContext, mParkingList, getActivity());
        initMapViewData();
        initScrollLayoutData();
    }

    /**
     * Makes this fragment the map's location source and starts continuous high-accuracy fixes with
     * addresses every 2000 ms. It also registers the marker-click and camera listeners.
     */
    private void initMapViewData() {
        //进行地图数据初始化
        if (gaodeMap == null) {
            gaodeMap = gaodeMapView.getMap();
        }
        // 设置定位监听
        gaodeMap.setLocationSource(this);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        // Alpha 0 on both stroke and fill hides the accuracy circle around the location dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        gaodeMap.setMyLocationStyle(myLocationStyle);
        // Turning the layer on makes the map call activate with its listener.
        gaodeMap.setMyLocationEnabled(true);
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        //添加Marker点击监听事件
        gaodeMap.setOnMarkerClickListener(this);
        gaodeMap.setOnCameraChangeListener(this);
    }

    /**
     * The global location fields are overwritten on every callback, including failed ones, before
     * the error code is checked. A stored 0,0 is what makes the relocation button open the
     * settings dialog. Only a first successful fix zooms to 18, centres the map, feeds the
     * location layer and queries around that point.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        L.d("cxd", "onLocationChanged **** isFirstLoc = " + isFirstLoc);
        if (null == aMapLocation) {
            return;
        }
        gaodeLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        mCurrntLocation = gaodeLatlng;
        // 赋值全局
        mContext.setLocationLatitude(gaodeLatlng.latitude);
        mContext.setLocationLongtitude(gaodeLatlng.longitude);
        mContext.setLocationAddress(aMapLocation.getAddress());
        // Province and city are joined with no separator.
        mContext.setLocationRegion(aMapLocation.getProvince() + aMapLocation.getCity());
        // Failed fixes never recentre or query, and isFirstLoc stays true until one succeeds.
        if (isFirstLoc && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
            mListener.onLocationChanged(aMapLocation);
            isFirstLoc = false;
            queryParkingInfoList(aMapLocation.getLatitude(), aMapLocation.getLongitude(), parkingTypeSelect);//请求车位
        }
    }

    /**
     * Requests both coarse and fine location if either is missing, under request code 3. Nothing
     * happens when both are already granted. The answer comes back through
     * onRequestPermissionsResult to requestAccessLocationSuccess or requestAccessLocationFailed.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MPermissions.requestPermissions(MapSurroundGaoDeFragment.this, WRITE_COARSE_LOCATION_REQUEST_CODE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * 检查gps是否打开
     */
    private void checkGPSIsOpen() {
        JSLocationSysSetDialog.Builder builder = new JSLocationSysSetDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The intent starts as the location settings action. On API 9 and later
                        // the action and data are replaced, so this app's details page opens
                        // instead.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                        }
                        // The result returns under SYS_LOCATION_CODE, and onActivityResult
                        // restarts location on RESULT_OK.
                        startActivityForResult(intent, SYS_LOCATION_CODE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("不了，谢谢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private static final int SYS_LOCATION_CODE = 2;

    /**
     * The maximum offset is half the screen height, for example 960 px on a screen 1920 px tall.
     * The exit offset is 50 dp and the scroll length is 70 dp.
     */
    private void initScrollLayoutData() {
        //设置向下滚动的长度
        mScrollDown.setScrollLength(ScreenUtils.dip2px(getActivity(), 70));
        //设置折叠的minOffset
        mScrollDown.setMinOffset(0);
        //设置折叠的maxOffset
        mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(getActivity()) * 0.5));
        //设置折叠的exitOffset
        mScrollDown.setExitOffset(ScreenUtil.dip2px(getActivity(), 50));
        //设置是否开启退出 true:开启 false:关闭
        mScrollDown.setIsSupportExit(true);
        //设置是否允许左右拖动
        mScrollDown.setAllowHorizontalScroll(true);
        //添加滚动监听
        mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
        //设置折叠为TO_EXIT
        mScrollDown.setToExit();
        // Alpha 0 makes the layout's own background fully transparent.
        mScrollDown.getBackground().setAlpha(0);
        mScrollDown.setmListView(mListView);
    }

    /**
     * Builds the detail URL from the entry at mSelectPosition, for example
     * parkCode=P1&distance=350&billRuleId=B2&parkType=1&gps=..., with the values inserted
     * unencoded. The empty JSON object is passed as the param extra, so the page receives "{}".
     */
    private void startDetailActivity() {
        JSONObject params = new JSONObject();
        //跳转至车场详情页面
        Intent intent = new Intent();
        String parkNo = mParkingList.get(mSelectPosition).getParkNo();
        String range = mParkingList.get(mSelectPosition).getRange();
        String billRuleId = mParkingList.get(mSelectPosition).getBillRuleId();
        // This gps is the offset value that addMarkers wrote back, not the one in the response.
        String gps = mParkingList.get(mSelectPosition).getGps();
        String parkType = mParkingList.get(mSelectPosition).getParkType();
        String url = Constants.PARK_PARK_INFO + "?" + "parkCode=" + parkNo + "&distance=" + range +
                "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps;
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both the card and its navigation icon are routed through onClick.
     */
    private void initParkingItemView() {
        mRlayoutParkingItem = findContentViewById(R.id.rlayout_parking_item);
        mTvParkingName = findContentViewById(R.id.tv_parking_name);
        mTvLeftParkingCompany = findContentViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = findContentViewById(R.id.tv_parking_desc);
        mTvParkingLeft = findContentViewById(R.id.tv_left_parking_count);
        mTvParkingAll = findContentViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = findContentViewById(R.id.tv_distance);
        mTvParkingDistanceUnit = findContentViewById(R.id.tv_distance_unit);
        mImgviewParkingNavigation = findContentViewById(R.id.imgview_parking_navigation);
        mTvRecommendTip = findContentViewById(R.id.tv_recommend_tip);
        mTvIndoorTip = findContentViewById(R.id.tv_indoor_tip);
        mTvRoadTip = findContentViewById(R.id.tv_road_tip);
        mTvChargeTip = findContentViewById(R.id.tv_charge_tip);
        mTvWithholdingTip = findContentViewById(R.id.tv_withholding_tip);
        mTvMonthcardTip = findContentViewById(R.id.tv_monthcard_tip);
        mTvRentTip = findContentViewById(R.id.tv_rent_tip);
        mRlayoutParkingItem.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }

    /**
     * Every clickable view in this page is handled here by id. Type options and the charge toggle
     * re-query only when a fix is known.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_surround_back) {
            // The back row is hidden in initView, so this event is posted only once another path
            // makes the row visible.
            EventBus.getDefault().post(new SurroundBackEvent(true));
        } else if (id == R.id.rl_close_parklist) {
            mRalyoutDataResult.setVisibility(View.VISIBLE);
            mViewParkUnderLine.setVisibility(View.VISIBLE);
            mRlCloseParklist.setVisibility(View.GONE);
            mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
            mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
            mScrollDown.setToOpen();
        } else if (id == R.id.iv_speech_recognition) {//语音识别
            mRlayoutParkingItem.setVisibility(View.GONE);
            isClickMarker = false;
            Intent intent = new Intent(getActivity(), SearchParkingActivity.class);
            intent.putExtra("isSpeechRecognition", true);
            startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rl_relocation) {//定位当前所在地
            // A stored position of exactly 0,0 counts as no usable fix and opens the settings
            // dialog instead of moving the map.
            if (gaodeLatlng != null) {
                if (gaodeLatlng.latitude == 0.0 && gaodeLatlng.longitude == 0.0) {
                    checkGPSIsOpen();
                } else {
                    gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(gaodeLatlng));
                    isMapStatusChange = false;
                }
            }
            if (searchMarker != null) {
                searchMarker.destroy();
            }

        } else if (id == R.id.rlayout_query_data_result) {
            mScrollDown.setToOpen();
        } else if (id == R.id.rl_surround_search) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            isClickMarker = false;
            Intent intent = new Intent(getActivity(), SearchParkingActivity.class);
            startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rlayout_parking_item) {//地图Marker选中的详情页面跳转
            startDetailActivity();
        } else if (id == R.id.rlayout_merchats_item) {

            startDetailActivity();
        } else if (id == R.id.imgview_parking_navigation) {//地图导航图标图标
            // Uses the entry chosen last by a marker or row click.
            showNavigationSheetDialog(mParkingList.get(mSelectPosition).getParkLatitude(),
                    mParkingList.get(mSelectPosition).getParkLongtitude(), mParkingList.get(mSelectPosition).getAddress());

        } else if (id == R.id.btn_all) {//停车场类型选择
            showParkingType(true);
        } else if (id == R.id.tv_parking_type_all) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("全部");
            // Each type option queries with its literal code first and then stores it in
            // parkingTypeSelect. Charge toggles and camera moves reuse that stored value later.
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
            // Flips the charge filter between "0" and "1", restyles the toggle and re-queries with
            // the current parking type. The filter itself is applied when the response is parsed.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search box is cleared for every returned result; only RESULT_OK is acted on.
        mTvSearch.setText("");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SYS_LOCATION_CODE:
                // Because code 3 is also the permission request code, a result under it restarts
                // location just as the settings screen does.
                case WRITE_COARSE_LOCATION_REQUEST_CODE:
                    if (mLocationClient != null) {
                        mLocationClient.startLocation();
                    }
                    break;
                case CODE_RESULT_FOR_PARKING_SEARCH:
                    try {
                        EventBus.getDefault().post(new SurroundTabGoneEvent(true));
                        // Missing extras default to 0.0, so a result without coordinates centres
                        // the map on 0,0.
                        double latitude = data.getDoubleExtra("latitude", 0.0);
                        double longitude = data.getDoubleExtra("longtitude", 0.0);
                        searchParkType = data.getStringExtra("parktype");
                        searchPoiName = data.getStringExtra("name");
                        if (!StringUtils.isEmpty(searchPoiName)) {
                            mTvSearch.setText(searchPoiName);
                        } else {
                            mTvSearch.setText("");
                        }
                        mMoveToLatLng = new LatLng(latitude, longitude);
                        // The last centre is set to the target before the camera moves. The camera
                        // stop that follows is then within 2500 m of it and does not start a
                        // second query.
                        mLastCenterLatLng = mMoveToLatLng;
                        gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(mMoveToLatLng));
                        if (searchMarker != null) {
                            searchMarker.destroy();
                        }
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.view_map_current_marker, null);
                        ImageView iv_marker = (ImageView) view.findViewById(R.id.iv_marker);
                        TextView tv_carseatleft_num = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
                        iv_marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_navigation));
                        // The search marker gets zIndex 2 and an empty title; onMarkerClick skips
                        // it by identity, not by title.
                        MarkerOptions marker = new MarkerOptions().position(mMoveToLatLng)
                                .anchor(0.5f, 0.2f)
                                .draggable(false)
                                .zIndex(2)
                                .infoWindowEnable(false)
                                .title("")
                                .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view)));
                        searchMarker = gaodeMap.addMarker(marker);//添加定位图标
                        mScrollDown.scrollToExit();
                        // Queries around the search point with the current type filter.
                        queryParkingInfoList(latitude, longitude, parkingTypeSelect);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 显示充电选项选中效果
     *
     * @param chargingTypeSelect
     */
    private void showChargingTypeSelected(String chargingTypeSelect) {
        switch (chargingTypeSelect) {
            case "0"://全部
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_333333));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge);
                break;
            case "1"://收费
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_09B89A));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge_active);
                break;
        }
    }

    /**
     * 支持使用高德地图、百度地图、腾讯地图导航
     */
    void showNavigationSheetDialog(Double parkLatitude, Double parkLongtitude, String parkingAddress) {
        navPop = new NavigationPopupWindow(getActivity());
        endBean = new LatLonPointBean(parkLatitude, parkLongtitude);
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = parkingAddress;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                TipBean from = new TipBean(startAdress, startBean);
                TipBean to = new TipBean(endAdress, endBean);
                TipBean gaodeFrom = new TipBean(startAdress, startBean);
                TipBean gaodeTo = new TipBean(endAdress, endBean);
                int id = v.getId();
                if (id == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, from, to, "driving");
                    } else {
                        T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (id == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, gaodeFrom, gaodeTo, 0);
                    } else {
                        T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, gaodeFrom, gaodeTo);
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
     * 显示全选停车场类型
     */
    private void showParkingType(boolean show) {
        if (show) {
            mLayoutType.setVisibility(View.VISIBLE);
            switch (parkingTypeSelect) {
                case "":
                    Drawable drawableAllSelect = getResources().getDrawable(R.drawable.ic_map_park_all_select);
                    drawableAllSelect.setBounds(0, 0, drawableAllSelect.getMinimumWidth(), drawableAllSelect.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAllSelect, null, null);
                    Drawable drawableSide = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableSide.setBounds(0, 0, drawableSide.getMinimumWidth(), drawableSide.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide, null, null);
                    Drawable drawableIndoor = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor.setBounds(0, 0, drawableIndoor.getMinimumWidth(), drawableIndoor.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor, null, null);
                    break;
                case "01"://路边
                    Drawable drawableAll = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableAll.setBounds(0, 0, drawableAll.getMinimumWidth(), drawableAll.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll, null, null);
                    Drawable drawableSideSelect = getResources().getDrawable(R.drawable.ic_map_park_side_select);
                    drawableSideSelect.setBounds(0, 0, drawableSideSelect.getMinimumWidth(), drawableSideSelect.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSideSelect, null, null);
                    Drawable drawableIndoor01 = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor01.setBounds(0, 0, drawableIndoor01.getMinimumWidth(), drawableIndoor01.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor01, null, null);
                    break;
                case "02"://车场
                    Drawable drawable01 = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawable01.setBounds(0, 0, drawable01.getMinimumWidth(), drawable01.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawable01, null, null);
                    Drawable drawable02 = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawable02.setBounds(0, 0, drawable02.getMinimumWidth(), drawable02.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawable02, null, null);
                    Drawable drawable03 = getResources().getDrawable(R.drawable.ic_map_park_indoor_select);
                    drawable03.setBounds(0, 0, drawable03.getMinimumWidth(), drawable03.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawable03, null, null);
                    break;
            }
        } else {
            mLayoutType.setVisibility(View.GONE);
        }

    }

    /**
     * 根据经纬度和距离以及车场类型查询停车场
     */
    private void queryParkingInfoList(double gaodeLatitude, double gaodeLongtitude, String parkType) {
        try {
            JSONObject params = new JSONObject();
            params.put("appVersion", "jstc.v3.0.0");
            params.put("clientId", mContext.getClientId());
            params.put("deviceType", "1");
            // gps is longitude first: latitude 30.1 and longitude 120.2 are sent as "120.2,30.1".
            params.put("gps", gaodeLongtitude + "," + gaodeLatitude);
            params.put("range", Constants.LOCATION_RANGE);
            params.put("parkType", parkType);//停车场类型
            params.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, params.toString(),
                    new CommonHttpCallback(getActivity()) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network callbacks run off the main thread, so every UI change is
                            // posted with runOnUiThread.
                            Activity activity = MapSurroundGaoDeFragment.this.getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MapSurroundGaoDeFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    // A failure empties the list and redraws, which removes every
                                    // marker and hides the list behind the no-parking view.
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
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            // A non-success status shows the no-parking view but keeps the
                            // previous list and markers. The exception is thrown only after that
                            // UI work is posted.
                            if (!response.isSuccessful()) {
                                Activity activity = MapSurroundGaoDeFragment.this.getActivity();
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {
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
                            // An empty body changes nothing on screen.
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)) {
                                Activity activity = MapSurroundGaoDeFragment.this.getActivity();
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String responseRealData;
                                        ParkingNewInfo parkingInfo;
                                        try {
                                            mParkingList.clear();
                                            L.e("JS_PARKING_APP", "responseData:" + responseData);
                                            JSONObject jsonResult;
                                            jsonResult = new JSONObject(responseData);
                                            // data is read as a string and parsed again, so it may
                                            // arrive as a JSON object or as a string holding one.
                                            responseRealData = jsonResult.getString("data");
                                            jsonResult = new JSONObject(responseRealData);
                                            // A missing array leaves the list empty, which leads
                                            // to the no-parking branch below.
                                            JSONArray parkingInfoList = jsonResult.optJSONArray("queryParkListBeanList");
                                            if (parkingInfoList != null) {
                                                for (int i = 0; i < parkingInfoList.length(); i++) {
                                                    JSONObject object = parkingInfoList.getJSONObject(i);
                                                    Gson gson = new Gson();
                                                    parkingInfo = gson.fromJson(object.toString(),
                                                            new TypeToken<ParkingNewInfo>() {
                                                            }.getType());
                                                    // The index is set before the filter check, so kept
                                                    // items get consecutive indexes in the filtered
                                                    // list. With charging on, a non-charging item A and
                                                    // a charging item B both get 0, and only B is added.
                                                    parkingInfo.setParkInListIndex(mParkingList.size());
                                                    // The charging filter takes precedence; the
                                                    // recommend filter applies only while it is "0".
                                                    if (StringUtils.isEquals(chargingTypeSelect, "1")) {//充电车位
                                                        if (StringUtils.isEquals(object.optString("ifelec"), "1")) {//1==充电
                                                            mParkingList.add(parkingInfo);
                                                        }
                                                    } else {
                                                        if (isShowRecommendParking) {//选择推荐车位
                                                            if (StringUtils.isEquals(object.optString("ifRecommend"), "1")) {
                                                                mParkingList.add(parkingInfo);
                                                            }
                                                        } else {//车位列表全展示
                                                            mParkingList.add(parkingInfo);
                                                        }
                                                    }
                                                }
                                            }
                                            mScrollDown.setVisibility(View.VISIBLE);
                                            if (isScrollToClose) {
                                                mRlCloseParklist.setVisibility(View.VISIBLE);
                                            } else {
                                                mRlCloseParklist.setVisibility(View.GONE);
                                            }
                                            // An empty filtered list hides the list and shows 0.
                                            // Otherwise the count is shown and the list scrolls
                                            // open.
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
                                                mScrollDown.scrollToOpen();
                                                mTvDataQueryType.setText("个车场");
                                                mTvDataResult.setText(mParkingList.size() + "");
                                            }
                                            // Markers are drawn from mParkingList before the
                                            // adapter is set. Drawing parses gps and the free and
                                            // total counts of every item, and a failure there
                                            // lands in the catch below.
                                            drawParkingMarkerStateIcon(mParkingList);
                                            mListView.setAdapter(mParkingAdapter);
                                            mParkingAdapter.setParkingList(mParkingList);
                                        } catch (Exception exp) {
                                            exp.printStackTrace();
                                            mParkingList.clear();
                                            isQueryDataNull = true;
                                            mRlCloseParklist.setVisibility(View.GONE);
                                            mRlNoParkData.setVisibility(View.VISIBLE);
                                            mScrollDown.setVisibility(View.GONE);
                                            mRalyoutResult.setVisibility(View.GONE);
                                            mListView.setAdapter(mParkingAdapter);
                                            mParkingAdapter.setParkingList(mParkingList);
                                            drawParkingMarkerStateIcon(mParkingList);
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 显示地图Marker停车场状态图标
     *
     * @param parkingList
     */
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {
        if (!ListUtils.isEmpty(mMarkerList)) {
            for (Marker marker : mMarkerList) {
                marker.destroy();
            }
            mMarkerList.clear();
            isClickMarker = false;
        }
        addMarkers();
        mItemPosition = 0;
        mLastBeforeIndex = mItemPosition;
        mParkingAdapter.setParkingList(parkingList);
        mLastBeforeIndex = mItemPosition;
        // The two guards check different lists, but addMarkers adds exactly one marker per entry,
        // so their sizes match.
        if (mMarkerList.size() > 0) {
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getOptions().getIcon();
        }
        if (mParkingList.size() > 0) {
            mMarkerList.get(mItemPosition).setIcon(getSelectMarker(mItemPosition, true));
        }

    }

    private void addMarkers() {
        //绘制两句停车场
        for (ParkingNewInfo parkingNewInfo : mParkingList) {
            Double parkLatitudes = Double.valueOf(parkingNewInfo.getGps().split(",")[0]);
            Double parkLongtitudes = Double.valueOf(parkingNewInfo.getGps().split(",")[1]);
            // Each item moves by one random step of 1 to 5 hundred-thousandths of a degree on both
            // axes. For example, nextInt(5) returning 2 gives (2 + 1) / 100000 = 0.00003.
            double offset = (Double.valueOf(new SecureRandom().nextInt(5)) + 1) / 100000;
            parkLatitudes = parkLatitudes + offset;
            parkLongtitudes = parkLongtitudes + offset;
            // The shifted values are written back into the item's gps string, which the loop below
            // and startDetailActivity read.
            parkingNewInfo.setGps(String.format("%s,%s", parkLatitudes, parkLongtitudes));
        }
        int j = 0;
        for (ParkingNewInfo itemInfo : mParkingList) {
            double gpsLatitude = 0;
            double gpsLongtitude = 0;
            // gps为"经度,纬度"
            if (!StringUtils.isEmpty(itemInfo.getGps())) {
                gpsLongtitude = Double.valueOf(itemInfo.getGps().split(",")[0]);
                gpsLatitude = Double.valueOf(itemInfo.getGps().split(",")[1]);
            }
            LatLng point = new LatLng(gpsLatitude, gpsLongtitude);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View unSelectMarkerView = inflater.inflate(R.layout.view_map_unselect_marker, null);
            ImageView iv_marker = (ImageView) unSelectMarkerView.findViewById(R.id.iv_marker);
            TextView tv_carseatleft_num = (TextView) unSelectMarkerView.findViewById(R.id.tv_carseatLeft_num);
            iv_marker.setImageDrawable(getMarkerDrawable(itemInfo, tv_carseatleft_num, false));
            MarkerOptions options = new MarkerOptions()
                    .position(point)
                    .anchor(0.5f, 0.2f)
                    .draggable(false)
                    .zIndex(j * 2)
                    .infoWindowEnable(false)
                    .title(j + "")
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(unSelectMarkerView)));
            Marker marker = gaodeMap.addMarker(options);
            marker.hideInfoWindow();
            marker.setInfoWindowEnable(false);//关闭Marker点击响应
            mMarkerList.add(marker);
            j++;
        }
    }

    /**
     * Returns null for an index outside mParkingList. Otherwise it renders the selected or
     * unselected layout, with that park's icon and count, into a bitmap.
     */
    private BitmapDescriptor getSelectMarker(int index, boolean select) {
        if (mParkingList.size() <= index) {
            return null;
        }
        View view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (select) {
            view = inflater.inflate(R.layout.view_map_select_marker, null);
        } else {
            view = inflater.inflate(R.layout.view_map_unselect_marker, null);
        }
        ImageView iv_marker = (ImageView) view.findViewById(R.id.iv_marker);
        TextView tv_carseatleft_num = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
        Drawable drawable = getMarkerDrawable(mParkingList.get(index), tv_carseatleft_num, select);
        iv_marker.setImageDrawable(drawable);
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
    }

    /**
     * Measures the detached view with no size limits, lays it out at its natural size and returns
     * its drawing cache. Destroying the cache first stops an earlier render from being reused.
     */
    private Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * 获取车场Marker图标
     *
     * @param info
     * @param selected
     * @return
     */
    private Drawable getMarkerDrawable(ParkingNewInfo info, TextView parkingQuantity, boolean selected) {
        int quantityNum = Integer.parseInt(info.getBalanceSpaceNum());
        int quantityNumInteger = Integer.parseInt(info.getBalanceSpaceNum());
        int allParkingNum = Integer.parseInt(info.getTotalSpaceNum());
        double freeRate = 0.0;
        if (allParkingNum > 0) {
            freeRate = MathematicsUtils.integerDivision(quantityNumInteger, allParkingNum, 2);
        }
        Drawable drawable = null;
        if (freeRate > 0.5 && freeRate <= 1) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            }
            if (quantityNum > 99) {
                parkingQuantity.setText("99+");
            } else {
                parkingQuantity.setText(quantityNum + "");
            }
        } else if (freeRate <= 0.05 && freeRate > 0) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            }
            if (quantityNum > 99) {
                parkingQuantity.setText("99+");
            } else {
                parkingQuantity.setText(quantityNum + "");
            }
        } else if (freeRate == 0) {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_all_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_all_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
            }
            parkingQuantity.setText("满");
        } else {
            if (StringUtils.isEquals(info.getIfFav(), "0")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(info.getIfFav(), "1")) {
                drawable = selected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) :
                        getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            }
            if (quantityNum > 99) {
                parkingQuantity.setText("99+");
            } else {
                parkingQuantity.setText(quantityNum + "");
            }
        }
        return drawable;
    }

    /**
     * Stops and releases the location client before the MapView, recycles the saved marker icon
     * and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        gaodeMapView.onDestroy();
        if (mLastBitmapDescriptor != null) {
            mLastBitmapDescriptor.recycle();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The MapView needs the fragment's resume, pause and save calls forwarded to it.
     */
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
     * The recommend filter depends on this event being delivered.
     */
    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        isShowRecommendParking = event.isRecommendParking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions passes the result to the proxy, which calls the annotated success or
        // failure method for codes 1 and 3.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        permissionLocation = true;
    }

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }

    @PermissionGrant(WRITE_COARSE_LOCATION_REQUEST_CODE)
    public void requestAccessLocationSuccess() {
        L.d("cxd", "requestAccessLocationSuccess");
        // Restarts location and sets isFirstLoc again, so the next successful fix recentres and
        // queries.
        startLocation();
        isFirstLoc = true;
    }

    @PermissionDenied(WRITE_COARSE_LOCATION_REQUEST_CODE)
    public void requestAccessLocationFailed() {
        L.d("cxd", "requestAccessLocationFailed");
        permissionLocation = false;
    }


    //地图选中显示停车场base详情
    @Override
    public boolean onMarkerClick(Marker marker) {
        L.d("cxd", "onMarkerClick ****");
        // Ignores clicks while the list is empty and clicks on the search marker. Otherwise the
        // title set in addMarkers picks the entry, and the list moves to exit and hides while the
        // card shows.
        if (!ListUtils.isEmpty(mParkingList) && marker != searchMarker) {
            mRlayoutParkingItem.setVisibility(View.VISIBLE);
            isClickMarker = true;
            mScrollDown.setToExit();
            showParkingDetail(Integer.valueOf(marker.getTitle()));
            mSelectPosition = Integer.valueOf(marker.getTitle());
            mScrollDown.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Fills in the detail card. Tags are limited to four. The first tag shown keeps its default
     * style, and the tags after it get muted borders.
     */
    private void showParkingDetail(int position) {
        if (mParkingList.get(position) != null) {
            mTvParkingName.setText(mParkingList.get(position).getParkName());
            if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0 && Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
            } else if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟");
            } else if (Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
            } else {
                mTvParkingDesc.setText("");
            }
            mTvParkingLeft.setText(mParkingList.get(position).getBalanceSpaceNum());
            mTvParkingAll.setText("/共" + mParkingList.get(position).getTotalSpaceNum() + "车位");
            //显示车场类型
            boolean isFirstTag = false;
            int tagCount = 0;
            // range is truncated to whole metres, so "850.7" becomes 850.
            Double scacleNum = Double.valueOf(mParkingList.get(position).getRange());
            int rangeNum = scacleNum.intValue();
            mTvChargeTip.setVisibility(View.GONE);
            mTvWithholdingTip.setVisibility(View.GONE);
            mTvMonthcardTip.setVisibility(View.GONE);
            mTvRentTip.setVisibility(View.GONE);
            if (mParkingList.get(position).getParkType().equals("1")) {
                mTvRoadTip.setVisibility(View.VISIBLE);
                mTvIndoorTip.setVisibility(View.GONE);
                isFirstTag = true;
                tagCount++;
            } else if (mParkingList.get(position).getParkType().equals("2")) {
                mTvRoadTip.setVisibility(View.GONE);
                mTvIndoorTip.setVisibility(View.VISIBLE);
                isFirstTag = true;
                tagCount++;
            }
            if (mParkingList.get(position).getIfFav().equals("1") && tagCount < 4) {
                tagCount++;
                if (isFirstTag) {
                    mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isFirstTag = true;
                }
                mTvChargeTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(position).getIfHold().equals("1") && tagCount < 4) {
                tagCount++;
                if (isFirstTag) {
                    mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isFirstTag = true;
                }
                mTvWithholdingTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(position).getIfMonth().equals("1") && tagCount < 4) {
                tagCount++;
                if (isFirstTag) {
                    mTvMonthcardTip.setBackground(mContext.getResources().getDrawable(R.drawable.monthcard_border_style));
                    mTvMonthcardTip.setTextColor(mContext.getResources().getColor(R.color.cl_5494FF));
                } else {
                    isFirstTag = true;
                }
                mTvMonthcardTip.setVisibility(View.VISIBLE);
            }
            // The rent tag comes last, so it checks the limit without adding to the count.
            if (mParkingList.get(position).getIfBook().equals("1") && tagCount < 4) {
                if (isFirstTag) {
                    mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                }
                mTvRentTip.setVisibility(View.VISIBLE);
            }
            // range is in metres. From 1100 m up it is shown in km with one decimal place, for
            // example 1534 → 1.5 km. From 1000 to 1099 it shows "1". Below that, metres.
            if (rangeNum >= 1100) {
                mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(Double.valueOf(rangeNum / 1000.0)));
                mTvParkingDistanceUnit.setText("km");
            } else if (rangeNum >= 1000 && rangeNum < 1100) {
                mTvParkingDistance.setText("1");
                mTvParkingDistanceUnit.setText("km");
            } else {
                mTvParkingDistance.setText(rangeNum + "");
                mTvParkingDistanceUnit.setText("m");
            }
            if (StringUtils.isEquals(mParkingList.get(position).getIfRecommend(), "1")) {
                mTvRecommendTip.setVisibility(View.VISIBLE);
            } else {
                mTvRecommendTip.setVisibility(View.GONE);
            }

            // A free count above 0 shows in dark text, and 0 or less shows in grey.
            if (Integer.parseInt(mParkingList.get(position).getBalanceSpaceNum()) > 0) {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
            } else {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
            }
            switchDynicMarkerDisplay(position);
        }
    }


    /**
     * 切换动态marker点样式
     *
     * @param position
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

    /**
     * 地图滑动开始和结束的回调
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("JS_PARKING_APP", "onCameraChange is run");
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The card stays only when a marker click has set isClickMarker.
        if (!isClickMarker) {
            mRlayoutParkingItem.setVisibility(View.GONE);
        }
        // 地图中心移动超过2500米时重新查询停车场
        if (mLastCenterLatLng == null || Float.compare(AMapUtils.calculateLineDistance(cameraPosition.target, mLastCenterLatLng), 2500f) >= 0) {
            queryParkingInfoList(cameraPosition.target.latitude, cameraPosition.target.longitude, parkingTypeSelect);
            mLastCenterLatLng = cameraPosition.target;
            isClickMarker = false;
            mRlayoutParkingItem.setVisibility(View.GONE);
        }
    }
}
