/*
 * Parses a payment JSON and starts one of three flows: WeChat H5 through JsPayActivity, the WeChat
 * app through a PayReq, or Alipay through PayTask on a new thread. Results go to the host Activity
 * only if it implements PayResultCallBack, as "0" success, "-1" failure, or "-2" cancel or
 * unsupported WeChat. The Alipay result map is posted back through a Handler made in the
 * constructor, so handleMessage runs on the constructing thread, which needs a Looper. For the
 * WeChat app flow this class reports only launch failures.
 */
package jst.com.paylibrary.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import jst.com.paylibrary.activity.JsPayActivity;
import jst.com.paylibrary.bean.PayResult;
import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.common.Constants;
import jst.com.paylibrary.utils.L;
import jst.com.paylibrary.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：处理支付操作
 */
@TargetApi(3)
public class PayHelper implements Handler.Callback {
    private Activity mActivity;
    private IWXAPI api;

    /**
     * Tags Alipay result messages; handleMessage ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Handler mHandler;

    public PayHelper(Activity activity) {
        this.mActivity = activity;
        // Created with a null app id; the id is registered later in doWXPay.
        api = WXAPIFactory.createWXAPI(mActivity, null);
        mHandler = new Handler(this);
    }

    /**
     * 调起支付(支付宝、微信相同的接口)
     */
    public void doPay(String dataJson) {
        try {
            //解析json()
            JSONObject payJsonObj = new JSONObject(dataJson);
            // Expected shape: {"data":{"payChannelId":..,"credential":".."}}, where credential is
            // a string holding JSON that is parsed a second time.
            JSONObject dataObj = payJsonObj.getJSONObject("data");
            String payChannelId = dataObj.getString("payChannelId");
            JSONObject credentialObj = new JSONObject(dataObj.getString("credential"));

            // equals is case-sensitive, so only "WX" and "ZFB" match.
            if (payChannelId.equals(Constants.PAYMENT_WX)) {//微信支付
                //通过*nativePackage*来判断是否是微信H5支付
                if ("WAP".equals(credentialObj.getString("nativePackage"))) {
                    //微信H5支付
                    doWxH5Pay(credentialObj);
                } else {
                    //微信APP支付
                    doWXPay(credentialObj);
                }
            } else if (payChannelId.equals(Constants.PAYMENT_ZFB)) {//支付宝
                // The credential's "sign" string is passed to Alipay as the whole order info.
                doZFBPay(credentialObj.getString("sign"));
            } else {//未知渠道：按调起失败处理
                // Thrown so an unknown channel takes the same "-1" path as bad JSON.
                throw new JSONException("unknown payChannelId: " + payChannelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(mActivity, "调起支付失败");
            // Any exception, such as a missing key, reports "-1" only when the host implements the
            // callback.
            if (mActivity instanceof PayResultCallBack) {
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }

    /**
     * 微信H5支付
     */
    private void doWxH5Pay(JSONObject credentialObj) {
        try {
            // A missing codeUrl raises JSONException and reports "-1".
            String codeUrl = credentialObj.getString("codeUrl");
            //打开WebView页面，进行H5支付
            Intent intent = new Intent(mActivity, JsPayActivity.class);
            intent.putExtra("url", codeUrl);
            intent.putExtra("referer", "http://referer.example");//H5支付携带的Referer
            if (mActivity instanceof PayResultCallBack) {
                // Registered before launch so the page's result reaches the host; otherwise any
                // callback stored earlier stays in place.
                JsPayActivity.setmPayResultCallBack((PayResultCallBack) mActivity);
            }
            mActivity.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
            T.showShort(mActivity, "调起微信支付失败");
            if (mActivity instanceof PayResultCallBack) {
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }

    /**
     * 微信APP支付
     */
    public void doWXPay(JSONObject dataObj) {
        try {
            PayReq req = new PayReq();
            // Credential keys map onto PayReq fields, for example mchId to partnerId, prePayId to
            // prepayId and nativePackage to packageValue.
            req.appId = dataObj.getString("appId");
            req.partnerId = dataObj.getString("mchId");
            req.prepayId = dataObj.getString("prePayId");
            req.nonceStr = dataObj.getString("nonceStr");
            req.timeStamp = dataObj.getString("timestamp");
            req.packageValue = dataObj.getString("nativePackage");
            req.sign = dataObj.getString("sign");
            req.extData = "app data"; // optional
            // Compares the installed WeChat's supported API level with the SDK's minimum for
            // payment.
            boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            if (isPaySupported) {
                Intent intent = new Intent();
                // Announces, by a broadcast with this action, that a WeChat app payment is about
                // to start.
                intent.setAction("action.jst.com.paylibrary.loading.wx.pay");
                mActivity.sendBroadcast(intent);//发送广播
                api.registerApp(Constants.WX_APP_ID);
                api.sendReq(req);
            } else {
                T.showShort(mActivity, "微信版本不支持");
                if (mActivity instanceof PayResultCallBack) {
                    ((PayResultCallBack) mActivity).payResult("-2");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(mActivity, "调起微信支付失败");
            if (mActivity instanceof PayResultCallBack) {
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }

    /**
     * 调起支付宝支付
     */
    public void doZFBPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until Alipay finishes, which is why it runs on payThread and not on
                // the caller's thread.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                // Hands the map to the Handler so the callback runs on the thread that built this
                // helper.
                mHandler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        L.d(getClass(), "支付宝支付回调结果:msg.what=" + msg.what);

        if (msg.what == SDK_PAY_FLAG) {
            // msg.obj is the result map from payV2.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResultStatus();
            L.d(getClass(), "支付宝支付回调结果:payResult.getResultStatus()=" + resultInfo);
            String payResultStr = "-1";
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                payResultStr = "0";
            } else if (TextUtils.equals(resultInfo, "6001")) {
                payResultStr = "-2";
            } else {
                payResultStr = "-1";
            }

            if (mActivity instanceof PayResultCallBack) {
                ((PayResultCallBack) mActivity).payResult(payResultStr);
            }
        }
        return false;
    }
}
