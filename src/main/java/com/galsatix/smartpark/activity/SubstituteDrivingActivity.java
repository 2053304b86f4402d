/*
 * Shows a Baidu map centred on the user's position as the screen for ordering a substitute driver.
 * initView wires the views and the map, then asks for location permission; a grant starts the
 * location client, whose periodic fixes reach MyLocationListener. The first usable fix, if the map
 * has not started a status change, reverse-geocodes the point, fills the current-location text and
 * animates the map to it; the geocode reply stores the city. The two address fields are filled
 * from SearchParkingActivity results, and the order button compares them with their placeholder
 * texts.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.activity.surround.MyOrientationListener;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.T;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubstituteDrivingActivity extends BaseJSGoodActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, View.OnClickListener {
    /**
     * Application object that receives each fix's coordinates, address and region and the geocoded
     * city; initMapViewData passes it to the LocationClient, so it is assigned before that call.
     */
    private GlobalApplication mContext;

    private MapView mMapView;
    private LocationClient mLocationClient;//定位客户端
    /**
     * Registered only when the relocation button builds a new client; initMapViewData registers a
     * separate MyLocationListener instance.
     */
    private BDLocationListener mMyLocListener = new MyLocationListener();
    private BaiduMap mBaiduMap;

    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * Latest heading from the orientation sensor, written into each MyLocationData as its
     * direction.
     */
    private float mCurrentX;
    //方向传感器
    private MyOrientationListener mMyOrientationListener;

    /**
     * While true and the map has not moved, the next fix recentres the map and fills the
     * current-location text; the listener and a successful reverse geocode clear it, and
     * relocation sets it again.
     */
    private boolean isFirstLocate = true;//是否首次定位
    //初始化geoCoder 搜索
    private GeoCoder mSearch = null;

    private List<Text> mTextMarkerList = new ArrayList<>();
    private List<Marker> mMarkerList = new ArrayList<>();

    private int mLastBeforeIndex = -1;
    private LatLng mLastCenterLatLng = null;

    /**
     * Zoom used every time the map animates to the user; it lies inside the 3 to 21 range set in
     * initMapViewData.
     */
    private float zoomNum = 17;//默认缩放级别

    private RelativeLayout mRlRelocation;
    private TextView mTvCurrentLocation,mTvDestLocation;
    /**
     * The request codes tell onActivityResult which text view receives the chosen name.
     */
    private static final int CODE_RESULT_FOR_CURRENT_SEARCH = 100; //当前搜索请求码
    private static final int CODE_RESULT_FOR_DEST_SEARCH = 200;//目的地搜索请求码

    /**
     * Must equal the code the permission proxy dispatches, where 1 maps to requestLocationSuccess
     * and requestLocationFailed.
     */
    private static final int REQUECT_CODE_LOCATION = 1; //权限请求码
    /**
     * Set only on grant; onStart restarts the client only when it is true.
     */
    private boolean permissionLocation;

    // 百度经纬度
    private LatLng baiduLatLng;

    /**
     * Set when a map status change starts and cleared in onResume and on relocation; while set,
     * fixes no longer recentre the map.
     */
    private boolean isMapStatusChange;

    /**
     * The views and client must exist before the permission request, because a grant calls start()
     * on the client that initMapViewData builds.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_substitute_driving);
        mMapView = (MapView) findViewById(R.id.mapview_surround);
        mRlRelocation = (RelativeLayout) findViewById(R.id.rl_relocation);

        mTvCurrentLocation = (TextView) findViewById(R.id.tv_current_location);
        mTvDestLocation = (TextView) findViewById(R.id.tv_dest_location);

        mTvCurrentLocation.setOnClickListener(this);
        mTvDestLocation.setOnClickListener(this);
        mRlRelocation.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_place_order).setOnClickListener(this);

        /**
         * 地图基础参数设置
         */
        mContext = (GlobalApplication) getApplicationContext();
        initMapViewData();

        // The answer returns through onRequestPermissionsResult: a grant starts the client, a
        // denial does nothing.
        MPermissions.requestPermissions(this,REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 地图初始化设置
     */
    private void initMapViewData() {
        //初始化geoCoder 搜索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(SubstituteDrivingActivity.this);

        //获得baiduMap对象
        mBaiduMap = mMapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(new MyLocationListener());

        //设置地图类型为标准
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //设置百度样式中logo,设置为左下角
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);

        //设置隐藏缩放控件
        mMapView.showZoomControls(false);

        //设置最大和最小缩放级别
        mBaiduMap.setMaxAndMinZoomLevel(21, 3);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd0911");

        // Requests a fix every 5000 ms, so the listener runs repeatedly rather than once.
        option.setScanSpan(5000);
        //包含地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        //定位
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with the direction flag off and no custom icon, so the default location
        // marker is used.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));

        mMyOrientationListener = new MyOrientationListener(this);
        mMyOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        // The sensor keeps running until onDestroy stops it.
        mMyOrientationListener.start();
        mBaiduMap.setOnMarkerClickListener(this);

        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
        // Returning to the screen clears the moved flag, so a fix can recentre the map again while
        // isFirstLocate is still true.
        isMapStatusChange = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is used: the "name" extra replaces the placeholder in the field picked by
        // the request code, and the order button checks for exactly that replacement.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            switch (requestCode) {
                case CODE_RESULT_FOR_CURRENT_SEARCH:
                    mTvCurrentLocation.setText(name);
                    break;
                case CODE_RESULT_FOR_DEST_SEARCH:
                    mTvDestLocation.setText(name);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The flag lets onStart restart the client after onStop has stopped it.
     */
    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        permissionLocation = true;
        mLocationClient.start();
    }

    /**
     * On denial the client never starts, so no fix arrives and baiduLatLng stays null until a
     * later grant.
     */
    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop 停止了定位，回到页面时重新开始
        if (permissionLocation) {
            mLocationClient.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //停止服务
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * mMapView is nulled after destroy, which the listener's guard checks before it touches the
     * map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        mMyOrientationListener.stop();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }

        mBaiduMap.setMyLocationEnabled(false);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_place_order:
                // Both texts must differ from their placeholders before the order toast appears;
                // placing the order only shows a toast.
                if (mTvCurrentLocation.getText().equals("搜索当前位置看看")) {
                    T.showShort(mContext, "请先选择您的当前位置，再进行下单~");
                } else if(mTvDestLocation.getText().equals("搜索目的地看看")) {
                    T.showShort(mContext, "请先选择您的目的地，再进行下单~");
                } else {
                    T.showShort(mContext, "订单已提交~");
                }
                break;
            case R.id.rl_relocation:
                // Without a fix yet there is nothing to recentre on: location is asked for again,
                // and the grant starts the client, whose first fix recentres the map.
                if (baiduLatLng == null) {
                    if (mLocationClient == null) {
                        mLocationClient = new LocationClient(mContext);
                        mLocationClient.registerLocationListener(mMyLocListener);
                    }
                    MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                } else {
                    // The map animates back to the last fix at zoomNum and the address is looked
                    // up again. The flags are reset so the next fix can recentre, until a
                    // successful geocode reply clears isFirstLocate.
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(baiduLatLng).zoom(zoomNum);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    // 将经纬度转变为详细地址
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));

                    mLastCenterLatLng = baiduLatLng;
                    isFirstLocate = true;
                    isMapStatusChange = false;
                }
                break;
            case R.id.tv_current_location: //当前位置
                // Both fields open the same search screen; only the request code tells
                // onActivityResult which field to fill.
                startActivityForResult(new Intent(this, SearchParkingActivity.class), CODE_RESULT_FOR_CURRENT_SEARCH);
                break;
            case R.id.tv_dest_location: //目的地
                startActivityForResult(new Intent(this, SearchParkingActivity.class), CODE_RESULT_FOR_DEST_SEARCH);
                break;
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * 位置反解析回调
     *
     * @param result
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed reply leaves the city and isFirstLocate unchanged, so after a
        // relocation a later fix can still recentre.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            return;
        } else {
            // Stores the city and marks the first location as handled.
            mContext.setLocationCity(result.getAddressDetail().city);
            isFirstLocate = false;
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks unconsumed.
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Any status change reported through this overload marks the map as moved, which stops
        // later fixes from recentring it.
        isMapStatusChange = true;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * 百度定位监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Fixes arriving after onDestroy has cleared mMapView are ignored, and so are failed
            // ones (no fix yet: the SDK reports a point near 0,0).
            if (bdLocation == null || mMapView == null || Double.compare(bdLocation.getLongitude(), 1) <= 0) {
                return;
            }

            if (bdLocation != null) {
                //将高德地图坐标转化为百度坐标
                LatLng gaodeLatLng = new LatLng(
                        bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                // The SDK reports GCJ-02 ("bd0911" is no coordinate type it knows). The marker
                // uses the BD-09 value from MapUtils; the stored location keeps GCJ-02, as the
                // other screens read it.
                baiduLatLng = MapUtils.convertAmpToBaiduLoc(gaodeLatLng);

                //设置定位数据,不设置数据看不到定位图标效果
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(mCurrentX)
                        .latitude(baiduLatLng.latitude)
                        .longitude(baiduLatLng.longitude)
                        .build();
                mBaiduMap.setMyLocationData(data);

                // The application keeps the GCJ-02 pair, the SDK address string and a region that
                // joins province and city with no separator; for example, province "P" and city
                // "C" give "PC".
                mContext.setLocationLatitude(gaodeLatLng.latitude);
                mContext.setLocationLongtitude(gaodeLatLng.longitude);
                mContext.setLocationAddress(bdLocation.getAddrStr());
                mContext.setLocationRegion(bdLocation.getProvince() + bdLocation.getCity());

                // 首次定位且地图未被拖动时，解析地址并移动到当前位置
                if (!isMapStatusChange && isFirstLocate) {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
                    isFirstLocate = false;
                    // The text shows the SDK's address at once; the reverse geocode only supplies
                    // the city.
                    mTvCurrentLocation.setText(bdLocation.getAddrStr());

                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(baiduLatLng).zoom(zoomNum);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

            }

        }
    }


}
