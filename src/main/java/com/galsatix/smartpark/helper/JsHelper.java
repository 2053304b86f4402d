/*
 * Turns requests from a web page's script into native Android actions. The script calls
 * PluginTestFunction with a callback ID and a JSON request, and the request's integer type picks
 * the action. Some types answer at once through JSUtil.execCallback; others start an activity or
 * post an EventBus event. Static fields hold the application context, set by setContext, and
 * webview and callback ID pairs saved per feature, so that results produced later can be sent back
 * to the right script callback through the getters. A JSONException while reading the request ends
 * the call with only a printed stack trace.
 */
package com.galsatix.smartpark.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.ImagePickerActivity;
import com.galsatix.smartpark.activity.ParkingShowActivity;
import com.galsatix.smartpark.activity.PaymentActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.SignPayActivity;
import com.galsatix.smartpark.activity.SpeciallyEngagedActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.event.MoreCloseEvent;
import com.galsatix.smartpark.event.WebAppCloseEvent;
import com.galsatix.smartpark.event.WechatShareEvent;
import com.galsatix.smartpark.util.JsonUtils;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.T;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares it and it carries over between calls.
 */
public class JsHelper extends StandardFeature {
    /**
     * Application context used to start activities, show toasts, read location and store
     * preferences; it stays null until setContext runs, so most request types need that call
     * first.
     */
    private static GlobalApplication mContext;
    //获取当前的JS对象
    private static IWebview mWebview;
    //获取当前JS对象的CallBackID
    private static String mCallBackID;
    /**
     * Each feature that answers later keeps its own webview and callback ID pair, copied from the
     * shared ones when its request arrives, because mCallBackID is overwritten by every new
     * request.
     */
    private static IWebview lanuchWebview;
    private static String lanuchCallBackID;
    private static IWebview paymentWebview;
    private static String paymentCallBackID;
    private static IWebview imagePickerWebview;
    private static String imagePickerCallBackID;
    private static IWebview wxShareWebView;
    private static String wxSharecallBackID;
    private static IWebview engagedWebview;

    //设置Application的上下文
    public static void setContext(GlobalApplication context) {
        // A later call replaces the stored application object.
        mContext = context;
    }

    /**
     * Webview saved by types 3, 4, 13 and 14; whichever of those ran last replaces it.
     */
    public static IWebview getpWebview() {
        return mWebview;
    }

    /**
     * Callback ID of the most recent request of any type, not necessarily the request that saved
     * the webview above.
     */
    public static String getmCallBackID() {
        return mCallBackID;
    }

    /**
     * Saved by type 5.
     */
    public static IWebview getLanuchWebview() {
        return lanuchWebview;
    }

    public static String getLanuchCallBackID() {
        return lanuchCallBackID;
    }

    /**
     * Saved by type 8, together with the callback ID below.
     */
    public static IWebview getPaymentWebview() {
        return paymentWebview;
    }

    public static String getPaymentCallBackID() {
        return paymentCallBackID;
    }

    /**
     * Saved by types 10 and 11.
     */
    public static IWebview getImagePickerWebview() {
        return imagePickerWebview;
    }

    public static String getImagePickerCallBackID() {
        return imagePickerCallBackID;
    }

    /**
     * Saved by type 19.
     */
    public static IWebview getWxShareWebView() {
        return wxShareWebView;
    }

    public static String getWxSharecallBackID() {
        return wxSharecallBackID;
    }

    /**
     * Nothing is set up at start; the class depends on setContext instead.
     */
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    /**
     * 每个方法的参数的意义：
     * 第一个参数：当前Activity上的WebView对象
     * 第二个参数：参数数组，第0项为执行Js回调方法需要的callbackid，第1项为JSON字符串
     */

