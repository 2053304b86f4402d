/*
 * Holds process-wide state for the app. On start it sets up local storage, image loading, a
 * main-thread handler for push messages and cached login data read from preferences, then counts
 * started activities. Login fields (token, md5Key, userInfo, loginParameter) live in static fields
 * that reloadPreferences loads and clearPreferences empties, and isLogin is derived from them.
 * Push messages reach DemoHandler through sendMessage, and doMsgCode turns their codes into web
 * pages or EventBus events. Five setters also persist their value, and readConfigurations restores
 * each of them on the next launch.
 */
package com.galsatix.smartpark.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.AppConfigImpl;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.NewYearRedEnvelopesEvent;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.helper.PicImageLoader;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.NetWorkUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import io.dcloud.application.DCloudApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Entry for your application.
 */
public abstract class GlobalApplication extends DCloudApplication {

    private static final String TAG = "ToolUtils";

    /**
     * Static and derived: reloadPreferences sets it to true only when both the stored user info
     * and the token are non-empty.
     */
    private static boolean isLogin;
    public double locationLatitude;// 定位经纬度
    public double locationLongtitude;// 定位经纬度
    public String locationCity = "";  // 定位城市
    private String locationAddress = "";  // 定位地址
    private String locationRegion = "";  // 定位地址
    private String locationDistrict = ""; // 定位区
    private String serachLocationAddress = "";  // 搜索中心定位地址
    /**
     * Returned by getLoginUserId until the stored user info parses and has a "userId" key.
     */
    private String userId = "noLoginUserId";
    private List<BannerAdInfo> bannerAdInfoList;
    private List<BannerAdInfo> popupWindowAdInfoList;
    private double roadsLatitude;// 管路经纬度
    private double roadsLongtitude;// 管路经纬度
    private static String clientId = "";
    private static String md5Key = "";
    private static String token = "";
    private static String userInfo = "";
    public static String deviceId = ""; //设备id
    private static String loginParameter;
    // 收到推送消息的handler
    private static DemoHandler handler;
    private boolean isParking = false;
    private String cftH5Url = "";
    private String userTel = "";
    private String userMoneyCount = ""; // 账户余额
    private String userMoneyLevel = ""; // 会员等级
    private String customTel = ""; // 客服电话
    private String userBalance = ""; // 余额
    private String UserCoupon = ""; // 优惠券数量
    private String UserIntegral = ""; // 积分值
    private String UserUnReadMsgCount = ""; // 站内信数量
    private String userNickName = "";
    public static IWXAPI api; // 微信api
    public static boolean isLoadingLogin;
    private boolean isDebug=true;

    private String appID = "YOUR_BUGLY_APP_ID";
    /**
     * Assigned in onCreate. Until then instance() returns null, so the static helpers that read
     * preferences through it must not run earlier.
     */
    private static GlobalApplication INSTANCE;
    /**
     * Number of activities started but not yet stopped. It moves from 0 to 1 when the app comes to
     * the foreground.
     */
    private int mFinalCount = 0;
    private String userName = "";
    private boolean hasDot = false;
    private String parkingOverTimeOrderId = "";
    public static boolean isOpenMall;
    private ParkingDetailInfo mEndParkInfo;
    /**
     * doMsgCode handles message code 40001 only while this is true.
     */
    public static boolean isClose = true;//开屏页是否关闭
    public static boolean whetherLoadConfiguration = false;// 配置信息列表请求是否正常
    private boolean isLocalLoadHtml = true; // 是否加载本地HTML
    public static boolean whetherShowAppPrivacyPolicy = false; // 是否授权app隐私协议
    // 是否展示超时提示
    public static boolean showTipOverTime = true;
    public static IWXAPI getApi() {
        return api;
    }


    /**
     * Returns the object stored by onCreate. Static callers use it as the Context for preference
     * access.
     */
    public static GlobalApplication instance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        JsHelper.setContext(this);

