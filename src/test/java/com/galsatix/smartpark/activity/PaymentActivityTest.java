/*
 * Exercises PaymentActivity as a page reaches it: pay() sends a type-8 call through H5Page, checks
 * that the started intent carries the same charge JSON under chargeJson, and builds the activity
 * from that intent. Each test then reads the page's answer for its callback id together with the
 * activity's result and finishing state.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.helper.H5Page;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's payment (JsHelper type 8): PaymentActivity pays through PayHelper and answers the page with type 8. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static PaymentActivity pay(H5Page page, String callbackId, String channel, JSONObject credential) throws Exception {
        // The credential goes in as a JSON string inside data, not as a nested object, giving data
        // {"payChannelId":"WX","credential":"{...}"}.
        String chargeJson = new JSONObject().put("data", new JSONObject().put("payChannelId", channel)
                .put("credential", credential.toString())).toString();
        // The callback id keys the answer that answerObject reads back afterwards.
        page.call(callbackId, new JSONObject().put("type", 8).put("data", chargeJson).toString());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(chargeJson, open.getStringExtra("chargeJson"));
        return Robolectric.buildActivity(PaymentActivity.class, open).setup().get();
    }

    @Test
    public void weChatPayWithoutTheWeChatAppAnswersThePageNotPaid() throws Exception {
        H5Page page = H5Page.open();
        PaymentActivity payment = pay(page, "wx", "WX", new JSONObject().put("appId", "wx1").put("mchId", "m1")
                .put("prePayId", "p1").put("nonceStr", "n1").put("timestamp", "1700000000")
                .put("nativePackage", "Sign=WXPay").put("sign", "s1"));
        // With no WeChat app present, the page gets type 8 with payResult "-2" and the activity
        // finishes.
        JSONObject result = page.answerObject("wx", JSUtil.OK);
        assertEquals(8, result.getInt("type"));
        assertEquals("-2", result.getString("payResult"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void alipayAnswersNotPaidAndAWeChatResultBecomesTheActivityResult() throws Exception {
        H5Page page = H5Page.open();
        PaymentActivity payment = pay(page, "zfb", "ZFB", new JSONObject().put("sign", "app_id=1&biz_content={}"));

        // A WeChat result posted on the bus while the Alipay payment is up becomes RESULT_OK, with
        // the event's JSON passed unchanged under PAY_RESULT.
        WXPayResultEvent weChat = new WXPayResultEvent();
        weChat.setWxPayResult("{\"type\":8,\"payResult\":\"0\"}");
        EventBus.getDefault().post(weChat);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("{\"type\":8,\"payResult\":\"0\"}", shadowOf(payment).getResultIntent().getStringExtra("PAY_RESULT"));

        // PayTask runs on PayHelper's thread and hands its answer to the main looper.
        for (int i = 0; i < 200 && !payment.isFinishing(); i++) {
            // Up to 200 rounds of 50 ms, about 10 s, each idling the main looper so the posted
            // answer can run and finish the activity.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject result = page.answerObject("zfb", JSUtil.OK);
        assertEquals(8, result.getInt("type"));
        // The Alipay run answers the page with payResult "-1".
        assertEquals("-1", result.getString("payResult"));
        assertTrue(payment.isFinishing());
    }
}
