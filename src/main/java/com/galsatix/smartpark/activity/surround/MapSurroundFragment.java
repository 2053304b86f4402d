/*
 * Shows nearby parking lots on a Baidu map, or merchants when mapListType is false, with a pull-up
 * list, a detail card and a hand-off to navigation apps. Location fixes and map moves lead to
 * queryParkingInfoList or queryMerchatsInfoList, either directly or through a reverse geocode.
 * Their parsed answers fill mParkingList or mMerchatsList, the list adapters and the markers.
 * Parks become cluster items tagged with their index in mParkingList, and merchants become overlay
 * markers whose title is their index, so any tap yields the index kept in selectPosition for the
 * card, the detail page, navigation and dialing. initData needs the views bound in initView, and
 * clearParkingList needs the ClusterManager that initMapViewData creates.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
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
import com.galsatix.smartpark.adapter.MerchartsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MerchatsNewInfo;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterManager;
import com.galsatix.smartpark.clusterutil.clustering.view.DefaultClusterRenderer;
import com.galsatix.smartpark.clusterutil.ui.MyMarkerClusterItem;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ConfigurationFileUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.utils.T;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks from the map SDK, the geocoder and the ClusterManager all land here. initMapViewData
 * gives the map's status-change and marker-click listeners to mClusterManager, which reports
 * finished moves back through OnMapChangeFinished.
 */
