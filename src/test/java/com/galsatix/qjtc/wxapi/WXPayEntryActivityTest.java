/*
 * Drives WXPayEntryActivity the way the WeChat SDK channel would: it builds a PayResp bundle, lets
 * MMessageActV2 produce the launch intent, and starts the activity from that intent. The test then
 * checks where each answer lands. When no page is paying, the answer comes out as a
 * WXPayResultEvent, which the test catches through its own EventBus handler. Once an H5Page has
 * started a type-8 pay, each answer becomes that page's callback instead. The test registers
 * before the first answer and unregisters at the end, so the event list only counts posts made
 * during this test.
 */
package com.galsatix.qjtc.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.smartpark.activity.PaymentActivity;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.helper.H5Page;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's pay answer entering through WXPayEntryActivity: to the paying page, or as WXPayResultEvent. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Holds the JSON text of each posted result, in arrival order. EventBus adds to it through
     * onEventMainThread only while the test object is registered.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEventMainThread name and its WXPayResultEvent
     * parameter. Registering the test object is what turns it on.
     */
    public void onEventMainThread(WXPayResultEvent event) {
        events.add(event.getWxPayResult());
    }

    /** WeChat answers a pay request (BaseResp type 5) to the app's WXPayEntryActivity as its SDK channel sends it. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx201410272009395522657a690389285100";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Constants.WX_APP_ID;
        args.bundle = bundle;
        args.launchMode = 0;
        // The assertion makes sure the SDK accepted the args. The intent it started is then popped
        // from the shadow application's queue.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume in one go, so the activity has handled the response
        // by the time this returns.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void aPayAnswerGoesToThePayingPageOrIsPostedWhenNoPageIsPaying() throws Exception {
        EventBus.getDefault().register(this);
        WXPayEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // With no paying page, ERR_OK comes out as exactly one event whose JSON has type 8 and
        // payResult "0".
        assertEquals(1, events.size());
        assertEquals(8, new JSONObject(events.get(0)).getInt("type"));
        assertEquals("0", new JSONObject(events.get(0)).getString("payResult"));
        assertTrue(entry.isFinishing());

        // A page pays by WeChat (JsHelper type 8); WeChat's answer is that page's callback.
        H5Page page = H5Page.open();
        // The credential is put into data as a JSON string, not as a nested object, so the pay
        // call receives it already serialized.
        String chargeJson = new JSONObject().put("data", new JSONObject().put("payChannelId", "WX")
                .put("credential", new JSONObject().put("appId", Constants.WX_APP_ID).put("mchId", "m1").put("prePayId", "p1")
                        .put("nonceStr", "n1").put("timestamp", "1700000000").put("nativePackage", "Sign=WXPay")
                        .put("sign", "s1").toString())).toString();
        page.call("wx", new JSONObject().put("type", 8).put("data", chargeJson).toString());
        // Only the start of PaymentActivity is checked here; the payment screen itself is never
        // built.
        assertEquals(PaymentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
        // Each row pairs a WeChat error code with the payResult the page should get. For example,
        // ERR_USER_CANCEL and ERR_SENT_FAILED both map to -2.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, 0}, {BaseResp.ErrCode.ERR_COMM, -1},
                {BaseResp.ErrCode.ERR_USER_CANCEL, -2}, {BaseResp.ErrCode.ERR_SENT_FAILED, -2}};
        for (int[] answer : answers) {
            entry = weChatAnswers(answer[0]);
            // Every answer reaches the page as a JSUtil.OK callback, failed ones included, with
            // the outcome carried in payResult.
            JSONObject result = page.answerObject("wx", JSUtil.OK);
            assertEquals(8, result.getInt("type"));
            assertEquals(String.valueOf(answer[1]), result.getString("payResult"));
            assertTrue(entry.isFinishing());
        }
        // The count is still one, so none of the four answers went to EventBus while the page was
        // paying.
        assertEquals(1, events.size());
        EventBus.getDefault().unregister(this);
    }
}