        initImageLoader(); //初始化imageloader
        Fresco.initialize(this);
        if (handler == null) {
            handler = new DemoHandler();
        }
        // Set before reloadPreferences and readConfigurations, because both read preferences
        // through instance(). Moving this line below them would hand a null context to
        // PreferencesUtils.
        INSTANCE = this;
        reloadPreferences();
        readConfigurations();
        ZoomMediaLoader.getInstance().init(new PicImageLoader());
        listernLifecycle();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private void readConfigurations() {
        hasDot = PreferencesUtils.getAppBoolean(this, "INVITE_STATUS", false);
        parkingOverTimeOrderId = PreferencesUtils.getAppString(this, "PARKING_OVER_TIME_ORDERID", "");
        // Clears this flag on every launch. The value that doMsgCode code 40001 writes therefore
        // lasts only for the current process.
        PreferencesUtils.putAppBoolean(this, "NEW_YEAR_RED_ENVELOPES_STATUS", false); // 开屏页新年红包活动是否展示
        whetherLoadConfiguration = PreferencesUtils.getAppBoolean(this, "WHETHERORNOT_LOAD_CONFIGURATION", false);
        isLocalLoadHtml = PreferencesUtils.getAppBoolean(this, "IS_LOCAL_LOAD_HTML", false); // 是否加载本地的html文件
        deviceId = PreferencesUtils.getAppString(instance(), "DEVICE_ID", "");
        whetherShowAppPrivacyPolicy = PreferencesUtils.getAppBoolean(instance(), "WHETHER_SHOW_APPPRIVACYPOLICY", false);
    }

    /**
     * Reloads every cached login value from preferences into the static fields. Call it again
     * after the stored keys change so that isLogin and the getters agree with storage.
     */
    public static void reloadPreferences() {
        clientId = PreferencesUtils.getAppString(instance(), "PUSH_CLIENTID_FLAG");
        md5Key = PreferencesUtils.getAppString(instance(), "MD5KEY");
        token = PreferencesUtils.getAppString(instance(), "TOKEN");
        userInfo = PreferencesUtils.getAppString(instance(), "USERINFO");
        //  首页商户电梯地图等场景登录所需要的参数
        loginParameter = PreferencesUtils.getAppString(instance(), "LOGINPARAMETER");
        // With token "abc" and empty user info, the result is false. It is true only when both
        // values are non-empty.
        isLogin = !StringUtils.isEmpty(userInfo) && !StringUtils.isEmpty(token);
    }

