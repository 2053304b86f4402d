// Stand-in for the DCloud H5+ runtime's JSUtil: answers a JS call made through
// plus.bridge.exec by evaluating plus.bridge.callbackFromNative(id, {status, message,
// keepCallback}) in the calling webview (on the main thread).
package io.dcloud.common.util;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, JSONArray message,
                                    int status, boolean keepCallback) {
        final WebView view = webview.obtainWebview();
        final String js = "window.plus&&plus.bridge&&plus.bridge.callbackFromNative("
                + JSONObject.quote(callbackId) + ",{status:" + status
                + ",message:" + (message == null ? "null" : message.toString())
                + ",keepCallback:" + keepCallback + "});";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> view.evaluateJavascript(js, null));
        }
    }
}
