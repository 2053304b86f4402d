package jst.com.paylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jst.com.paylibrary.R;
import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.utils.L;

/**
 * 说明：JS支付界面
 */
public class JsPayActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the "url" extra and loaded once in initWebviewData.
     */
    private String mUrl;
    /**
     * When the "referer" extra is absent this stays null and no Referer header is sent.
     */
    private String mReferer;
    private boolean isHasTitle;//是否有标题

    private RelativeLayout mRlayoutTitle;
    private TextView mTvTitle;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Static, so it is shared by every instance; set when a WeChat link is handed off and cleared
     * in onResume once the result is reported.
     */
    private static boolean isWxWapPay;//是否调起微信了
    /**
     * Sent with the first load and again with every link routed through MyWebViewClient, so the
     * Referer is kept on later navigations.
     */
    private HashMap<String, String> mExtraHeadersMap;
    /**
     * Every exit path that reports a result checks this for null first; without it the result is
     * only logged or dropped.
     */
    private static PayResultCallBack mPayResultCallBack;

    /**
     * Has to be called before the page reports a result, since the field is read only at reporting
     * time.
     */
    public static void setmPayResultCallBack(PayResultCallBack payResultCallBack) {
        mPayResultCallBack = payResultCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_pay);

        // Order matters: initData sets the visibility of the title bar found in initView, and
        // initWebviewData loads mUrl and the headers that initData fills.
        initView();
        initData();
        initWebviewData();
    }

    private void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mReferer = intent.getStringExtra("referer");
        isHasTitle = intent.getBooleanExtra("isHasTitle", false);

        if (isHasTitle) {
            mRlayoutTitle.setVisibility(View.VISIBLE);
        } else {
            mRlayoutTitle.setVisibility(View.GONE);
        }

        mExtraHeadersMap = new HashMap<>();
        if (mReferer != null) {//携带Referer请求头
            mExtraHeadersMap.put("Referer", mReferer);
        }
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.web);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


        mRlayoutTitle = (RelativeLayout) findViewById(R.id.rlayout_pay_title);
        mTvTitle = (TextView) findViewById(R.id.tv_pay_sdk_title);
        findViewById(R.id.iv_pay_sdk_back).setOnClickListener(this);
    }

    private void initWebviewData() {
        // Page script reaches closeFromJs and payResultFromJs through this name, for example
        // window.jspay.payResultFromJs(...).
        mWebView.addJavascriptInterface(this, "jspay");

        WebSettings webSetting = mWebView.getSettings();
        // The marker is appended straight onto the default agent string, so the server can tell
        // the page runs inside this SDK.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "JST-SDK-PAY");//表示是调用支付SDK
        webSetting.setJavaScriptEnabled(true);//支持js
        webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
        webSetting.setDomStorageEnabled(true);//设置是否开启DOM存储API权限，默认false，未开启，设置为true，WebView能够使用DOM storage API
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // The headers apply only to this first request, and later links get them from
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(mUrl, mExtraHeadersMap);// 加载需要显示的网页
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pay_sdk_back) {
            doBack();
        }
    }

    /**
     * JS通知关闭当前界面
     */
    @JavascriptInterface
    public void closeFromJs() {
        // Closes the page without reporting any result to the callback.
        finish();
    }

    /**
     * 支付结果回调给客户端
     */
    @JavascriptInterface
    public void payResultFromJs(String payResult) {
        // The page's string is passed through unchanged, so the page decides the result code.
        L.d(getClass(), "payResultFromJs.payresult =" + payResult);

        if (mPayResultCallBack != null) {
            mPayResultCallBack.payResult(payResult);
        } else {
            L.d(getClass(), "payResultFromJs.未设置回调PayResultCallBack");
        }

        // Finishes whether or not a callback was set.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        }
        // Returns false for every key, back included, so default key handling still runs after
        // doBack.
        return false;
    }

    /**
     * Returns true when it stepped back in page history and false when it closed the screen; the
     * shown callers ignore the value.
     */
    private boolean doBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            if (mPayResultCallBack != null) {
                // Same cancel code that PayHelper uses for an Alipay "6001" status.
                mPayResultCallBack.payResult("-2");//-2 表示取消支付
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The flag is set only after a WeChat link was handed off, so resuming means the user came
        // back from that app; the outcome is unknown here, hence "-3".
        if (isWxWapPay) {
            L.d(getClass(),"onResume,微信H5支付返回，通知支付结果-3未知");

            if (mPayResultCallBack != null) {
                mPayResultCallBack.payResult("-3");//-3未知
            } else {
                L.d(getClass(),"onResume.未设置回调PayResultCallBack");
            }

            // Cleared before finishing so a later instance does not report again.
            isWxWapPay = false;
            finish();
        }

        // Called in both branches, after finish() in the flagged one.
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebView cannot load this scheme, so the URL goes to whatever app handles it through
            // ACTION_VIEW.
            if (url.startsWith("weixin://wap/pay")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                isWxWapPay = true;
                return true;
            }

            // Every other URL is reloaded by hand so the extra headers go with it, and returning
            // true stops WebView's own load.
            view.loadUrl(url, mExtraHeadersMap);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isHasTitle) {
                // onReceivedTitle also sets this text, without the isHasTitle check.
                mTvTitle.setText(view.getTitle());
            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For example, 40 shows the bar at 40, and 100 hides it.
            if (newProgress == 100) {// 加载完毕后隐藏进度条
                mProgressBar.setVisibility(View.GONE);
            } else {// 加载进度页面
                mProgressBar.setVisibility(View.VISIBLE);// 设置进度条可见
                mProgressBar.setProgress(newProgress);// 设置进度条当前的进度
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTvTitle.setText(title);
        }
    }
}
