// Part of the stand-in for the DCloud H5+ runtime: one H5+ webview (IWebview), a real
// android.webkit.WebView in a FrameLayout frame. It reports page start (0) and finish (1) to the
// state listener, injects a small window.plus (plus.bridge, plus.runtime.appid/arguments) on
// every loaded page and fires "plusready", and exposes the JS interface "_dcloudBridge":
// plus.bridge.exec(feature, method, args) -> feature.method(IWebview, JSONArray args) on the
// main thread; answers come back through JSUtil.execCallback -> plus.bridge.callbackFromNative.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.adapter.util.MessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Webview implements IWebview, IFrameView {
    static final String BRIDGE_NAME = "_dcloudBridge";

    final WebApp app;
    final FrameLayout frame;
    final WebView webView;
    private final IWebviewStateListener listener;

    Webview(Activity activity, WebApp app, IWebviewStateListener listener) {
        this.app = app;
        this.listener = listener;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Webview.this.listener.onCallBack(0, Webview.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(plusScript(), null);
                Webview.this.listener.onCallBack(1, Webview.this);
                Webview.this.app.pageFinished();
            }
        });
        frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        app.webviews.add(this);
    }

    void load(String url) {
        webView.loadUrl(url);
    }

    @Override
    public IApp obtainApp() {
        return app;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return frame;
    }

    @Override
    public WebView obtainWebview() {
        return webView;
    }

    @Override
    public void onRootViewGlobalLayout(View rootView) {
        // Fit the frame to the part of the root view that is visible on screen (the soft
        // keyboard shrinks the window's visible frame).
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        int height = Math.min(rootView.getHeight(), visible.bottom - location[1]);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        if (height <= 0 || params == null) {
            return;
        }
        int wanted = height < rootView.getHeight() ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        if (params.height != wanted) {
            params.height = wanted;
            frame.setLayoutParams(params);
        }
    }

    boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    void fire(String event) {
        webView.evaluateJavascript("window.plus&&document.dispatchEvent(new Event('" + event + "'));", null);
    }

    void destroy() {
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame.removeView(webView);
        webView.destroy();
    }

    /**
     * The runtime's window.plus also carries the H5+ modules, such as plus.webview and
     * plus.nativeUI. This script sets up only plus.bridge and the appid and arguments of
     * plus.runtime, so pages that call other plus modules find them undefined.
     */
    private String plusScript() {
        return "(function(){"
                + "if(window.plus&&window.plus.bridge){return;}"
                + "var cbs={},seq=0,B=window." + BRIDGE_NAME + ";"
                + "window.plus=window.plus||{};"
                + "plus.bridge={NO_RESULT:0,OK:1,ERROR:9,"
                + "callbackId:function(ok,fail){var id='plus'+(seq++);cbs[id]={ok:ok,fail:fail};return id;},"
                + "exec:function(service,action,args){B.exec(service,action,JSON.stringify(args||[]));},"
                + "callbackFromNative:function(id,r){var c=cbs[id];if(!c){return;}"
                + "if(!r.keepCallback){delete cbs[id];}"
                + "var f=r.status==1?c.ok:c.fail;if(f){f(r.message);}}};"
                + "plus.runtime={appid:" + JSONObject.quote(app.appid)
                + ",arguments:" + JSONObject.quote(app.args == null ? "" : app.args) + "};"
                + "document.dispatchEvent(new Event('plusready'));"
                + "})();";
    }

    // Runs feature.action(this, args) for a JS call; the call arrives on the WebView's bridge
    // thread and is handed to the main thread.
    void invoke(String service, String action, String argsJson) {
        StandardFeature feature = SDK.feature(service);
        if (feature == null) {
            return;
        }
        Method method;
        try {
            method = feature.getClass().getMethod(action, IWebview.class, JSONArray.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        try {
            // The runtime's bridge also has execSync, which hands a feature method's return value
            // back to JS. This stub offers only the asynchronous exec, and whatever the feature
            // method returns is dropped here.
            method.invoke(feature, this, new JSONArray(argsJson));
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    final class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String args) {
            MessageHandler.sendMessage(msg -> invoke(service, action, args), null);
        }
    }
}
