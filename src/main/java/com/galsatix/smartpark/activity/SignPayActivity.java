/*
 * Web page for signing a payment agreement. It loads the URL from the intent's "url" extra in a
 * WebView with JavaScript and DOM storage enabled, and copies page titles into the title bar. Back
 * steps through page history before closing, and a SignPayCloseEvent with a true flag closes the
 * page.
 */
package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.event.SignPayCloseEvent;

import de.greenrobot.event.EventBus;

/**
 * 签约支付页面：加载 H5 传入的签约地址（extra "url"，JsHelper type 13），收到 SignPayCloseEvent 后关闭。
 */
public class SignPayActivity extends BaseJSGoodActivity {

    private WebView mWebView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_sign_pay);
        setCustomTitle(R.string.sign_pay_title);
        mWebView = (WebView) findViewById(R.id.wv_sign_pay);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is turned on alongside JavaScript so pages that use localStorage can run.
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title leaves the title set in initView.
                if (title != null) {
                    setCustomTitle(title);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 返回：先退回页面历史，没有历史时关闭
     */
    @Override
    protected void doBack() {
        // Each back press undoes one page. Only after the first loaded page does back close the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same history-aware path as doBack.
        doBack();
    }

    public void onEventMainThread(SignPayCloseEvent event) {
        // A false flag leaves the page open.
        if (event.getSignPayClose()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The WebView is destroyed last, after unregistering, so no later event handling can reach
        // it.
        mWebView.destroy();
    }
}
