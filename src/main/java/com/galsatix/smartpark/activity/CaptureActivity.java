/*
 * Handles the text decoded by the inherited scanner and routes it by scan type. Type "0" treats it
 * as a charging-pile serial. If the user is logged in, the serial is sent to the server with the
 * session token, and a success response opens the charging-status H5 page for the returned order,
 * while failures show a message and restart scanning. Type "1" treats the scanned text as a
 * payment page address, opens it in a WebViewActivity and then closes the scanner. Network
 * callbacks arrive off the main thread, so every UI step is posted back with runOnUiThread.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends CaptureBaseActivity {

    /**
     * Set at the start of each activityResult call; queryChargeScan reads it for the token and to
     * start the next page, so it must be assigned before that request is made.
     */
    private GlobalApplication mContext;
    @Override
    public void activityResult(String result, String type) {
        // Assigned first because both branches below use it; a type other than "0" or "1" leaves
        // the scan unhandled.
        mContext = (GlobalApplication)getApplicationContext();
        //关闭闪光灯
        if (!mFlag) {
            light();
        }
        // 0--扫描充电桩编号,1--扫描二维码缴费
        if (StringUtils.isEquals(type, "0")) {//type=0-扫描充电桩编号
            // When not logged in, no request is sent and scanning is not restarted.
            if(mContext.isLogin()){
                queryChargeScan(result);
            }else{
                T.showLong(mContext, "请先登录");
            }
        } else if (StringUtils.isEquals(type, "1")) {
            scanPay(result);
        }
    }

    private void queryChargeScan(String result) {
        try {
            // 构造json请求参数
            JSONObject json = new JSONObject();
            // The body carries the scanned text as "sn" plus the fixed top-level account, while
            // the session token travels in the SESSIONNO header rather than the body.
            json.put("sn", result);
            // 构造请求头
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("SESSIONNO", mContext.getToken());
            json.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            // 查询扫码充电
            HttpUtils.sendHttpRequest(headerMap, Constants.QUERY_SCAN_CHARGE,
                    json.toString(), new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            L.e(getClass(),"查询扫码结果失败,请重试");
                            // The request never completed, so the scanner is restarted on the main
                            // thread to let the user try again.
                            CaptureActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanAgain();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            // A non-2xx status throws here after the base callback has run, so
                            // neither JSON handling nor a rescan follows.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            // string() consumes the body, so the text is kept in a final local for
                            // the main-thread runnable.
                            final String responseData = response.body().string();
                            L.e(getClass(),"接收返回的数据：" + responseData);
                            // An empty body ends the flow with no message and no rescan.
                            if (!StringUtils.isEmpty(responseData)) {
                                CaptureActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final JSONObject jsonObject = new JSONObject(responseData);
                                            // msg is read before code is checked, so a response
                                            // without "msg" lands in the JSONException branch even
                                            // when code is "200".
                                            String msg = jsonObject.getString("msg");

                                            if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                                // "data" is itself a JSON string that is parsed
                                                // again to read "ordid"; an ordid of "A1" reaches
                                                // the page as {"orderId":"A1"}.
                                                String data = jsonObject.getString("data");
                                                final JSONObject dataJson = new JSONObject(data);
                                                // 跳转到充电详情页面(打开充电流程h5页面)
                                                String ordId = dataJson.getString("ordid");
                                                JSONObject paramJSon = new JSONObject();
                                                paramJSon.put("orderId", ordId);

                                                Intent intent = new Intent();
                                                intent.setClass(mContext, WebViewActivity.class);
                                                intent.putExtra("WEBVIEW_URL_INTENT", Constants.SCAN_CHARGE_STATE);
                                                intent.putExtra("WEBVIEW_PARAM_INTENT", paramJSon.toString());
                                                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                                                // The page is started from the application context
                                                // rather than this activity, which needs
                                                // FLAG_ACTIVITY_NEW_TASK; the scanner is not
                                                // finished on this path.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                            } else if(StringUtils.isEquals(jsonObject.getString("code"), "1438")){
                                                T.showShort(CaptureActivity.this, "您有充电中的订单，请结束充电后在试！");
                                                scanAgain();
                                            }else{
                                                T.showShort(CaptureActivity.this, msg);
                                                scanAgain();
                                            }
                                        } catch (JSONException e) {
                                            // Any missing or malformed field, including one inside
                                            // the nested data, reports a generic charging failure
                                            // and rescans.
                                            T.showShort(CaptureActivity.this, "充电失败");
                                            scanAgain();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (JSONException e) {
            // Only building the request body can throw here; errors inside the callbacks are
            // handled within them.
            e.printStackTrace();
        }
    }

    /**
     * 二维码缴费
     */
    private void scanPay(String result){
        // Text containing "toPage?" gets a fromType marker appended, so "toPage?id=5" becomes
        // "toPage?id=5&fromType=app"; other text is opened unchanged. result must be non-null.
        if(result.contains("toPage?")){
            result += "&fromType=app";
        }
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", result);
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(intent);
        // Unlike the charging path, the scanner closes as soon as the payment page is launched.
        finish();
    }
}