    public String getUserName() {
        // Parses userInfo again on each call. If the parse fails, or the key is missing, the
        // previous userName is kept (initially "").
        try {
            userName = new JSONObject(userInfo).getString("userName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Blanks the four login keys but leaves the push client id. The reload that follows turns
     * isLogin false.
     */
    public static void clearPreferences() {
        PreferencesUtils.putAppString(instance(), "MD5KEY", "");
        PreferencesUtils.putAppString(instance(), "TOKEN", "");
        PreferencesUtils.putAppString(instance(), "USERINFO", "");
        //  首页商户电梯地图等场景登录所需要的参数
        PreferencesUtils.putAppString(instance(), "LOGINPARAMETER", "");
        reloadPreferences();
    }

    /**
     * App声明周期
     */
    private void listernLifecycle() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // If activity A starts, the count goes 0 to 1 and a logged-in user's info is
                // uploaded. If B then starts before A stops, the count reaches 2 and nothing is
                // sent. Only a return from 0 uploads again.
                mFinalCount++;
                Log.e("onActivityStarted", mFinalCount + "");
                if (mFinalCount == 1) {
                    if (isLogin) {
                        SaveUserSomeInfo();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //减数
                mFinalCount--;
                Log.i("onActivityStopped", mFinalCount + "");
                //如果mFinalCount ==0，说明是前台到后台
                if (mFinalCount == 0) {
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Posts the logged-in user's id, account, local IP, device model and device sign to
     * SAVE_USER_SOME_INFO, with the token as the SESSIONNO header. Exceptions while building the
     * payload are only printed.
     */
    public void SaveUserSomeInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", getLoginUserId());
            jsonObject.put("userAccount", getMobile());
            jsonObject.put("loginIP", NetWorkUtils.getLocalIpAddress(this));
            jsonObject.put("deviceModel", android.os.Build.MODEL);
            jsonObject.put("deviceNo", IdentificationUtils.getPhoneSign(this));
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("SESSIONNO", getToken());
            HttpUtils.sendHttpRequest(header, Constants.SAVE_USER_SOME_INFO, jsonObject.toString(), new CommonHttpCallback(null) {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A successful body is read and logged only. A non-success status is raised as
                    // an IOException from inside the callback, and onFailure ignores transport
                    // errors.
                    if (response.isSuccessful()) {
                        String serviceResult = response.body().string();
                        Log.d("JS_PARKING_APP", "onResponse: " + serviceResult);
                        if (StringUtils.isEmpty(serviceResult)) return;
                    } else {
                        throw new IOException("Unexpected code " + response);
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
     * 查询定位信息
     */
    private void queryLocationData() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Lists enabled providers only (the argument is true). GPS is preferred over network, and
        // with neither enabled the method returns and leaves the stored location unchanged.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        //获取最新的位置
        Location location = locationManager.getLastKnownLocation(locationProvider);

        // getLastKnownLocation can return null when the provider has no cached fix. The fields
        // then keep their old values.
        if (location != null) {
            double latitude = location.getLatitude(); //纬度
            double longitude = location.getLongitude(); //经度
            locationLatitude = latitude;//纬度
            locationLongtitude = longitude;//经度
            // Stores the provider name, such as "gps", in locationCity.
            locationCity = location.getProvider();  //更新城市的provider
        }
    }

    public List<BannerAdInfo> getBannerAdInfoList() {
        return bannerAdInfoList;
    }

    public void setBannerAdInfoList(List<BannerAdInfo> bannerAdInfoList) {
        this.bannerAdInfoList = bannerAdInfoList;
    }

    public List<BannerAdInfo> getPopupWindowAdInfoList() {
        // Callers never get null: a null or empty cached list yields a new empty ArrayList.
        return ListUtils.isNotEmpty(popupWindowAdInfoList) ? popupWindowAdInfoList : new ArrayList<>();
    }

    public void setPopupWindowAdInfoList(List<BannerAdInfo> popupWindowAdInfoList) {
        this.popupWindowAdInfoList = popupWindowAdInfoList;
    }

    public double getRoadsLatitude() {
        return roadsLatitude;
    }

    public void setRoadsLatitude(double roadsLatitude) {
        this.roadsLatitude = roadsLatitude;
    }

    public double getRoadsLongtitude() {
        return roadsLongtitude;
    }

    public void setRoadsLongtitude(double roadsLongtitude) {
        this.roadsLongtitude = roadsLongtitude;
    }

    public String getParkingOverTimeOrderId() {
        return parkingOverTimeOrderId;
    }

    public void setParkingOverTimeOrderId(String parkingOverTimeOrderId) {
        this.parkingOverTimeOrderId = parkingOverTimeOrderId;
        // Also persisted, so readConfigurations restores this order id on the next launch.
        PreferencesUtils.putAppString(this, "PARKING_OVER_TIME_ORDERID", parkingOverTimeOrderId);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        // Writes the shared static field in memory only. The next reloadPreferences call
        // recomputes it from the stored token and user info.
        this.isLogin = isLogin;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongtitude() {
        return locationLongtitude;
    }

    public void setLocationLongtitude(double locationLongtitude) {
        this.locationLongtitude = locationLongtitude;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationRegion() {
        return locationRegion;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    public String getLoginUserId() {
        try {
            // Same pattern as getUserName. With unparsable user info it returns the last parsed
            // id, or "noLoginUserId" if none was ever parsed.
            userId = new JSONObject(userInfo).getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    public String getMobile() {
        try {
            // Caches the parsed "mobile" value into userTel, so getUserTel returns it afterwards.
            userTel = new JSONObject(userInfo).getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTel;
    }

    public ParkingDetailInfo getmEndParkInfo() {
        return mEndParkInfo;
    }

    public String getClientId() {
        return clientId;
    }

    public static boolean isWhetherShowAppPrivacyPolicy() {
        return whetherShowAppPrivacyPolicy;
    }

    public void setWhetherShowAppPrivacyPolicy(boolean whetherShowAppPrivacyPolicy) {
        this.whetherShowAppPrivacyPolicy = whetherShowAppPrivacyPolicy;
        PreferencesUtils.putAppBoolean(this, "WHETHER_SHOW_APPPRIVACYPOLICY", whetherShowAppPrivacyPolicy);
    }

    public void setClientId(String clientId) {
        // Sets the static client id in memory only. reloadPreferences overwrites it from
        // PUSH_CLIENTID_FLAG, and DemoHandler overwrites it on message what == 1.
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    public String getMd5Key() {
        return md5Key;
    }

    /**
     * Subclasses supply the default banner, the app configuration, the loading background, the
     * environment dialog and the debug flag.
     */
    public abstract int getDefaultBanner();

    public abstract AppConfigImpl getAppConfig();

    public abstract int getLoadingBg();

    public static void sendMessage(Message message) {
        // Uses the handler created in onCreate, so it can only be called after the application has
        // been created.
        handler.sendMessage(message);
    }

    public String getSerachLocationAddress() {
        return serachLocationAddress;
    }

    public void setSerachLocationAddress(String serachLocationAddress) {
        this.serachLocationAddress = serachLocationAddress;
    }

    public abstract void openEnvirDialog(Activity act, View view);

    public abstract boolean isDebug();

    public String getUserInfo() {
        return userInfo;
    }

    public boolean isParking() {
        return isParking;
    }

    public String getLoginParameter() {
        return loginParameter;
    }

    public void setLoginParamter(String loginParamter) {
        this.loginParameter = loginParamter;
    }

    public void setIsParking(boolean isParking) {
        this.isParking = isParking;
    }

    public String getCftH5Url() {
        return cftH5Url;
    }

    public void setCftH5Url(String cftH5Url) {
        this.cftH5Url = cftH5Url;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserMoneyLevel() {
        return userMoneyLevel;
    }

    public void setUserMoneyLevel(String userMoneyLevel) {
        this.userMoneyLevel = userMoneyLevel;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getUserCoupon() {
        return UserCoupon;
    }

    public void setUserCoupon(String userCoupon) {
        UserCoupon = userCoupon;
    }

    public String getUserMoneyCount() {
        return userMoneyCount;
    }

    public void setUserMoneyCount(String userMoneyCount) {
        this.userMoneyCount = userMoneyCount;
    }

    public String getLocationDistrict() {
        return locationDistrict;
    }

    public void setLocationDistrict(String locationDistrict) {
        this.locationDistrict = locationDistrict;
    }

    public String getUserUnReadMsgCount() {
        return UserUnReadMsgCount;
    }

    public void setUserUnReadMsgCount(String userUnReadMsgCount) {
        UserUnReadMsgCount = userUnReadMsgCount;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getCustomTel() {
        return customTel;
    }

    public void setCustomTel(String customTel) {
        this.customTel = customTel;
    }

    public boolean isHasDot() {
        return hasDot;
    }

    public void setHasDot(boolean hasDot) {
        this.hasDot = hasDot;
        PreferencesUtils.putAppBoolean(this, "INVITE_STATUS", hasDot);
    }

    public static boolean isWhetherLoadConfiguration() {
        return whetherLoadConfiguration;
    }

    public void setWhetherLoadConfiguration(boolean whetherLoadConfiguration) {
        this.whetherLoadConfiguration = whetherLoadConfiguration;
        PreferencesUtils.putAppBoolean(this, "WHETHERORNOT_LOAD_CONFIGURATION", whetherLoadConfiguration);
    }

    public String getUserIntegral() {
        return UserIntegral;
    }

    public void setUserIntegral(String userIntegral) {
        UserIntegral = userIntegral;
    }

    public boolean isLocalLoadHtml() {
        return isLocalLoadHtml;
    }

    public void setLocalLoadHtml(boolean localLoadHtml) {
        isLocalLoadHtml = localLoadHtml;
        PreferencesUtils.putAppBoolean(this, "IS_LOCAL_LOAD_HTML", localLoadHtml);
    }

    /**
     * Created in onCreate with no Looper argument, so it binds to the main thread's looper and
     * handleMessage runs on the UI thread.
     */
    public class DemoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // what == 1 carries the push client id as a String in obj.
                    clientId = (String) msg.obj;
                    break;
                case 0:
                    try {
                        // what == 0 carries a JSON string with "msgCode" and "msgId". A missing
                        // key or bad JSON is printed and the message is dropped.
                        String msgResult = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(msgResult);
                        String msgCode = jsonObject.getString("msgCode");
                        String msgId = jsonObject.getString("msgId");
                        doMsgCode(msgCode, msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Dispatches a push code. 6000, 6005 and 6006 open WebViewActivity with a URL built from
     * msgId. 6001 and 6004 post a parking event with true or false. 40001 marks the red-envelope
     * display. Unknown codes do nothing.
     */
    private void doMsgCode(String msgCode, String msgId) {
        switch (msgCode) {
            case "6000":
                // For msgId "42" the URL becomes WEBVIEW_MSG_URL + "pushNo=42&token=" + token +
                // "&md5key=" + md5Key, using the cached static login values.
                String webviewUrl = Constants.WEBVIEW_MSG_URL
                        + "pushNo="
                        + msgId
                        + "&token="
                        + token
                        + "&md5key=" + md5Key;
                Intent intent = new Intent();
                intent.setClass(GlobalApplication.this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                intent.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                intent.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                // NEW_TASK is required because the activity is started from the Application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case "6001":
                EventBus.getDefault().post(new ParkingingEvent(true));
                break;
            case "6004":
                EventBus.getDefault().post(new ParkingingEvent(false));
                break;
            case "6005":
                // For msgId "42" this builds PARKING_ORDER_DETAIL + "?recordId=42". Code 6006 does
                // the same with the outside-order URL and the same extras.
                String orderRecordDetailUrl = Constants.PARKING_ORDER_DETAIL + "?recordId=" + msgId;
                Intent inOrderRecordDetail = new Intent();
                inOrderRecordDetail.setClass(getApplicationContext(), WebViewActivity.class);
                inOrderRecordDetail.putExtra("WEBVIEW_URL_INTENT", orderRecordDetailUrl);
                inOrderRecordDetail.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                inOrderRecordDetail.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                inOrderRecordDetail.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true); // 是否有标题
                inOrderRecordDetail.putExtra("IS_INTERNAL_H5_WEBVIEW", true); // 支撑自己域名下跳转链接的传参
                inOrderRecordDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(inOrderRecordDetail);
                break;
            case "6006":
                String outsiderOrderRecordDetailUrl = Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=" + msgId;
                Intent inOutsiderOrderRecordDetail = new Intent();
                inOutsiderOrderRecordDetail.setClass(getApplicationContext(), WebViewActivity.class);
                inOutsiderOrderRecordDetail.putExtra("WEBVIEW_URL_INTENT", outsiderOrderRecordDetailUrl);
                inOutsiderOrderRecordDetail.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                inOutsiderOrderRecordDetail.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                inOutsiderOrderRecordDetail.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true); // 是否有标题
                inOutsiderOrderRecordDetail.putExtra("IS_INTERNAL_H5_WEBVIEW", true); // 支撑自己域名下跳转链接的传参
                inOutsiderOrderRecordDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(inOutsiderOrderRecordDetail);
                break;
            case "40001":
                if (isClose) {
                    // Persists the flag and posts the event only while isClose is true. Otherwise
                    // the message is ignored.
                    PreferencesUtils.putAppBoolean(this, "NEW_YEAR_RED_ENVELOPES_STATUS", true); // 开屏页新年红包活动展示
                    EventBus.getDefault().post(new NewYearRedEnvelopesEvent(true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * imageloader
     */
    private void initImageLoader() {
        // Caps the memory cache at 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache at 50 *
        // 1024 * 1024 = 52,428,800 bytes or 100 files. Disc file names are MD5 hashes of the URL,
        // and loads run on three threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)// default = device screen dimensions
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()// Remove for release app
                .build();//开始构建
        ImageLoader.getInstance().init(config);
    }

    /**
     * bugly
     */
    private void initBugly() {
        // Crash reports upload only from the main process. A child process named, for example,
        // "pkg:push" differs from "pkg" and gets false. A null process name is treated as main.
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, appID, isDebug, strategy);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips the trailing NUL characters, because they fall at or below U+0020.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after a read or open failure, and callers treat null as unknown.
        return null;
    }

    /**
     * 获取app版本
     * @return
     */
    public static String getAppVersionName(){
        // Returned unchanged if the package lookup throws. The exception is swallowed without
        // logging.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = instance().getPackageManager()
                    .getPackageInfo(instance().getPackageName(),
                            0);
            version = packageInfo.versionName;
            Log.i("TAG", "版本号"+version);
        } catch (Exception e) {
        }
        return version;
    }

}
