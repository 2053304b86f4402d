/*
 * Exercises the pay library's branches from the H5 page down. pay() makes the page send a type-8
 * charge, then builds the PaymentActivity the page started. openPayPage() uses a WeChat H5 charge,
 * which opens JsPayActivity. pageResult() idles the main looper and reads the type-8 answer the
 * page received. Across the tests, "0" means paid, "-1" failed, "-2" cancelled and "-3" unknown.
 */
package jst.com.paylibrary.helper;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.PaymentActivity;
import com.galsatix.smartpark.helper.H5Page;

import io.dcloud.common.util.JSUtil;

import java.util.Collections;

import jst.com.paylibrary.activity.JsPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay library's own branches: WeChat H5 pay (JsPayActivity), Alipay's answers, unusable pay data. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {

    /**
     * Only compared as the URL the pay page loads; the shadow WebView records loads without
     * fetching them.
     */
    private static final String CODE_URL = "http://127.0.0.1:1/mweb?prepay_id=wx1";

    /**
     * Opened at the start of each test; pay() and pageResult() both go through it.
     */
    private H5Page page;

    /** The page pays (JsHelper type 8): PaymentActivity hands the charge to PayHelper.doPay. */
    private PaymentActivity pay(String channel, String credential) throws Exception {
        // Shape {"data":{"payChannelId":..,"credential":..}}, where credential is itself JSON text
        // or, for the failure case, broken text.
        String chargeJson = new JSONObject().put("data", new JSONObject().put("payChannelId", channel)
                .put("credential", credential)).toString();
        // The charge goes to the page as a string under "data", next to type 8.
        page.call("pay", new JSONObject().put("type", 8).put("data", chargeJson).toString());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the activity's lifecycle, and it is during this lifecycle that the charge
        // is handed to the pay code.
        return Robolectric.buildActivity(PaymentActivity.class, open).setup().get();
    }

    /** A WeChat H5 charge: the pay page PayHelper opens for it. */
    private ActivityController<JsPayActivity> openPayPage() throws Exception {
        // nativePackage WAP with a codeUrl is what selects H5 pay over the WeChat app SDK.
        PaymentActivity payment = pay("WX", new JSONObject().put("nativePackage", "WAP").put("codeUrl", CODE_URL).toString());
        Intent open = shadowOf(payment).getNextStartedActivity();
        assertEquals(JsPayActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(JsPayActivity.class, open).setup();
    }

    private String pageResult() throws Exception {
        ShadowLooper.idleMainLooper();
        // The answer the page got for its "pay" call with OK status; type must echo 8.
        JSONObject answer = page.answerObject("pay", JSUtil.OK);
        assertEquals(8, answer.getInt("type"));
        return answer.getString("payResult");
    }

    @Test
    public void weChatH5PayLoadsThePayPageWithItsRefererAndReportsUnknownWhenWeChatReturns() throws Exception {
        page = H5Page.open();
        ActivityController<JsPayActivity> payPage = openPayPage();
        WebView web = payPage.get().findViewById(R.id.web);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(CODE_URL, shadowWeb.getLastLoadedUrl());
        // The first load already carries the Referer header the pay page requires.
        assertEquals("http://referer.example", shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));

        // The pay page moves on inside the WebView with its Referer, then hands over to WeChat.
        WebViewClient client = shadowWeb.getWebViewClient();
        // An http step is kept inside the WebView (true) and reloaded there with the same Referer.
        assertTrue(client.shouldOverrideUrlLoading(web, CODE_URL + "&step=2"));
        assertEquals(CODE_URL + "&step=2", shadowWeb.getLastLoadedUrl());
        assertEquals("http://referer.example", shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));
        // A weixin: link is not loaded; it is handed to the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        Intent weChat = shadowOf(payPage.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weChat.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", weChat.getDataString());

        // Coming back from WeChat without a result from the page reports "-3" and closes the pay
        // page.
        payPage.pause().resume();
        assertEquals("-3", pageResult());
        assertTrue(payPage.get().isFinishing());
    }

    @Test
    public void thePayPageReportsWhatItsJsSaysAndBackWithoutHistoryIsCancelled() throws Exception {
        page = H5Page.open();
        JsPayActivity payPage = openPayPage().get();
        // The page's JS bridge reports a result, which is passed through unchanged.
        payPage.payResultFromJs("0");
        assertEquals("0", pageResult());
        assertTrue(payPage.isFinishing());

        payPage = openPayPage().get();
        ShadowWebView web = shadowOf((WebView) payPage.findViewById(R.id.web));
        web.pushEntryToHistory(CODE_URL);
        web.pushEntryToHistory(CODE_URL + "&step=2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, Back goes back inside the WebView once and keeps the activity
        // open.
        payPage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(payPage.isFinishing());
        assertEquals(1, web.getGoBackInvocations());
        // With no history left, Back reports "-2" and finishes.
        payPage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("-2", pageResult());
        assertTrue(payPage.isFinishing());

        payPage = openPayPage().get();
        String lastAnswer = shadowOf(page.webView).getLastEvaluatedJavascript();
        // closeFromJs finishes without answering the page: its last evaluated script stays the
        // same.
        payPage.closeFromJs();
        assertTrue(payPage.isFinishing());
        assertEquals(lastAnswer, shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void alipayAnswersAndUnusablePayDataReachThePage() throws Exception {
        page = H5Page.open();
        // An unparseable Alipay credential fails at once with "-1" and a toast.
        PaymentActivity payment = pay("ZFB", "{sign:");
        assertEquals("-1", pageResult());
        assertEquals("调起支付失败", ShadowToast.getTextOfLatestToast());

        // What PayTask.payV2 answers, handed to PayHelper as its pay thread does.
        PayHelper helper = new PayHelper(payment);
        // Status 9000 maps to "0", 6001 to "-2" and any other, such as 4000, to "-1".
        String[][] answers = {{"9000", "0"}, {"6001", "-2"}, {"4000", "-1"}};
        for (String[] answer : answers) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = Collections.singletonMap("resultStatus", answer[0]);
            helper.handleMessage(msg);
            // The status code is the assertion message, so a failure names the case.
            assertEquals(answer[0], answer[1], pageResult());
        }

        // Cleared so the toast check below sees only the UnionPay attempt's toast.
        ShadowToast.reset();
        payment = pay("UNIONPAY", new JSONObject().put("sign", "s1").toString());
        assertEquals("-1", pageResult());
        assertEquals("调起支付失败", ShadowToast.getTextOfLatestToast());
        // After a failed start, PaymentActivity closes itself.
        assertTrue(payment.isFinishing());
    }
}
