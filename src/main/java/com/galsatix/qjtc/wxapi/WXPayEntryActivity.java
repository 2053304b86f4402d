/*
 * Receives the WeChat Pay result and hands it to whichever side is waiting: the registered payment
 * webview through a JavaScript callback, or otherwise an EventBus subscriber. The WeChat SDK
 * starts this activity, and onCreate and onNewIntent pass each launching intent to the SDK, which
 * calls back onResp. onResp maps the SDK error code to a string result and wraps it in a type-8
 * JsEvent serialized to JSON. It then delivers that JSON and finishes the activity.
 */
package com.galsatix.qjtc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.JsonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import jst.com.paylibrary.common.Constants;

import org.json.JSONArray;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Created and registered in onCreate, and onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);

        // Creation and registration use the same app id and must happen before handleIntent below,
        // which dispatches the launching intent to onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the latest intent when this activity is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /*
     *支付结果回调
     */
    @Override
    public void onResp(BaseResp resp) {
        try {
            L.i("TAG", "WXPayEntryActivity:onResp():resp.getType()" + resp.getType());
            int code = resp.errCode;
            // Only payment responses are delivered; any other response type goes straight to
            // finish().
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                L.e("TAG", "WXPayEntryActivity:onResp():code" + code);
                IWebview webView = JsHelper.getPaymentWebview();
                if (webView != null) {
                    // With a payment webview registered, the JSON string becomes the single
                    // element of an array passed as an OK callback under the stored payment
                    // callback id.
                    JSONArray array = new JSONArray();
                    JsEvent event = new JsEvent();
                    String message;
                    event.setType(8);
                    // ERR_OK gives "0", ERR_COMM gives "-1", and ERR_USER_CANCEL or any other code
                    // gives "-2", so an unlisted code such as ERR_AUTH_DENIED is reported the same
                    // as a cancel.
                    switch (code) {
                        case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消支付
                            message = "-2";
                            event.setPayResult(message);
                            break;
                        case BaseResp.ErrCode.ERR_COMM:// 支付失败
                            message = "-1";
                            event.setPayResult(message);
                            break;
                        case BaseResp.ErrCode.ERR_OK:// 支付成功
                            message = "0";
                            event.setPayResult(message);
                            break;
                        default:
                            message = "-2";
                            event.setPayResult(message);
                            break;
                    }
                    String js = JsonUtils.toJson(event);
                    String callBackId = JsHelper.getPaymentCallBackID();
                    array.put(js);
                    L.e("TAG", "PaymentActivity:payResult():execCallback:" + event);
                    JSUtil.execCallback(webView, callBackId, array, JSUtil.OK, false);

                } else {


                    // Without a webview the same code mapping is applied, and the JSON is posted
                    // as a WXPayResultEvent for any EventBus subscriber of that type.
                    String message;
                    switch (code) {
                        case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消支付
                            message = "-2";
                            break;
                        case BaseResp.ErrCode.ERR_COMM:// 支付失败
                            message = "-1";
                            break;
                        case BaseResp.ErrCode.ERR_OK:// 支付成功
                            message = "0";
                            break;
                        default:
                            message = "-2";
                            break;
                    }
                    JsEvent event = new JsEvent();
                    event.setType(8);
                    event.setPayResult(message);
                    String result = JsonUtils.toJson(event);
                    WXPayResultEvent wxPayResultEvent = new WXPayResultEvent();
                    wxPayResultEvent.setWxPayResult(result);
                    EventBus.getDefault().post(wxPayResultEvent);
                }
            }
            // Runs for every response type, but an exception thrown above skips it and leaves the
            // activity open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