public class MapSurroundFragment extends BaseJSJKFragment implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback, ClusterManager.ClusterMapChangeFinishListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Latest fix, converted to BD-09 by MyLocationListener. It stays null until the first fix, so
     * until then the relocation button and the refresh on becoming visible do not recenter.
     */
    private LatLng baiduLatLng;
    private LocationClient mLocationClient;
    /**
     * Registered with a LocationClient only by the relocation button, and only when
     * mLocationClient is null; initMapViewData registers a separate MyLocationListener instance.
     */
    private BDLocationListener mMyLocListener = new MyLocationListener();
    // 定位相关
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Feeds mCurrentX, which the next location fix passes as the direction of the location dot;
     * between fixes the dot keeps the older heading.
     */
    private MyOrientationListener mMyOrientationListener;
    // 方向传感器的当前方向
    private float mCurrentX;
    /**
     * Set to the same BD-09 point as baiduLatLng on every fix. The filter buttons and the
     * visibility refresh query around it, and each of them skips its query while it is still null.
     */
    private LatLng mCurrntLocation;
    private GlobalApplication mContext;
    /**
     * Cleared after the first usable fix, so only that fix recenters the map and starts a reverse
     * geocode; later fixes only move the location dot.
     */
    private boolean isFirstLocate = true;
    private GeoCoder mSearch = null;
    /**
     * Parks in display order. An entry's index equals its ParkInListIndex and the tag of its
     * cluster item, so a cluster tap, selectPosition and a list row all address the same park.
     * Answers are appended rather than replaced; only clearParkingList and setUserVisibleHint
     * empty it.
     */
    private ArrayList<ParkingNewInfo> mParkingList;
    private ArrayList<MerchatsNewInfo> mMerchatsList;
    /**
     * Park numbers already in mParkingList. A park that comes back in a later answer is skipped,
     * so overlapping queries add no duplicates.
     */
    private List<String> allParkNoList = new ArrayList<>();
    /**
     * Park numbers already turned into cluster items. It is kept apart from allParkNoList so
     * addClusterMarkers can run over the whole list again and add only what is new.
     */
    private List<String> allClusterItemList = new ArrayList<>();
    /**
     * Cluster items in creation order. This matches mParkingList because both are filled in list
     * order and emptied together, and switchDynicMarkerDisplay looks items up here by list
     * position.
     */
    private List<MyMarkerClusterItem> clusterItemList = new ArrayList<>();
    private List<Text> mTextMarkerList = new ArrayList<>();
    /**
     * Markers added straight to the map as overlays, each with its entry's index as the title.
     * Merchant markers are kept here, and drawParkingMarkerStateIcon empties the list.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    private RelativeLayout mRalyoutParkingItem, mRalyoutResult, mRlMerchatsItem, mRlMerchatsTel, mRalyoutDataResult;
    private TextView mTvParkingName, mTvParkingDesc, mTvMerchatsName, mTvMerchatsTel, mTvMerchatsAddress,
            mTvNoData, mTvDataResult, mTvDataQueryType;
    private TextView mTvLeftParkingCompany, mTvParkingLeft, mTvParkingAll, mTvParkingDistance, mTvParkingDistanceUnit,
            mTvMerchatsDistance, mTvRecommendTip, mTvRoadTip, mTvIndoorTip, mTvChargeTip, mTvWithholdingTip,
            mTvMonthcardTip, mTvRentTip;
    /**
     * mItemPosition is the entry highlighted now and mLastBeforeIndex the one highlighted before.
     * mLastBeforeIndex is -1 until the first highlight or draw, and both drawing methods reset the
     * pair to 0.
     */
    private int mItemPosition = 0;
    private int mLastBeforeIndex = -1;
    /**
     * Map center at the last query decision. A finished move queries again only if it is far
     * enough from here: 300 m in onMapStatusChangeFinish and 1000 m in OnMapChangeFinished.
     */
    private LatLng mLastCenterLatLng = null;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageView mImgviewParkingNavigation, mIvMerchatsNavigation, mIvBtnParkingTypeHidden;
    private Button mBtnParkingTypeShow;
    private BitmapDescriptor mLastBitmapDescriptor, mBdSuggestEnoughUnselect, mBdSuggestEnoughSelect, mBdSuggestEmptyUnselect,
            mBdSuggestEmptySelect, mBdParkingEnoughUnselect, mBdParkingEnoughSelect,
            mBdParkingEmptyUnselect, mBdParkingEmptySelect, mBdMerchantsUnselect, mBdMerchantsSelect;
    private ScrollLayout mScrollDown;
    private ContentListView mListView;
    private ParkingAdapter mParkingAdapter;
    private MerchartsAdapter mMerchatsAdapter;
    private MapStatus mMapStatus;
    private RelativeLayout mRlSurroundBack;
    private RelativeLayout mRlSurroundSearch;
    /**
     * True when the last query left nothing to list; onMapClick then keeps the pull-up list hidden
     * instead of showing an empty sheet.
     */
    private boolean isQueryDataNull;
    /**
     * While true, location fixes leave the map where it is. onResume and the relocation button
     * reset it to false.
     */
    private boolean isMapStatusChange;
    private RelativeLayout mRlRelocation;
    private NavigationPopupWindow navPop;
    private LatLonPointBean endBean = null;
    private LatLonPointBean startBean = null;
    private String startAdress, endAdress;
    private ArrayList<ParkingStatusInfo> mNoPayParkingList, mInParkingList, mRoadSideInParkingList;
    private RelativeLayout mLayoutType;
    private TextView mTvQueryErrorToast;
    /**
     * Point the map returns to when the pull-up list opens or exits: either the location of the
     * last reverse geocode result or the place picked on the search screen.
     */
    private LatLng mMoveToLatLng;
    /**
     * Copied from ShowSurrounFragmentEvent and cleared when the fragment is hidden. While it is
     * true and the charging filter is off, only parks with ifRecommend "1" are kept.
     */
    private boolean isShowRecommendParking;
    /**
     * Park type sent as parkType: "" for all, "01" for the roadside icon and "02" for the indoor
     * icon, matching how showParkingTypeSelected draws them.
     */
    private String parkingTypeSelect = "";
    private String chargingTypeSelect = "0";  //0--全部停车场，1--只显示ifelec为1的停车场
    private RelativeLayout mLayoutCharge;
    private TextView mTvChargeName;
    private ImageView mIvParkingAll, mIvRoadsideParking, mIvIndoorParking, mIvChargeTip;
    /**
     * Default zoom for recentering. The opened list uses zoomNum - 2, which is 15.0 with the
     * default of 17.0.
     */
    private float zoomNum = 17.0f;
    /**
     * Chooses the mode. True shows parks with mParkingList and its adapter; false shows merchants
     * with mMerchatsList. Every click, query and drawing path branches on it.
     */
    private boolean mapListType = true;
    private ClusterManager<MyMarkerClusterItem> mClusterManager;
    /**
     * Index of the chosen entry in the active mode's list. List rows, markers and cluster items
     * set it, and the detail page, navigation and dial actions read it.
     */
    private int selectPosition;
    private final static int CODE_RESULT_FOR_PARKING_SEARCH = 100;
    private final static int REQUECT_CODE_LOCATION = 1;
    /**
     * Set by the MPermissions callbacks. onResume, onPause and onDestroy forward lifecycle calls
     * to mMapView only while it is true, and onStart restarts location only then.
     */
    private boolean permissionLocation = false;

    /**
     * Binds the layout's views, sends their clicks to onClick, builds the fixed merchant and
     * recommended marker icons and registers with EventBus, which onDestroy undoes. The list and
     * sheet listeners set here read selectPosition, the lists and mMoveToLatLng, which initData
     * and the queries fill later.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_map_surround_fragment);
        mMapView = (MapView) findContentViewById(R.id.mapview_surround);
        mTvQueryErrorToast = (TextView) findContentViewById(R.id.tv_query_error_toast);
        mRlRelocation = (RelativeLayout) findContentViewById(R.id.rl_relocation);
        mRlSurroundBack = (RelativeLayout) findContentViewById(R.id.rl_surround_back);
        mRlSurroundSearch = (RelativeLayout) findContentViewById(R.id.rl_surround_search);
        mScrollDown = (ScrollLayout) findContentViewById(R.id.scroll_down_layout);
        mListView = (ContentListView) findContentViewById(R.id.list_view);
        mRalyoutDataResult = (RelativeLayout) findContentViewById(R.id.rlayout_query_data_result);
        mRalyoutResult = (RelativeLayout) findContentViewById(R.id.ralyout_query_result);
        mTvNoData = (TextView) findContentViewById(R.id.tv_no_data);
        mTvDataResult = (TextView) findContentViewById(R.id.tv_query_result);
        mTvDataQueryType = (TextView) findContentViewById(R.id.tv_query_type);

        mBtnParkingTypeShow = (Button) findContentViewById(R.id.btn_all);
        mIvBtnParkingTypeHidden = (ImageView) findContentViewById(R.id.iv_close);

        mIvParkingAll = (ImageView) findContentViewById(R.id.iv_parking_type_all);
        mIvRoadsideParking = (ImageView) findContentViewById(R.id.iv_parking_type_side);
        mIvIndoorParking = (ImageView) findContentViewById(R.id.iv_parking_type_indoor);
        mLayoutType = (RelativeLayout) findContentViewById(R.id.layout_type_parking);

        mLayoutCharge = (RelativeLayout) findContentViewById(R.id.rl_charge);
        mTvChargeName = (TextView) findContentViewById(R.id.tv_charge_name);
        mIvChargeTip = (ImageView) findContentViewById(R.id.iv_charge_tip);
        mLayoutCharge.setOnClickListener(this);
        mLayoutType.setOnClickListener(this);
        mIvParkingAll.setOnClickListener(this);
        mIvRoadsideParking.setOnClickListener(this);
        mIvIndoorParking.setOnClickListener(this);
        mIvBtnParkingTypeHidden.setOnClickListener(this);
        mBtnParkingTypeShow.setOnClickListener(this);
        mRlSurroundBack.setOnClickListener(this);
        mRlRelocation.setOnClickListener(this);
        mRlSurroundSearch.setOnClickListener(this);
        mRalyoutDataResult.setOnClickListener(this);
        findContentViewById(R.id.iv_speech_recognition).setOnClickListener(this);

        // Fixed icons built once from resources. The parking icons in getParkMarkerIcon are
        // instead created on first use.
        mBdSuggestEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_unselect);
        mBdSuggestEnoughSelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_select);
        mBdSuggestEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_unselect);
        mBdSuggestEmptySelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_select);
        mBdMerchantsUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_merchants_unselect);
        mBdMerchantsSelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_merchants_select);
        initParkingItemView();
        initMerchatsItemView();

        // Needed for onEventMainThread to receive ShowSurrounFragmentEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        //列表点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row position indexes the list behind the current adapter, because each query
                // installs the adapter of its own mode.
                selectPosition = position;
                startDetailActivity();
            }
        });
        // Moves the map with the sheet. Opening it zooms out around mMoveToLatLng, pushing it out
        // zooms back to zoomNum, and closing it only logs. Without a mMoveToLatLng the map stays
        // put.
        mScrollDown.setOnMoveActionListener(new ScrollLayout.OnMoveActionListener() {
            @Override
            public void OnMove(String move) {
                if (StringUtils.isEquals(move, ScrollLayout.OnMoveType.ON_MOVE_TO_OPEN.name())) {
                    L.i("tag", "ON_MOVE_TO_OPEN");
                    MapStatus.Builder builder = new MapStatus.Builder();
                    if (mMoveToLatLng != null) {
                        // With zoomNum at 17.0, the opened sheet shows the map at 15.0.
                        builder.target(new LatLng(mMoveToLatLng.latitude, mMoveToLatLng.longitude)).zoom(zoomNum - 2);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                }
                if (StringUtils.isEquals(move, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
                    L.i("tag", "ON_MOVE_TO_CLOSE");
                }
                if (StringUtils.isEquals(move, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
                    L.i("tag", "ON_MOVE_TO_EXIT");
                    if (mMoveToLatLng != null) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(mMoveToLatLng).zoom(zoomNum);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                }
            }
        });
    }

    /**
     * Reads two configuration switches. With "10005" off, the type button is hidden and parks are
     * limited to "02", queried at once if a fix exists. "10009" only shows or hides the charging
     * toggle.
     */
    private void initSwitchView() {
        if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10005")) {
            mBtnParkingTypeShow.setVisibility(View.VISIBLE);
        } else {
            mBtnParkingTypeShow.setVisibility(View.GONE);
            parkingTypeSelect = "02";
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "02");
            }
        }
        if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10009")) {
            mLayoutCharge.setVisibility(View.VISIBLE);
        } else {
            mLayoutCharge.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail web page for selectPosition. Parks send their number, range and billRuleId
     * in the query string without URL encoding: parkNo P1, range 830 and billRuleId 7 give
     * ?parkCode=P1&distance=830&billRuleId=7. Merchants send {"shopId": id} as the JSON parameter
     * instead. The catch covers only JSONException, so an index outside the list still throws out
     * of this method.
     */
    private void startDetailActivity() {
        JSONObject jsonObject = new JSONObject();
        String linkUrl = "";
        try {
            Intent intent = new Intent();
            if (mapListType) {
                linkUrl = Constants.PARK_PARK_INFO + "?parkCode=" + mParkingList.get(selectPosition).getParkNo() + "&distance=" + mParkingList.get(selectPosition).getRange()
                        + "&billRuleId=" + mParkingList.get(selectPosition).getBillRuleId();
            } else {
                jsonObject.put("shopId", mMerchatsList.get(selectPosition).getMerchatsId());
                linkUrl = Constants.PARK_SHOP_INFO;
            }
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", linkUrl);
            intent.putExtra("WEBVIEW_PARAM_INTENT", jsonObject.toString());
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the parking detail card. Tapping the card opens the detail page and its arrow opens
     * the navigation choice, both for selectPosition.
     */
    private void initParkingItemView() {
        mRalyoutParkingItem = (RelativeLayout) findContentViewById(R.id.rlayout_parking_item);
        mTvParkingName = (TextView) findContentViewById(R.id.tv_parking_name);
        mTvLeftParkingCompany = (TextView) findContentViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = (TextView) findContentViewById(R.id.tv_parking_desc);
        mTvParkingLeft = (TextView) findContentViewById(R.id.tv_left_parking_count);
        mTvParkingAll = (TextView) findContentViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = (TextView) findContentViewById(R.id.tv_distance);
        mTvParkingDistanceUnit = (TextView) findContentViewById(R.id.tv_distance_unit);
        mImgviewParkingNavigation = (ImageView) findContentViewById(R.id.imgview_parking_navigation);
        mTvRecommendTip = (TextView) findContentViewById(R.id.tv_recommend_tip);
        mTvIndoorTip = (TextView) findContentViewById(R.id.tv_indoor_tip);
        mTvRoadTip = (TextView) findContentViewById(R.id.tv_road_tip);
        mTvChargeTip = (TextView) findContentViewById(R.id.tv_charge_tip);
        mTvWithholdingTip = (TextView) findContentViewById(R.id.tv_withholding_tip);
        mTvMonthcardTip = (TextView) findContentViewById(R.id.tv_monthcard_tip);
        mTvRentTip = (TextView) findContentViewById(R.id.tv_rent_tip);
        mRalyoutParkingItem.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }

    /**
     * Binds the merchant card. The card opens the detail page, the phone row opens the dialer and
     * the arrow opens navigation, all for selectPosition.
     */
    private void initMerchatsItemView() {
        mRlMerchatsItem = (RelativeLayout) findContentViewById(R.id.rlayout_merchats_item);
        mTvMerchatsName = (TextView) findContentViewById(R.id.tv_merchats_name);
        mTvMerchatsAddress = (TextView) findContentViewById(R.id.tv_merchats_address);
        mTvMerchatsTel = (TextView) findContentViewById(R.id.tv_merchats_tel);
        mRlMerchatsTel = (RelativeLayout) findContentViewById(R.id.rlayout_merchats_tel);
        mTvMerchatsDistance = (TextView) findContentViewById(R.id.tv_merchats_distance);
        mIvMerchatsNavigation = (ImageView) findContentViewById(R.id.imgview_merchats_navigation);
        mRlMerchatsItem.setOnClickListener(this);
        mRlMerchatsTel.setOnClickListener(this);
        mIvMerchatsNavigation.setOnClickListener(this);
    }

    /**
     * Creates the lists before the adapters because each adapter is handed these list objects,
     * which later queries change in place before calling notifyDataSetChanged. The parking adapter
     * goes in first, matching mapListType's default of true.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The application object serves as the Context for the location client and as the store
        // for the latest location, address, region and city.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mParkingList = new ArrayList<>();
        mMerchatsList = new ArrayList<>();
        mNoPayParkingList = new ArrayList<>();
        mInParkingList = new ArrayList<>();
        mRoadSideInParkingList = new ArrayList<>();
        // 创建地图视图
        initMapViewData();

        // 创建图片加载选项
        initDisplayImageOptions();

        mParkingAdapter = new ParkingAdapter(mContext, mParkingList, getActivity());
        mMerchatsAdapter = new MerchartsAdapter(mContext, mMerchatsList, getActivity());
        mListView.setAdapter(mParkingAdapter);

        initScrollLayoutData();
    }

    private void initScrollLayoutData() {
        // The sheet moves between offset 0 and half the screen height (960 px on a 1920 px screen)
        // and can be pushed out to 50 dp. dip2px turns the 70 dp scroll length into pixels for the
        // density.
        mScrollDown.setScrollLength(ScreenUtils.dip2px(getActivity(), 70));
        // 设置展开的最小距离
        mScrollDown.setMinOffset(0);
        // 最大显示距离
        mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(getActivity()) * 0.5));
        //设置离开距离
        mScrollDown.setExitOffset(ScreenUtil.dip2px(getActivity(), 50));
        // 是否支持推出
        mScrollDown.setIsSupportExit(true);
        // 是否允许水平滚动
        mScrollDown.setAllowHorizontalScroll(true);
        // 添加滚动状态
        mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
        // 初始状态为展开
        mScrollDown.setToOpen();
        // Alpha 0 makes the sheet's own background fully transparent, so only its list content
        // covers the map.
        mScrollDown.getBackground().setAlpha(0);
        mScrollDown.setmListView(mListView);
    }

    /**
     * Required by ScrollLayout but empty; sheet movements are handled by the OnMoveActionListener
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

    /**
     * Sets up geocoding, the map and the location client, then hands map status changes and marker
     * taps to mClusterManager. The map starts at zoom 8 on a fixed point, onMapLoaded animates to
     * zoom 9, and the first usable fix moves it to the user at zoomNum.
     */
    private void initMapViewData() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(mContext);
        // This instance is the one that delivers fixes; mMyLocListener is a different instance.
        mLocationClient.registerLocationListener(new MyLocationListener());
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);   //百度LOGO
        mMapView.showZoomControls(false);  //隐藏默认缩放按钮
        // Users can zoom between level 3 and level 21.
        mBaiduMap.setMaxAndMinZoomLevel(21.0f, 3.0f);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd0911"); // 设置坐标类型
        // Asks for a fix every 5000 ms, so onReceiveLocation runs about every five seconds while
        // the client is started.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // Started before the permission answer arrives; requestLocationSuccess starts it again
        // once permission is granted.
        mLocationClient.start();
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));

        mMyOrientationListener = new MyOrientationListener(getActivity());
        // 传感器
        mMyOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

                    @Override
                    public void onOrientationChanged(float x) {
                        mCurrentX = x;
                    }
                });
        mMyOrientationListener.start();
        // Starting view used before any fix; onMapLoaded then animates the zoom to 9.
        mMapStatus = new MapStatus.Builder().target(new LatLng(39.914935, 116.403119)).zoom(8).build();
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

        mClusterManager = new ClusterManager<MyMarkerClusterItem>(getActivity(), mBaiduMap);
        //设置地图监听，当地图状态发生改变时，进行点聚合运算
        mClusterManager.setMapChangeFinishListener(this);
        // Map moves and marker taps go to mClusterManager, which reclusters and then calls
        // OnMapChangeFinished and the two click listeners below.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        //设置maker点击时的响应
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        // A cluster tap pushes the list out and fits the map to the bounds of every item in the
        // cluster. Returning false leaves the event unconsumed.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarkerClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyMarkerClusterItem> cluster) {
                Log.e("JS_PARKING_APP", "onClusterClick: 点击了聚合点");
                mScrollDown.scrollToExit();
                if (mBaiduMap == null) {
                    return false;
                }
                if (cluster.getItems().size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (MyMarkerClusterItem clusterItem : cluster.getItems()) {
                        builder.include(clusterItem.getPosition());
                    }

                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
                return false;
            }
        });

        // The item's tag is its park's index in mParkingList, so the card shows that park and
        // selectPosition points at it, and the pull-up list is hidden while the card is up. If the
        // active mode's list is empty, the tap does nothing.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyMarkerClusterItem>() {
            @Override
            public boolean onClusterItemClick(MyMarkerClusterItem clusterItem) {
                Log.e("JS_PARKING_APP", "onClusterItemClick: 点击了聚合点中的item");
                if (mapListType) {
                    if (!ListUtils.isEmpty(mParkingList)) {
                        mRalyoutParkingItem.setVisibility(View.VISIBLE);
                        showParkingDetail(clusterItem.getItemTag());
                        selectPosition = clusterItem.getItemTag();
                        mScrollDown.setVisibility(View.GONE);
                    }
                } else {
                    if (!ListUtils.isEmpty(mMerchatsList)) {
                        mRlMerchatsItem.setVisibility(View.VISIBLE);
                        showMerchatsDetail(clusterItem.getItemTag());
                        selectPosition = clusterItem.getItemTag();
                        mScrollDown.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 切换动态marker图标显示
     *
     * @param selectPosition
     */
    private void switchDynicMarkerDisplay(int selectPosition) {
        // Swaps marker icons in parking mode. The previously highlighted park gets its unselected
        // bitmap back and the new one gets the selected bitmap, each drawn fresh by
        // getSelectMarker. Positions at or past the end of clusterItemList are ignored. In
        // merchant mode only the indices move, because showMerchatsDetail has already set the
        // merchant icon.
        if (selectPosition >= clusterItemList.size()) {
            return;
        }
        mItemPosition = selectPosition;
        if (mapListType) {
            // Tapping the same park twice redraws only the selected icon.
            if (mLastBeforeIndex != selectPosition) {
                DefaultClusterRenderer<MyMarkerClusterItem> renderer = (DefaultClusterRenderer<MyMarkerClusterItem>) mClusterManager.getDefaultClusterRenderer();
                MyMarkerClusterItem clusterItem = clusterItemList.get(mLastBeforeIndex);
                Marker beforeMarker = renderer.getMarker(clusterItem);
                BitmapDescriptor bitmapDescriptor = getSelectMarker(mLastBeforeIndex, false);
                if (beforeMarker != null && bitmapDescriptor != null) {
                    beforeMarker.setIcon(bitmapDescriptor);
                }
            }
            // When the renderer returns no marker for the item, its icon is left as it is.
            DefaultClusterRenderer<MyMarkerClusterItem> renderer = (DefaultClusterRenderer<MyMarkerClusterItem>) mClusterManager.getDefaultClusterRenderer();
            MyMarkerClusterItem clusterItem = clusterItemList.get(mItemPosition);
            Marker beforeMarker = renderer.getMarker(clusterItem);
            BitmapDescriptor bitmapDescriptor = getSelectMarker(mItemPosition, true);
            if (beforeMarker != null && bitmapDescriptor != null) {
                beforeMarker.setIcon(bitmapDescriptor);
            }
        }
        // Recorded in both modes so the next call knows which marker to restore.
        mLastBeforeIndex = mItemPosition;
    }

    /**
     * Resumes the map view only if location permission was granted, matching onPause and
     * onDestroy. Clearing isMapStatusChange lets a pending first fix recenter the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (permissionLocation) {
            mMapView.onResume();
        }
        isMapStatusChange = false;
    }

    /**
     * Fragment可见性变化时调用
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible the screen restarts. The sheet opens, the card is hidden, the dedupe
        // lists, cluster items and parks are cleared, permission is requested again, and the map
        // recenters on the last fix. In parking mode parks are then queried twice, once directly
        // at mCurrntLocation and once through the reverse geocode of the same point; allParkNoList
        // keeps the second answer from adding duplicates. Any exception, for example from views
        // not yet bound, is printed and swallowed.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {

                mScrollDown.setToOpen();
                mRalyoutParkingItem.setVisibility(View.GONE);
                allParkNoList.clear();
                allClusterItemList.clear();
                clusterItemList.clear();
                if (mClusterManager != null) {
                    mClusterManager.clearItems();
                }
                // MPermissions routes the answer through onRequestPermissionsResult to
                // requestLocationSuccess or requestLocationFailed.
                MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (null != mParkingList) mParkingList.clear();
                if (baiduLatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(baiduLatLng).zoom(zoomNum);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    if (mSearch != null) {
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(new LatLng(baiduLatLng.latitude, baiduLatLng.longitude)));
                    }
                    mLastCenterLatLng = baiduLatLng;
                }
                // Reset before the query so the refresh shows every park type; the button label
                // and icons are reset to match below.
                parkingTypeSelect = "";
                if (mCurrntLocation != null) {
                    if (mapListType) {
                        queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, parkingTypeSelect);
                    } else {
                        queryMerchatsInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude);
                    }
                }
                mBtnParkingTypeShow.setText("全部");
                parkingTypeSelect = "";
                showParkingTypeSelected(parkingTypeSelect);
            } else {
                // Leaving the screen drops recommended-only mode, so the next visit lists every
                // park unless a new event sets it again.
                isShowRecommendParking = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread for each ShowSurrounFragmentEvent, as the method name
     * requests. The flag takes effect when the next parking answer is parsed.
     */
    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        isShowRecommendParking = event.isRecommendParking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which calls the method annotated with the matching
        // request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts the location client, which initMapViewData also started, and enables the map view
     * lifecycle calls.
     */
    @PermissionGrant(value = REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        mLocationClient.start();
        permissionLocation = true;
    }

    @PermissionDenied(value = REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop 停止了定位，回到页面时重新开始
        if (permissionLocation) {
            mLocationClient.start();
        }
    }

    /**
     * Stops fixes whenever the fragment stops. onStart restarts them only with permission, so
     * without it location stays off after the first stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each fix updates the dot on the map, the fragment's BD-09 location and the
         * application-wide location, address and region. Fixes that arrive once mMapView has been
         * set to null are ignored.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The SDK reports GCJ-02 ("bd0911" is no coordinate type it knows). The map and the
            // fragment use the BD-09 value; the application-wide location keeps GCJ-02, as the
            // other screens and the navigation apps read it.
            baiduLatLng = MapUtils.convertAmpToBaiduLoc(new LatLng(location.getLatitude(), location.getLongitude()));
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentX).latitude(baiduLatLng.latitude)
                    .longitude(baiduLatLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);

            // 保存定位信息
            mCurrntLocation = baiduLatLng;
            mContext.setLocationLatitude(location.getLatitude());
            mContext.setLocationLongtitude(location.getLongitude());
            mContext.setLocationAddress(location.getAddrStr());
            // Province and city are joined with no separator.
            mContext.setLocationRegion(location.getProvince() + location.getCity());

            // Only the first fix with a longitude above 1 recenters the map and starts a search. A
            // fix reporting 0.0, for example, is saved above but does not count as the first.
            if (!isMapStatusChange) {
                if (isFirstLocate && Double.compare(location.getLongitude(), 1) > 0) {
                    //地图复位获取中心点经纬度进行搜索
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(new LatLng(baiduLatLng.latitude, baiduLatLng.longitude)));
                    isFirstLocate = false;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(baiduLatLng).zoom(zoomNum);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }

        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Runs after every reverse geocode started by a fix, the relocation button, the visibility
     * refresh or a map move. It saves the city, records the result point as mMoveToLatLng and
     * queries the active mode there; a failed or null result stops before any of that.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        mContext.setLocationCity(result.getAddressDetail().city);
        LatLng latLngNew = result.getLocation();
        mMoveToLatLng = latLngNew;
        // The result is already known to be non-null here; only a missing location stops the
        // query.
        if (result != null && latLngNew != null) {
            if (mapListType) {
                queryParkingInfoList(latLngNew.latitude, latLngNew.longitude, parkingTypeSelect);
            } else {
                queryMerchatsInfoList(latLngNew.latitude, latLngNew.longitude);
            }
        }
    }

    /**
     * 获取动态的marker图标
     */
    private BitmapDescriptor getSelectMarker(int itemPosition, boolean isSelected) {
        // Draws a marker bitmap for a park: the state drawable from getMarkerDrawable plus the
        // free-space count, shown as "99+" above 99, so 150 shows "99+" and 42 shows "42". A
        // position greater than the list size returns null. parseInt throws if the count is not a
        // whole number.
        if (mParkingList.size() < itemPosition) {
            return null;
        }
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = null;
        // The selected and unselected layouts share the ids iv_marker and tv_carseatLeft_num, so
        // the rest of the method works for both.
        if (isSelected) {
            markerView = inflater.inflate(
                    R.layout.view_map_select_marker, null);
        } else {
            markerView = inflater.inflate(
                    R.layout.view_map_unselect_marker, null);
        }
        ImageView ivMarker = (ImageView) markerView.findViewById(R.id.iv_marker);
        TextView tvCarseatLeftNum = (TextView) markerView.findViewById(R.id.tv_carseatLeft_num);
        Drawable drawable = getMarkerDrawable(mParkingList.get(itemPosition), isSelected);
        ivMarker.setImageDrawable(drawable);
        int balanceSpaceNum = Integer.parseInt(mParkingList.get(itemPosition).getBalanceSpaceNum());
        if (balanceSpaceNum > 99) {
            tvCarseatLeftNum.setText("99+");
        } else {
            tvCarseatLeftNum.setText(balanceSpaceNum + "");
        }
        // Each call inflates and renders a new view, so each highlight change creates two new
        // bitmaps.
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markerView));
    }

    /**
     * Hides both cards and returns the last highlighted overlay marker to its earlier icon. The
     * pull-up list comes back unless the last query found nothing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mRalyoutParkingItem.setVisibility(View.GONE);
        mRlMerchatsItem.setVisibility(View.GONE);
        // mLastBeforeIndex is 0 after any drawing, so the check also needs a non-empty marker
        // list.
        if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
            if (mapListType) {
                mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
            } else {
                mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
            }
        }
        if (!isQueryDataNull) {
            mScrollDown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    /**
     * Marks the map as moved, which stops location fixes from recentering it.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        isMapStatusChange = true;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        com.galsatix.smartpark.util.T.showShort(mContext, "");
    }

    /**
     * Starts a reverse geocode, and through it a new query, only when the center has moved 300 m
     * or more since the last decision. mLastCenterLatLng is updated after every move, so three 200
     * m pans in a row never trigger a search, while a single 300 m pan does.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        mRalyoutParkingItem.setVisibility(View.GONE);
        mRlMerchatsItem.setVisibility(View.GONE);
        if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
            if (mapListType) {
                mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
            } else {
                mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
            }
        }
        if (mLastCenterLatLng == null || Double.compare(DistanceUtil.getDistance(mapStatus.target, mLastCenterLatLng), 300) >= 0) {
            //地图复位获取中心点经纬度进行搜索
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(mapStatus.target.latitude, mapStatus.target.longitude)));
        }
        mLastCenterLatLng = mapStatus.target;
    }

    /**
     * A marker's title holds its index, written when the marker was added; Integer.valueOf throws
     * if the title is not a number. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mapListType) {
            if (!ListUtils.isEmpty(mParkingList)) {
                mRalyoutParkingItem.setVisibility(View.VISIBLE);
                showParkingDetail(Integer.valueOf(marker.getTitle()));
                selectPosition = Integer.valueOf(marker.getTitle());
                mScrollDown.setVisibility(View.GONE);
            }
        } else {
            if (!ListUtils.isEmpty(mMerchatsList)) {
                mRlMerchatsItem.setVisibility(View.VISIBLE);
                showMerchatsDetail(Integer.valueOf(marker.getTitle()));
                selectPosition = Integer.valueOf(marker.getTitle());
                mScrollDown.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Fills the parking card for one index and highlights its marker. The description depends on
     * which of freeTime and firstRoundFee is above 0. Both give free time and starting fee, one
     * gives only that value, and neither gives an empty line; freeTime "15" with fee "0" shows
     * just the free time. Both values are parsed as floats, so non-numeric text throws.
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
            // The range is read as metres. Example: 1534 shows "1.5" km, 1050 shows "1" km, and
            // 830 shows "830" m. Double.valueOf throws if the range is not numeric.
            Double distance = Double.valueOf(mParkingList.get(position).getRange());
            int distanceInt = distance.intValue();
            // Types other than "1" and "2" leave both type tips as the previous park set them.
            if (mParkingList.get(position).getParkType().equals("1")) {
                mTvRoadTip.setVisibility(View.VISIBLE);
                mTvIndoorTip.setVisibility(View.GONE);
            } else if (mParkingList.get(position).getParkType().equals("2")) {
                mTvRoadTip.setVisibility(View.GONE);
                mTvIndoorTip.setVisibility(View.VISIBLE);
            }
            // The four service tips are hidden first and then shown only for flags equal to "1",
            // so no tip carries over from the previous park. equals is called on each flag, so a
            // null flag throws.
            mTvChargeTip.setVisibility(View.GONE);
            mTvWithholdingTip.setVisibility(View.GONE);
            mTvMonthcardTip.setVisibility(View.GONE);
            mTvRentTip.setVisibility(View.GONE);
            if (mParkingList.get(position).getIfFav().equals("1"))
                mTvChargeTip.setVisibility(View.VISIBLE);
            if (mParkingList.get(position).getIfHold().equals("1"))
                mTvWithholdingTip.setVisibility(View.VISIBLE);
            if (mParkingList.get(position).getIfMonth().equals("1"))
                mTvMonthcardTip.setVisibility(View.VISIBLE);
            if (mParkingList.get(position).getIfBook().equals("1"))
                mTvRentTip.setVisibility(View.VISIBLE);
            //大于等于1.1公里保留一位小数，单位为km
            if (distanceInt >= 1100) {
                mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(Double.valueOf(distanceInt / 1000.0)));
                mTvParkingDistanceUnit.setText("km");
            }
            //大于一公里小于1.1公里都展示一公里
            else if (distanceInt >= 1000 && distanceInt < 1100) {
                mTvParkingDistance.setText("1");
                mTvParkingDistanceUnit.setText("km");
            }
            //小于一公里展示实际的米数
            else {
                mTvParkingDistance.setText(distanceInt + "");
                mTvParkingDistanceUnit.setText("m");
            }
            if (StringUtils.isEquals(mParkingList.get(position).getIfRecommend(), "1")) {
                mTvRecommendTip.setVisibility(View.VISIBLE);
            } else {
                mTvRecommendTip.setVisibility(View.GONE);
            }
            // The labels turn grey when no space is free, for example a balance of "0"; parseInt
            // throws on a value that is not an integer.
            if (Integer.parseInt(mParkingList.get(position).getBalanceSpaceNum()) > 0) {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
            } else {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
            }

            // Highlighting comes last, after the card is filled.
            switchDynicMarkerDisplay(position);
        }
    }

    /**
     * Fills the merchant card, sets the selected icon on the merchant's overlay marker and records
     * the selection. The unit is part of the same text: range "2345" becomes
     * changeOneDecimalPoint(2.345) plus "km", "1050" becomes "1km" and "830" becomes "830m".
     */
    private void showMerchatsDetail(int position) {
        if (mMerchatsList.get(position) != null) {
            mTvMerchatsName.setText(mMerchatsList.get(position).getShopName());
            mTvMerchatsAddress.setText(mMerchatsList.get(position).getShopAddress());
            mTvMerchatsTel.setText(mMerchatsList.get(position).getContractTel());
            // mMarkerList holds merchant markers by list position, in the order
            // drawMerchatsMarkerStateIcon added them.
            mMarkerList.get(position).setIcon(mBdMerchantsSelect);
            Double distance = Double.valueOf(mMerchatsList.get(position).getRange());
            int distanceInt = distance.intValue();
            //大于等于1.1公里保留一位小数，单位为km
            if (distanceInt >= 1100) {
                mTvMerchatsDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(Double.valueOf(distanceInt / 1000.0)) + "km");
            }
            //大于一公里小于1.1公里都展示一公里
            else if (distanceInt >= 1000 && distanceInt < 1100) {
                mTvMerchatsDistance.setText("1km");
            }
            //小于一公里展示实际的米数，单位为m
            else {
                mTvMerchatsDistance.setText(distanceInt + "m");
            }

            switchDynicMarkerDisplay(position);
        }
    }

    /**
     * Once the map has loaded, only the zoom changes, to 9; the first usable fix later moves the
     * map to the user at zoomNum.
     */
    @Override
    public void onMapLoaded() {
        mMapStatus = new MapStatus.Builder().zoom(9).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }

    /**
     * Called by mClusterManager after a move has been reclustered. It hides the cards, restores
     * the last overlay marker and queries directly at the new center if the center moved 1000 m or
     * more, or if there is no earlier center. A 1200 m pan queries and a 600 m pan does not;
     * either way the new center becomes the reference.
     */
    @Override
    public void OnMapChangeFinished(MapStatus mapStatus) {
        //地图状态改变结束
        mRalyoutParkingItem.setVisibility(View.GONE);
        mRlMerchatsItem.setVisibility(View.GONE);
        if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
            if (mapListType) {
                mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
            } else {
                mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
            }
        }
        if (mLastCenterLatLng == null || Double.compare(DistanceUtil.getDistance(mapStatus.target, mLastCenterLatLng), 1000) >= 0) {
            if (mapListType) {
                queryParkingInfoList(mapStatus.target.latitude, mapStatus.target.longitude, parkingTypeSelect);
            } else {
                queryMerchatsInfoList(mapStatus.target.latitude, mapStatus.target.longitude);
            }
        }
        mLastCenterLatLng = mapStatus.target;
    }

    /**
     * Dispatches, by view id, every click registered in initView, initParkingItemView and
     * initMerchatsItemView.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.rl_surround_back) {
            EventBus.getDefault().post(new SurroundBackEvent(true));
        } else if (id == R.id.iv_speech_recognition) {
            // Hides the parking card before opening search; the chosen place comes back through
            // onActivityResult.
            mRalyoutParkingItem.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), SearchParkingActivity.class);
            intent.putExtra("isSpeechRecognition", true);
            startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rl_relocation) {
            // Without a fix, this only creates and registers a client if none exists, and does not
            // start it. With a fix, the map recenters and a reverse geocode queries around the
            // user. mLastCenterLatLng is set at once, so the finished move, less than 1000 m from
            // it, does not start a second query.
            if (baiduLatLng == null) {
                if (null == mLocationClient) {
                    mLocationClient = new LocationClient(mContext);
                    mLocationClient.registerLocationListener(mMyLocListener);
                }
            } else {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(baiduLatLng).zoom(zoomNum);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(baiduLatLng));
                mLastCenterLatLng = baiduLatLng;
                isMapStatusChange = false;
            }
        } else if (id == R.id.rlayout_query_data_result) {
            // Tapping the result count opens the pull-up list.
            mScrollDown.setToOpen();
        } else if (id == R.id.rl_surround_search) {
            mRalyoutParkingItem.setVisibility(View.GONE);
            startActivityForResult(new Intent(getActivity(), SearchParkingActivity.class), CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (id == R.id.rlayout_parking_item) {
            startDetailActivity();
        } else if (id == R.id.rlayout_merchats_item) {
            startDetailActivity();
        } else if (id == R.id.imgview_parking_navigation) {
            // Navigates to the park at selectPosition, using the park's stored coordinates and
            // address.
            showNavigationSheetDialog(mParkingList.get(selectPosition).getParkLatitude(), mParkingList.get(selectPosition).getParkLongtitude(),
                    mParkingList.get(selectPosition).getAddress());
        } else if (id == R.id.imgview_merchats_navigation) {
            showNavigationSheetDialog(mMerchatsList.get(selectPosition).getMerchatsLatitude(), mMerchatsList.get(selectPosition).getMerchatsLongtitude(),
                    mMerchatsList.get(selectPosition).getShopAddress());
        } else if (id == R.id.rlayout_merchats_tel) {
            // ACTION_DIAL puts the merchant's number in the dialer without placing the call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialIntent.setData(Uri.parse("tel:" + mMerchatsList.get(selectPosition).getContractTel()));
            getActivity().startActivity(dialIntent);
        } else if (id == R.id.btn_all) {
            showParkingType(true);
        } else if (id == R.id.iv_close) {
            showParkingType(false);
        } else if (id == R.id.iv_parking_type_all) {
            // Each type button clears the old parks and queries around mCurrntLocation with its
            // own code before parkingTypeSelect is set. Parsing does not read parkingTypeSelect,
            // so this order does not change the answer. Without a fix, the list is only cleared.
            showParkingType(false);
            mBtnParkingTypeShow.setText("全部");
            clearParkingList();
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "");
            }
            parkingTypeSelect = "";
            showParkingTypeSelected(parkingTypeSelect);
        } else if (id == R.id.iv_parking_type_side) {
            showParkingType(false);
            mBtnParkingTypeShow.setText("路边");
            clearParkingList();
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "01");
            }
            parkingTypeSelect = "01";
            showParkingTypeSelected(parkingTypeSelect);
        } else if (id == R.id.iv_parking_type_indoor) {
            showParkingType(false);
            mBtnParkingTypeShow.setText("车场");
            clearParkingList();
            if (mCurrntLocation != null) {
                queryParkingInfoList(mCurrntLocation.latitude, mCurrntLocation.longitude, "02");
            }
            parkingTypeSelect = "02";
            showParkingTypeSelected(parkingTypeSelect);
        } else if (id == R.id.layout_type_parking) {
            showParkingType(false);
        } else if (id == R.id.rl_charge) {
            // Toggles the charging filter between "0" and "1" and repeats the query for the
            // current type; the filter itself is applied when the answer is parsed. A
            // parkingTypeSelect other than "", "01" or "02" clears the list without a new query.
            if (StringUtils.isEquals(chargingTypeSelect, "0")) {
                chargingTypeSelect = "1";
            } else {
                chargingTypeSelect = "0";
            }
            showChargingTypeSelected(chargingTypeSelect);
            clearParkingList();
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
     * Switches between the closed state, which shows the type button, and the open panel with its
     * close icon; only one of the two controls is visible at a time.
     */
    private void showParkingType(boolean show) {
        if (show) {
            mLayoutType.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the type button's space in the layout while the panel
            // is open.
            mBtnParkingTypeShow.setVisibility(View.INVISIBLE);
            mIvBtnParkingTypeHidden.setVisibility(View.VISIBLE);
        } else {
            mLayoutType.setVisibility(View.GONE);
            mBtnParkingTypeShow.setVisibility(View.VISIBLE);
            mIvBtnParkingTypeHidden.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the icon for "", "01" or "02"; any other value leaves the icons unchanged.
     */
    private void showParkingTypeSelected(String parkingTypeSelect) {
        switch (parkingTypeSelect) {
            case "":
                mIvParkingAll.setImageResource(R.drawable.ic_parking_all_select);
                mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_unselect);
                mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_unselect);
                break;
            case "01":
                mIvParkingAll.setImageResource(R.drawable.ic_parking_all_unselect);
                mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_unselect);
                mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_select);
                break;
            case "02":
                mIvParkingAll.setImageResource(R.drawable.ic_parking_all_unselect);
                mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_select);
                mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_unselect);
                break;
            default:
                break;
        }
    }

    /**
     * "1" colours the label and switches to the active charge icon; "0" restores the plain label
     * and icon.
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
            default:
                break;

        }
    }

    /**
     * Builds the navigation popup for a destination. The start is the location and address the
     * application object stored from the last fix, and the destination is the given point and
     * address. The listener chooses the app from the tapped view id and first checks that its
     * package is installed, showing a message if it is not.
     */
    void showNavigationSheetDialog(Double latitude, Double longitude, String address) {
        navPop = new NavigationPopupWindow(getActivity());
        endBean = new LatLonPointBean(latitude, longitude);
        // Read when the popup is built, so later fixes do not change this start point.
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = address;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {

            @Override
            public void setOnItemClick(View view) {
                TipBean startPoint = new TipBean(startAdress, startBean);
                TipBean endPoint = new TipBean(endAdress, endBean);
                // The stored fix and the park points are GCJ-02, which all three apps are given.
                TipBean startGaodePoint = new TipBean(startAdress, startBean);
                TipBean endGaodePoint = new TipBean(endAdress, endBean);

                int id = view.getId();
                if (id == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startPoint, endPoint, "driving");
                    } else {
                        T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (id == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startGaodePoint, endGaodePoint, 0);
                    } else {
                        T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startGaodePoint, endGaodePoint);
                    } else {
                        T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (id == R.id.img_navi_close) {
                    // The close icon dismisses the popup; the app choices leave it open.
                    navPop.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns GCJ-02 coordinates under "latitude" and "longtitude", and both
        // default to 0.0. The map jumps there without animating, the list is pushed out, and the
        // active mode is queried at that point.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_RESULT_FOR_PARKING_SEARCH) {
            try {
                // Posted before the result data is read. Any exception, for instance when no
                // result Intent came back, is printed and dropped.
                EventBus.getDefault().post(new SurroundTabGoneEvent(true));
                double latitude = data.getDoubleExtra("latitude", 0.00);
                double longitude = data.getDoubleExtra("longtitude", 0.00);
                mMoveToLatLng = MapUtils.convertAmpToBaiduLoc(new LatLng(latitude, longitude));
                upDateMapStatu(mMoveToLatLng.latitude, mMoveToLatLng.longitude);
                mScrollDown.scrollToExit();
                if (mapListType) {
                    queryParkingInfoList(mMoveToLatLng.latitude, mMoveToLatLng.longitude, parkingTypeSelect);
                } else {
                    // Parks are queried at the converted point, while merchants get the latitude
                    // and longitude exactly as the search screen returned them.
                    queryMerchatsInfoList(latitude, longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * setMapStatus jumps straight to the point at zoomNum, with no animation.
     */
    private void upDateMapStatu(double latitude, double longitude) {
        LatLng target = new LatLng(latitude, longitude);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(target).zoom(zoomNum).build());
        mBaiduMap.setMapStatus(u);
    }

    /**
     * Posts a park search around a BD-09 point, merges the answer into mParkingList on the UI
     * thread, and then redraws the cluster markers and the list. The parkingTypeSelect used here
     * is the parameter, which can differ from the field while a type button is being handled.
     * Exceptions while building the request are printed and dropped.
     */
    private void queryParkingInfoList(double lat, double lng, String parkingTypeSelect) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", "jstc.v3.0.0");
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            // gps is sent as "longitude,latitude", in that order, in GCJ-02 as the server keeps
            // the parks.
            LatLonPointBean gcj = MapDecryptUtil.bd_decrypt(new LatLonPointBean(lat, lng));
            jsonObject.put("gps", gcj.getLongitude() + "," + gcj.getLatitude());
            jsonObject.put("range", Constants.LOCATION_RANGE);
            jsonObject.put("parkType", parkingTypeSelect);
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
                    // Network callbacks arrive off the main thread, so all view changes are posted
                    // to the UI thread. getActivity() returns null once the fragment is detached; the
                    // answer is then dropped.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request empties everything, including the cluster items,
                            // and shows the no-data text with the list hidden.
                            clearParkingList();
                            isQueryDataNull = true;
                            mTvNoData.setVisibility(View.VISIBLE);
                            mRalyoutResult.setVisibility(View.GONE);
                            mListView.setAdapter(mParkingAdapter);
                            mParkingAdapter.notifyDataSetChanged();
                            mScrollDown.setVisibility(View.GONE);
                            // Drawing with the emptied list resets the highlight indices to 0.
                            drawParkingMarkerStateIcon(mParkingList);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // For a non-2xx answer the no-data state is shown but the existing list and
                    // markers are kept; the IOException then leaves onResponse.
                    if (!response.isSuccessful()) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isQueryDataNull = true;
                                mTvNoData.setVisibility(View.VISIBLE);
                                mRalyoutResult.setVisibility(View.GONE);
                                mScrollDown.setVisibility(View.GONE);
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read on the callback thread, before the switch to the UI thread,
                    // and can be read only once.
                    String responseData = response.body().string();
                    Log.e("JS_PARKING_APP", "onResponse: " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Expected shape: {"data": {"queryParkListBeanList": [...]}}.
                                    // getString also returns the text of a nested object, so data
                                    // may be either a JSON string or an object.
                                    String data = new JSONObject(responseData).getString("data");
                                    JSONObject jsonObj = new JSONObject(data);
                                    // optJSONArray returns null when the key is missing; length()
                                    // then throws, and the catch below empties the list.
                                    JSONArray queryParkListBeanList = jsonObj.optJSONArray("queryParkListBeanList");
                                    // mParkingList is not cleared before this loop. New results
                                    // are appended, and parks already seen are skipped through
                                    // allParkNoList, so the list keeps growing (pan, search) until
                                    // the fragment becomes visible again or a filter changes.
                                    for (int i = 0; i < queryParkListBeanList.length(); i++) {
                                        JSONObject jsonObject = queryParkListBeanList.getJSONObject(i);
                                        Type modelType = new TypeToken<ParkingNewInfo>() {
                                        }.getType();
                                        // Gson maps each entry onto ParkingNewInfo by field name.
                                        // The index set next matches the entry's position only if
                                        // the entry is then added: with three parks listed, a new
                                        // park gets 3 and ends up at index 3.
                                        ParkingNewInfo parkingNewInfo =
                                                new Gson().fromJson(jsonObject.toString(), modelType);
                                        //将list的size赋值给ParkInListIndex
                                        parkingNewInfo.setParkInListIndex(mParkingList.size());
                                        // With the charging filter on, only entries whose ifelec
                                        // is "1" are kept, and ifelec defaults to "0". Otherwise,
                                        // while recommended mode is on, only entries with
                                        // ifRecommend "1" are kept. The two filters are never
                                        // combined.
                                        if (StringUtils.isEquals(chargingTypeSelect, "1")) {
                                            //只筛选ifelec为1的停车场
                                            if (StringUtils.isEquals(jsonObject.optString("ifelec", "0"), "1")) {
                                                if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
                                                    allParkNoList.add(parkingNewInfo.getParkNo());
                                                    mParkingList.add(parkingNewInfo);
                                                }
                                            }
                                        } else {
                                            if (isShowRecommendParking) {
                                                //只展示推荐停车场
                                                if (StringUtils.isEquals(jsonObject.optString("ifRecommend"), "1")) {
                                                    if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
                                                        allParkNoList.add(parkingNewInfo.getParkNo());
                                                        mParkingList.add(parkingNewInfo);
                                                    }
                                                }
                                            } else {
                                                if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
                                                    allParkNoList.add(parkingNewInfo.getParkNo());
                                                    mParkingList.add(parkingNewInfo);
                                                }
                                            }
                                        }
                                    }
                                    // The list is shown here and hidden again below if nothing
                                    // ends up listed.
                                    mScrollDown.setVisibility(View.VISIBLE);
                                    if (ListUtils.isEmpty(mParkingList)) {
                                        isQueryDataNull = true;
                                        mTvNoData.setVisibility(View.VISIBLE);
                                        mRalyoutResult.setVisibility(View.GONE);
                                        mScrollDown.setVisibility(View.GONE);
                                        mTvDataResult.setText("“0个”");
                                    } else {
                                        isQueryDataNull = false;
                                        mTvNoData.setVisibility(View.GONE);
                                        mRalyoutResult.setVisibility(View.VISIBLE);
                                        mScrollDown.setVisibility(View.VISIBLE);
                                        mTvDataQueryType.setText("停车场");
                                        mTvDataResult.setText("“" + mParkingList.size() + "个”");
                                    }
                                    // Markers are drawn from the merged list; allClusterItemList
                                    // keeps parks from earlier answers from getting a second
                                    // cluster item, while new parks are added.
                                    drawParkingMarkerStateIcon(mParkingList);
                                    mListView.setAdapter(mParkingAdapter);
                                    mParkingAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    // Any parse error, such as a missing data key or a malformed
                                    // entry, leaves an empty list and no markers.
                                    e.printStackTrace();
                                    clearParkingList();
                                    isQueryDataNull = true;
                                    mTvNoData.setVisibility(View.VISIBLE);
                                    mScrollDown.setVisibility(View.GONE);
                                    mRalyoutResult.setVisibility(View.GONE);
                                    mListView.setAdapter(mParkingAdapter);
                                    mParkingAdapter.notifyDataSetChanged();
                                    drawParkingMarkerStateIcon(mParkingList);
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
     * Posts a merchant search with the session token and the point as numeric lon and lat, then
     * replaces mMerchatsList with the answer on the UI thread and redraws the overlay markers.
     * Unlike parks, merchants are not merged: each answer clears the list first.
     */
    private void queryMerchatsInfoList(double lat, double lng) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", "jstc.v3.0.0");
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("lon", lng);
            jsonObject.put("lat", lat);
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MERCHATS_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMerchatsList.clear();
                            isQueryDataNull = true;
                            mTvNoData.setVisibility(View.VISIBLE);
                            mRalyoutResult.setVisibility(View.GONE);
                            mListView.setAdapter(mMerchatsAdapter);
                            mMerchatsAdapter.notifyDataSetChanged();
                            mScrollDown.setVisibility(View.GONE);
                            drawMerchatsMarkerStateIcon(mMerchatsList);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx answer changes nothing on screen; the IOException then leaves
                    // onResponse.
                    if (!response.isSuccessful()) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mMerchatsList.clear();
                                    // Expected shape: {"data": {"shopList": [...]}}. Every
                                    // merchant needs id, shopName, shopAddress, contractTel,
                                    // range, longitude and latitude, because getString throws on a
                                    // missing key and the catch then empties the whole list.
                                    String code = new JSONObject(responseData).getString("data");
                                    String shopList = new JSONObject(code).getString("shopList");
                                    JSONArray jsonArray = new JSONArray(shopList);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        MerchatsNewInfo merchatsNewInfo = new MerchatsNewInfo();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        merchatsNewInfo.setMerchatsId(jsonObject.getString("id"));
                                        merchatsNewInfo.setShopName(jsonObject.getString("shopName"));
                                        merchatsNewInfo.setShopAddress(jsonObject.getString("shopAddress"));
                                        merchatsNewInfo.setContractTel(jsonObject.getString("contractTel"));
                                        merchatsNewInfo.setRange(jsonObject.getString("range"));
                                        // Coordinates arrive as strings; Double.valueOf throws on
                                        // text that is not a number.
                                        merchatsNewInfo.setMerchatsLongtitude(Double.valueOf(jsonObject.getString("longitude")));
                                        merchatsNewInfo.setMerchatsLatitude(Double.valueOf(jsonObject.getString("latitude")));
                                        mMerchatsList.add(merchatsNewInfo);
                                    }
                                    mScrollDown.setVisibility(View.VISIBLE);
                                    if (ListUtils.isEmpty(mMerchatsList)) {
                                        isQueryDataNull = true;
                                        mTvNoData.setVisibility(View.VISIBLE);
                                        mRalyoutResult.setVisibility(View.GONE);
                                        mScrollDown.setVisibility(View.GONE);
                                        mTvDataResult.setText("“0个”");
                                    } else {
                                        isQueryDataNull = false;
                                        mTvNoData.setVisibility(View.GONE);
                                        mRalyoutResult.setVisibility(View.VISIBLE);
                                        mScrollDown.setVisibility(View.VISIBLE);
                                        mTvDataQueryType.setText("商家");
                                        mTvDataResult.setText("“" + mMerchatsList.size() + "个”");
                                    }
                                    drawMerchatsMarkerStateIcon(mMerchatsList);
                                    mListView.setAdapter(mMerchatsAdapter);
                                    mMerchatsAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mMerchatsList.clear();
                                    isQueryDataNull = true;
                                    mTvNoData.setVisibility(View.VISIBLE);
                                    mScrollDown.setVisibility(View.GONE);
                                    mRalyoutResult.setVisibility(View.GONE);
                                    mListView.setAdapter(mMerchatsAdapter);
                                    mMerchatsAdapter.notifyDataSetChanged();
                                    drawMerchatsMarkerStateIcon(mMerchatsList);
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

    /** A filter or a failed query empties the list: the parks, their numbers, cluster items and markers go, and the list shows it. */
    private void clearParkingList() {
        mParkingList.clear();
        allParkNoList.clear();
        allClusterItemList.clear();
        clusterItemList.clear();
        // Uses mClusterManager, so this cannot run before initMapViewData has created it.
        mClusterManager.clearItems();
        mParkingAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws park markers after a query. The overlay lists are emptied, new cluster items are
     * added and the highlight indices reset to the first entry.
     */
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {
        L.i("TAG", "drawMarkerStateIcon  parkingList.size(): " + parkingList.size());
        if (!ListUtils.isEmpty(mTextMarkerList)) mTextMarkerList.clear();
        if (!ListUtils.isEmpty(mMarkerList)) mMarkerList.clear();

        // Adds cluster items only for parks not seen before.
        addClusterMarkers();
        mItemPosition = 0;
        mLastBeforeIndex = 0;
        mParkingAdapter.notifyDataSetChanged();
        mLastBeforeIndex = mItemPosition;
        //给默认选中的第一个marker赋值
        if (mMarkerList.size() > 0) {
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getIcon();
        }

        if (parkingList.size() > 0)
            getSelectMarker(mItemPosition, true);
    }

    /**
     * Turns each park not yet seen into a cluster item tagged with its list index, converting its
     * stored point with MapUtils.convertAmpToBaiduLoc as location fixes are converted. If any item
     * was added, all of clusterItemList goes to mClusterManager and the map animates to zoom 15.
     * Growing from 5 to 8 items adds them and zooms; staying at 5 does neither.
     */
    private void addClusterMarkers() {
        int clusterItemSize = clusterItemList.size();
        Log.e("JS_PARKING_APP", "开始绘制点 + 车场数: " + mParkingList.size());
        for (ParkingNewInfo parkingInfo : mParkingList) {
            double longitude = parkingInfo.getParkLongtitude();
            double latitude = parkingInfo.getParkLatitude();
            LatLng latLng = MapUtils.convertAmpToBaiduLoc(new LatLng(latitude, longitude));
            /**
             * 每次生成marker的时候先判断一下，避免添加了重复的点
             */
            if (!allClusterItemList.contains(parkingInfo.getParkNo())) {
                MyMarkerClusterItem item = new MyMarkerClusterItem(getActivity(), latLng, parkingInfo);
                /**
                 * 存储在list中的索引，方便item点击后可以拿到该索引获取车场信息
                 */
                item.setItemTag(parkingInfo.getParkInListIndex());

                allClusterItemList.add(parkingInfo.getParkNo());
                clusterItemList.add(item);

            }


        }
        Log.e("JS_PARKING_APP", "开始绘制点 + 聚合点数: " + clusterItemList.size());
        if (clusterItemList.size() > clusterItemSize) {
            mClusterManager.addItems(clusterItemList);
            mMapStatus = new MapStatus.Builder().zoom(15).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }
    }

    /**
     * Adds one overlay marker per park at the park's stored coordinates as given. Each marker gets
     * an unselected icon drawn by getBitmapFromView, a title holding the index i that
     * onMarkerClick reads back, and zIndex 2*i so later parks draw above earlier ones.
     */
    private void addMarkers() {
        int i = 0;
        for (ParkingNewInfo parkingInfo : mParkingList) {
            double longitude = parkingInfo.getParkLongtitude();
            double latitude = parkingInfo.getParkLatitude();
            LatLng latLng = new LatLng(latitude, longitude);
            final LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(
                    R.layout.view_map_unselect_marker, null);
            ImageView ivMarker = (ImageView) markerView
                    .findViewById(R.id.iv_marker);
            TextView tvCarseatLeftNum = (TextView) markerView.findViewById(R.id.tv_carseatLeft_num);
            Drawable drawable = getMarkerDrawable(parkingInfo, false);
            ivMarker.setImageDrawable(drawable);
            // parseInt throws if the free count is not an integer.
            int balanceSpaceNumInt = Integer.parseInt(parkingInfo.getBalanceSpaceNum());
            if (balanceSpaceNumInt > 99) {
                tvCarseatLeftNum.setText("99+");
            } else {
                tvCarseatLeftNum.setText(balanceSpaceNumInt + "");
            }
            tvCarseatLeftNum.setText(parkingInfo.getBalanceSpaceNum());
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromBitmap(getBitmapFromView(markerView));
            MarkerOptions option = new MarkerOptions().anchor(0.5f, 0.2f).icon(bitmap).draggable(false)
                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                    .position(latLng).title(i + "").zIndex(i * 2);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            mMarkerList.add(marker);
            i++;
        }
    }

    /**
     * 将View绘制为Bitmap
     */
    private Bitmap getBitmapFromView(View markerView) {
        // The view is never attached to a window, so it is measured with UNSPECIFIED specs to its
        // natural size and laid out at that size before the drawing cache renders it. Destroying
        // the old cache first makes each call render the current content.
        markerView.destroyDrawingCache();
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.setDrawingCacheEnabled(true);
        return markerView.getDrawingCache();
    }

    /**
     * Clears every overlay on the map, then adds one marker per merchant at its stored
     * coordinates. Each marker has the unselected icon, a title holding its index for
     * onMarkerClick, and zIndex 2*position.
     */
    private void drawMerchatsMarkerStateIcon(ArrayList<MerchatsNewInfo> merchatsList) {
        mBaiduMap.clear();
        if (!ListUtils.isEmpty(mTextMarkerList)) mTextMarkerList.clear();
        if (!ListUtils.isEmpty(mMarkerList)) mMarkerList.clear();

        int position = 0;
        for (MerchatsNewInfo merchatsNewInfo : merchatsList) {
            double longitude = merchatsNewInfo.getMerchatsLongtitude();
            double latitude = merchatsNewInfo.getMerchatsLatitude();
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions option = new MarkerOptions().anchor(0.5f, 0.2f).icon(mBdMerchantsUnselect).draggable(false)
                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                    .position(latLng).title(position + "").zIndex(position * 2);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            mMarkerList.add(marker);
            position++;
        }
        // The highlight indices restart at the first merchant, and that merchant's current icon
        // becomes the one onMapClick restores.
        mItemPosition = 0;
        mLastBeforeIndex = 0;
        mMerchatsAdapter.notifyDataSetChanged();
        mLastBeforeIndex = mItemPosition;
        //给默认选中的第一个marker赋值
        if (mMarkerList.size() > 0)
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getIcon();
    }

    /**
     * Picks a marker drawable from the share of free spaces and ifFav. The share is the free count
     * over the total from MathematicsUtils.integerDivision and stays 0 when the total is 0. Bands:
     * above 0.5, such as 60 of 100; above 0 up to and including 0.05, such as 3 of 100; and
     * everything else, including 0 free, 20 of 100 or a zero total. ifFav "1" selects the charge
     * drawables, "0" the parking ones, and any other value returns null.
     */
    private Drawable getMarkerDrawable(ParkingNewInfo parkingNewInfo, boolean isSelected) {
        int useNum = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        int allNum = Integer.parseInt(parkingNewInfo.getTotalSpaceNum());
        double freePercent = 0;
        if (allNum > 0) {
            freePercent = MathematicsUtils.integerDivision(useNum, allNum, 2);
        }
        Drawable drawable = null;
        if (freePercent > 0.5) {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) : getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_charge_enough_select) : getResources().getDrawable(R.drawable.ic_charge_enough_unselect);
            }
        } else if (freePercent <= 0.05 && freePercent > 0) {
            // For ifFav "0", this band uses the same drawables as the above-half band.
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_parking_enough_select) : getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_charge_empty_select) : getResources().getDrawable(R.drawable.ic_charge_empty_unselect);
            }
        } else {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_parking_enough_all_select) : getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                drawable = isSelected ? getResources().getDrawable(R.drawable.ic_charge_lack_select) : getResources().getDrawable(R.drawable.ic_charge_lack_unselect);
            }
        }
        return drawable;
    }

    /**
     * Returns a cached descriptor for a park's unselected icon. Recommended parks get the suggest
     * icons, chosen by whether any space is free; other parks get the parking or charge icons,
     * chosen by ifFav. Each cache field is built once, by whichever ifFav branch reaches it first,
     * and is then returned for both values. With any other ifFav and an empty cache, the result is
     * null.
     */
    private BitmapDescriptor getParkMarkerIcon(ParkingNewInfo parkingNewInfo) {
        int useNum = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        if (StringUtils.isEquals(parkingNewInfo.getIfRecommend(), "1")) {
            if (useNum > 0) {
                if (null == mBdSuggestEnoughUnselect)
                    mBdSuggestEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_unselect);
                return mBdSuggestEnoughUnselect;
            } else {
                if (null == mBdSuggestEmptyUnselect)
                    mBdSuggestEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_unselect);
                return mBdSuggestEmptyUnselect;
            }
        }
        if (useNum > 0) {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (null == mBdParkingEnoughUnselect)
                    mBdParkingEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_parking_enough_unselect);
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                if (null == mBdParkingEnoughUnselect)
                    mBdParkingEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_charge_enough_unselect);
            }
            return mBdParkingEnoughUnselect;
        } else {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (null == mBdParkingEmptyUnselect)
                    mBdParkingEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_parking_empty_unselect);
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                if (null == mBdParkingEmptyUnselect)
                    mBdParkingEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_charge_empty_unselect);
            }
            return mBdParkingEmptyUnselect;
        }
    }

    /**
     * Mirrors onResume: the map view is paused only if permission was granted.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (permissionLocation) {
            mMapView.onPause();
        }
    }

    /**
     * Options for loading merchant images: a grey placeholder while loading, the merchant picture
     * for empty or failed URIs, memory and disc caching, and RGB_565, which uses 2 bytes per pixel
     * instead of 4.
     */
    private void initDisplayImageOptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shape_square_imgview_loading_gray)
                .showImageForEmptyUri(R.drawable.ic_merchant_pic)
                .showImageOnFail(R.drawable.ic_merchant_pic).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .resetViewBeforeLoading(false).build();
    }

    /**
     * Stops location and orientation updates, destroys the map view if permission was granted,
     * turns the location layer off, releases the last remembered marker bitmap and unregisters
     * from EventBus, matching the register in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位

        mLocationClient.stop();
        mMyOrientationListener.stop();
        if (mMapView != null && permissionLocation) {
            mMapView.onDestroy();
            mMapView = null;
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        if (null != mLastBitmapDescriptor) {
            mLastBitmapDescriptor.recycle();
        }
        EventBus.getDefault().unregister(this);
    }

}
