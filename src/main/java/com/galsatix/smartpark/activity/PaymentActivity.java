/*
 * Runs a payment through PayHelper using the charge JSON from the intent and delivers the outcome
 * through the payResult callback. When the caller set "isFromWebview", the result is sent as a
 * broadcast. Otherwise it goes to the page callback that JsHelper holds for payments. Either way
 * the screen then closes. It is also registered on EventBus for WXPayResultEvent, which stores the
 * payment result as this activity's result, and a second onResume closes the screen.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.JsonUtils;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.helper.PayHelper;

import org.json.JSONArray;

public class PaymentActivity extends Activity implements PayResultCallBack {

    /**
     * Chooses the delivery path in payResult: broadcast when true, JS callback when false; it
     * defaults to false if the extra is missing.
     */
    private boolean isFromWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handler is live only while
        // this activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_wx);
        Intent intent = getIntent();
        String chargeJson = intent.getStringExtra("chargeJson");
        isFromWebview = intent.getBooleanExtra("isFromWebview", false);
        PayHelper payHelper = new PayHelper(this);
        payHelper.doPay(chargeJson);
    }

    /**
     * False for the onResume that follows onCreate, true afterwards, so returning from the payment
     * UI closes the screen even if payResult never fires.
     */
    private boolean isFirst = false;

    @Override
    protected void onResume() {
        super.onResume();
        L.e("TAG", "PaymentActivity:onResume");
            if (isFirst) {
                finish();
            }
        isFirst = true;
    }

    @Override
    public void payResult(String pingppResult) {
        L.i("TAG", "PaymentActivity:payResult():" + pingppResult);
        if (isFromWebview) {
            JsEvent jsEvent = new JsEvent();
            // Type 8 marks a payment event; the result string is wrapped as JSON, e.g.
            // {"type":8,...} with the payResult field set, and sent as the "PAY_RESULT" extra.
            jsEvent.setType(8);
            jsEvent.setPayResult(pingppResult);
            String result = JsonUtils.toJson(jsEvent);
            Intent intent = new Intent();
            intent.setAction("com.galsatix.jstc.alipayresult");
            intent.putExtra("PAY_RESULT", result);
            sendBroadcast(intent);
        } else {
            IWebview webview = JsHelper.getPaymentWebview();
            String callBackID = JsHelper.getPaymentCallBackID();
            if (webview != null) {
                JSONArray array = new JSONArray();
                JsEvent jsEvent = new JsEvent();
                jsEvent.setType(8);
                jsEvent.setPayResult(pingppResult);
                array.put(JsonUtils.toJson(jsEvent));
                L.e("TAG", "PaymentActivity:payResult():execCallback:" + jsEvent);
                // The status is always OK; whether the payment succeeded is carried only inside
                // the result string.
                JSUtil.execCallback(webview, callBackID, array, JSUtil.OK, false);
            }
        }
        this.finish();
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread; setResult only
     * stores the value, which the caller receives when this activity finishes.
     */
    public void onEventMainThread(WXPayResultEvent resultEvent) {
        try {
            String pingppResult = resultEvent.getWxPayResult();
            Intent intent = new Intent();
            intent.putExtra("PAY_RESULT", pingppResult);
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
