/*
 * Opens WebViewActivity on the bundled agreement page as an internal H5 view and exposes its
 * WebView to tests. exec reaches the object registered as the _dcloudBridge JavaScript interface.
 * It calls that object's exec method by reflection with the plugintest service and then idles the
 * main looper. answer reads the reply back from the last script the WebView evaluated.
 */
package com.galsatix.smartpark.helper;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bundled H5 page in WebViewActivity, and the calls its JS makes through the DCloud bridge. */
public final class H5Page {
    public final WebViewActivity activity;
    public final WebView webView;

    private H5Page(WebViewActivity activity) {
        this.activity = activity;
        // The WebView is found by walking the children of the fl_webview container.
        this.webView = findWebView(activity.findViewById(R.id.fl_webview));
    }

    public static H5Page open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE)
                .putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        return new H5Page(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
    }

    /**
     * Depth-first search that returns the first WebView found in the tree, or null if there is
     * none.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** plus.bridge.exec("plugintest", "PluginTestFunction", [callbackId, json]) as the page's JS makes it. */
    public void call(String callbackId, String json) throws Exception {
        // The args array holds the callback id first, then the request as JSON text in a string,
        // not as a nested object.
        exec(new JSONArray().put(callbackId).put(json).toString());
    }

    public void exec(String argsJson) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("_dcloudBridge");
        // Looked up by reflection because the bridge's class is known only at run time;
        // setAccessible allows the call even if that class is not public.
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "plugintest", "PluginTestFunction", argsJson);
        // Idles so anything the bridge posted to the main thread, including the reply script, runs
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last answer the page got for callbackId, checking its status. */
    public JSONArray answer(String callbackId, int status) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The last evaluated script must be a callbackFromNative call for this quoted id with the
        // expected status; the script is the assert's message on failure.
        assertTrue(js, js != null && js.contains("callbackFromNative(" + JSONObject.quote(callbackId) + ",{status:" + status + ","));
        // Takes the text between ",message:" (9 characters, skipped) and ",keepCallback:" and
        // parses it as a JSON array; for example, ...,message:["t-2"],keepCallback:... gives
        // ["t-2"].
        return new JSONArray(js.substring(js.indexOf(",message:") + 9, js.lastIndexOf(",keepCallback:")));
    }

    /** The first JSON object of the last answer for callbackId (the app answers with JSON text). */
    public JSONObject answerObject(String callbackId, int status) throws Exception {
        return new JSONObject(answer(callbackId, status).getString(0));
    }
}