    public void PluginTestFunction(IWebview pWebview, JSONArray array) {
        //回调ID
        JsHelper.mCallBackID = array.optString(0);
        // Entry point for every request. Array item 0 is stored as the shared callback ID before
        // any parsing, so it is replaced even when the JSON in item 1 turns out to be invalid.
        L.e("TAG", "JsHelper.pWebview:" + pWebview + "      JsHelper.callBackID:" + mCallBackID);
        //解析JS端传入的JSON字符串，按type执行对应操作
        L.e("TAG", "array.optString(1):" + array.optString(1));
        try {
            // Invalid JSON or a missing required key throws JSONException, which the outer catch
            // only prints; the script gets no callback in that case.
            JSONObject objType = new JSONObject(array.optString(1));
            /*
             * TYPE = 1 ： 获取定位
			 * TYPE = 2 ： 开启百度地图导航
			 */
            int type = objType.getInt("type");
            // getInt also accepts a numeric string, so "type":"3" selects the same case as 3.
            L.e("TAG", "objType.getInt()  type:" + type);
            // Types not listed here, such as 9 or 18, do nothing and send no callback.
            switch (type) {
                case 1:
                    //创建JSON数组，向JS返回数据
                    JSONArray locationArray = new JSONArray();
                    // Type 1 answers at once with the values the application object returns; the
                    // reply holds type 1 and data with latitude, longitude and address.
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setType(1);
                    LocationInfo.Data data = locationInfo.new Data();
                    data.setLatitude(mContext.getLocationLatitude());
                    data.setLongitude(mContext.getLocationLongtitude());
                    data.setAddress(mContext.getLocationAddress());
                    locationInfo.setData(data);

                    String dataStr = JsonUtils.toJson(locationInfo);
                    L.e("TAG", "locationInfo.toString():" + dataStr);
                    // The array's only element is the serialized text, so the script receives a
                    // string, not a nested object.
                    locationArray.put(dataStr);
                    JSUtil.execCallback(pWebview, mCallBackID, locationArray, JSUtil.OK, false);
                    break;
                case 2:
                    L.e("TAG", "objType.getString(\"data\"):" + objType.getString("data"));
                    JSONObject dataObj = objType.getJSONObject("data");
                    //创建JSON数组，向JS返回数据
                    JSONArray routeArray = new JSONArray();
                    // start and end each need latitude, longitude and address; a missing one
                    // throws before the inner try and ends in the outer catch.
                    JSONObject startObj = dataObj.getJSONObject("start");
                    JSONObject endObj = dataObj.getJSONObject("end");
                    NaviParaOption para = new NaviParaOption();
                    para.startPoint(new LatLng(startObj.getDouble("latitude"), startObj.getDouble("longitude")));
                    para.startName(startObj.getString("address"));
                    para.endPoint(new LatLng(endObj.getDouble("latitude"), endObj.getDouble("longitude")));
                    para.endName(endObj.getString("address"));
                    try {
                        // Navigation needs the Baidu Map app. If it is missing, a toast is shown
                        // and no callback is sent. A successful launch answers [true] with OK
                        // status.
                        boolean isInstallBaiduMapApp = CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap");
                        if (isInstallBaiduMapApp) {
                            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
                            routeArray.put(true);
                            JSUtil.execCallback(pWebview, mCallBackID, routeArray, JSUtil.OK, false);
                        } else {
                            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
                        }
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        // Both failure paths answer [false] with ERROR status.
                        e.printStackTrace();
                        routeArray.put(false);
                        JSUtil.execCallback(pWebview, mCallBackID, routeArray, JSUtil.ERROR, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        routeArray.put(false);
                        JSUtil.execCallback(pWebview, mCallBackID, routeArray, JSUtil.ERROR, false);
                    }
                    break;
                case 3:
                    // Types 3 and 4 open the same parking screen and differ only in the intent
                    // action; the webview is kept for later use through getpWebview.
                    JsHelper.mWebview = pWebview;
                    JSONObject roadSideObj = objType.getJSONObject("data");
                    Intent roadSideParkingIntent = new Intent(mContext, ParkingShowActivity.class);
                    // Coordinates are optional. When both names appear anywhere in the request
                    // text, they are read from data and passed as double extras; otherwise the
                    // screen gets neither, though data itself must still exist.
                    if (objType.toString().contains("latitude") && objType.toString().contains("longitude")) {
                        double latitude = roadSideObj.getDouble("latitude");
                        double longitude = roadSideObj.getDouble("longitude");
                        roadSideParkingIntent.putExtra("latitude", latitude);
                        roadSideParkingIntent.putExtra("longitude", longitude);
                    }
                    roadSideParkingIntent.setAction("event_indoor_action");
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    roadSideParkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(roadSideParkingIntent);
                    break;
                case 4:
                    JsHelper.mWebview = pWebview;
                    JSONObject shoppingObj = objType.getJSONObject("data");
                    Intent outsideParkingIntent = new Intent(mContext, ParkingShowActivity.class);
                    if (objType.toString().contains("latitude") && objType.toString().contains("longitude")) {
                        double latitude = shoppingObj.getDouble("latitude");
                        double longitude = shoppingObj.getDouble("longitude");
                        outsideParkingIntent.putExtra("latitude", latitude);
                        outsideParkingIntent.putExtra("longitude", longitude);
                    }
                    outsideParkingIntent.setAction("event_outside_action");
                    outsideParkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(outsideParkingIntent);
                    break;
                case 5:
                    // Type 5 saves its callback target for a later answer and posts the same event
                    // name as type 7, but with showTab left unset.
                    lanuchWebview = pWebview;
                    lanuchCallBackID = mCallBackID;
                    JsEvent loadMainActivityVisibilityEvent = new JsEvent();
                    loadMainActivityVisibilityEvent.setEvent("event_visibility_action");
                    EventBus.getDefault().post(loadMainActivityVisibilityEvent);
                    break;
                case 6:
                    // getBoolean accepts true/false or the strings "true"/"false"; any other value
                    // throws JSONException.
                    boolean isShow = objType.getBoolean("show");
                    JsEvent showRedEvent = new JsEvent();
                    showRedEvent.setEvent("event_red_point_visibility_action");
                    showRedEvent.setShow(isShow);
                    EventBus.getDefault().post(showRedEvent);
                    break;
                case 7:
                    JsEvent showTabEvent = new JsEvent();
                    showTabEvent.setEvent("event_visibility_action");
                    boolean isShowTab = objType.getBoolean("showTab");
                    showTabEvent.setShowTab(isShowTab);
                    EventBus.getDefault().post(showTabEvent);
                    break;
                case 8:
                    // The saved pair lets the payment result be returned later through the
                    // getters.
                    paymentWebview = pWebview;
                    paymentCallBackID = mCallBackID;
                    // data may be a string or an object; getString yields its JSON text either
                    // way, and the payment screen receives that text unparsed.
                    String chargeJson = objType.getString("data");
                    L.e("TAG", "objType.getString(\"data\"):" + chargeJson);
                    Intent paymentIntent = new Intent(mContext, PaymentActivity.class);
                    paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    paymentIntent.putExtra("chargeJson", chargeJson);
                    mContext.startActivity(paymentIntent);
                    break;
                case 16:
                    // Type 16 only posts a close event and sends no callback.
                    WebAppCloseEvent webAppCloseEvent = new WebAppCloseEvent(true);
                    EventBus.getDefault().post(webAppCloseEvent);
                    break;
                case 17:
                    // index must be an integer or a numeric string; it goes into the close event
                    // unchanged.
                    MoreCloseEvent moreCloseEvent = new MoreCloseEvent(objType.getInt("index"));
                    EventBus.getDefault().post(moreCloseEvent);
                    break;
                case 10:
                case 11:
                    // Types 10 and 11 share one picker screen, which receives the type value as an
                    // extra to tell them apart.
                    imagePickerCallBackID = mCallBackID;
                    imagePickerWebview = pWebview;
                    Intent imagePickerIntent = new Intent(mContext, ImagePickerActivity.class);
                    imagePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imagePickerIntent.putExtra("type", type);
                    mContext.startActivity(imagePickerIntent);
                    break;
                case 12:
                    L.e("TAG", "objType.getString(\"data\"):" + objType.getString("data"));
                    JSONObject distanceDataObj = objType.getJSONObject("data");
                    //创建JSON数组，向JS返回数据
                    JSONArray distanceArray = new JSONArray();
                    JSONObject startLatLngObj = distanceDataObj.getJSONObject("start");
                    JSONObject endLatLngObj = distanceDataObj.getJSONObject("end");
                    // The distance from MapUtils is returned as text in a serialized JsEvent's
                    // data; for example, 1523.4 is sent as "1523.4" inside the JSON string.
                    double distance = MapUtils.getLatLngDistance(new LatLng(startLatLngObj.getDouble("latitude"), startLatLngObj.getDouble("longitude")),
                            new LatLng(endLatLngObj.getDouble("latitude"), endLatLngObj.getDouble("longitude")));
                    JsEvent distanceEvent = new JsEvent();
                    distanceEvent.setData(String.valueOf(distance));
                    distanceArray.put(JsonUtils.toJson(distanceEvent));
                    JSUtil.execCallback(pWebview, mCallBackID, distanceArray, JSUtil.OK, false);
                    break;
                case 13:
                    // Type 13 passes the data string to SignPayActivity as the url extra.
                    JsHelper.mWebview = pWebview;
                    L.e("TAG", "objType.getString(\"data\"):" + objType.getString("data"));
                    Intent signIntent = new Intent(mContext, SignPayActivity.class);
                    signIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    signIntent.putExtra("url", objType.getString("data"));
                    mContext.startActivity(signIntent);
                    break;
                case 14:
                    // Type 14 saves only the webview; the callback ID stays in the shared field,
                    // which the next request overwrites.
                    JsHelper.mWebview = pWebview;
                    Intent searchParkingIntent = new Intent(mContext, SearchParkingActivity.class);
                    searchParkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    searchParkingIntent.putExtra("action", "js");
                    mContext.startActivity(searchParkingIntent);
                    break;
                case 15:
                    //存储、更新、移除、获取android中的局部变量
                    String key = objType.getString("key");
                    String operation = objType.getString("operation");
                    String value = "";
                    // Without a value, add and update store an empty string.
                    if (objType.has("value")) {
                        value = objType.getString("value");
                    }
                    if (operation == null || key == null) {
                        return;
                    }
                    key = key.toUpperCase();
                    // Only get sends a callback; an unknown operation changes nothing.
                    switch (operation) {
                        case "add":
                        case "update":
                            PreferencesUtils.putAppString(mContext, key, value);
                            break;
                        case "get":
                            JSONArray valueArray = new JSONArray();
                            // The reply is a one-element array holding the stored string.
                            valueArray.put(PreferencesUtils.getAppString(mContext, key));
                            JSUtil.execCallback(pWebview, mCallBackID, valueArray, JSUtil.OK, false);
                            break;
                        case "remove":
                            // Removal writes an empty string rather than deleting the key, and it
                            // clears the logged-in flag whatever the key is.
                            PreferencesUtils.putAppString(mContext, key, "");
                            mContext.setIsLogin(false);
                            break;
                    }
                    // Runs after every operation, including get and unknown ones.
                    GlobalApplication.reloadPreferences();
                    break;
                case 19:
                    // Type 19 saves its target so the share result can be answered later, then
                    // posts the data object's JSON text in a share event.
                    wxShareWebView = pWebview;
                    wxSharecallBackID = mCallBackID;
                    JSONObject jsshareDataObj = objType.getJSONObject("data");
                    EventBus.getDefault().post(new WechatShareEvent(jsshareDataObj.toString()));
                    break;
                case 20:
                    try {
                        // All six data fields are required. A missing field is caught by the inner
                        // catch below, so the screen does not open and the outer handler never
                        // sees the error. isAppScanPay is read with getString, so a boolean
                        // arrives as "true" or "false".
                        engagedWebview = pWebview;
                        JSONObject engagedDataObj = objType.getJSONObject("data");
                        Intent engagedIntent = new Intent(mContext, SpeciallyEngagedActivity.class);
                        double latitude = engagedDataObj.getDouble("latitude");
                        double longitude = engagedDataObj.getDouble("longitude");
                        engagedIntent.putExtra("latitude", latitude);
                        engagedIntent.putExtra("longitude", longitude);
                        engagedIntent.putExtra("address", engagedDataObj.getString("address"));
                        engagedIntent.putExtra("name", engagedDataObj.getString("name"));
                        engagedIntent.putExtra("phone", engagedDataObj.getString("phone"));
                        engagedIntent.putExtra("isAppScanPay", engagedDataObj.getString("isAppScanPay"));
                        engagedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(engagedIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 24:
                    // Only http and https URLs are opened; any other scheme, or a URL without one,
                    // ends the case silently.
                    String url = objType.getJSONObject("data").getString("url");
                    String scheme = Uri.parse(url).getScheme();
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        break;
                    }
                    String webUrl = "file:///android_asset/viewer.html?file=" + Uri.encode(url);
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", webUrl);
                    intent.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                    intent.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
