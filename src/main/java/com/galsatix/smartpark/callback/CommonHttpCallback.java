/*
 * An OkHttp callback that reads each response body as UTF-8 JSON, logs it, and clears the locally
 * saved user data through GlobalApplication when resType is 09 or code is 2001 or MB403. For MB403
 * it also shows a short toast on the activity's UI thread. Network failures are ignored.
 */
package com.galsatix.smartpark.callback;

import android.app.Activity;
import android.util.Log;

import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 回调-公共部分处理
 */
public class CommonHttpCallback implements Callback {
    /**
     * May be null, and is used only to post the toast onto the UI thread.
     */
    private Activity mActivity;


    public CommonHttpCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            BufferedSource source = response.body().source();
            // Requesting Long.MAX_VALUE buffers the whole body, and reading from a clone of the
            // buffer leaves the original bytes unconsumed in the source.
            source.request(Long.MAX_VALUE);
            final String jsonStr = source.buffer().clone().readString(Charset.forName("UTF-8"));
            JSONObject json = new JSONObject(jsonStr);
            String resType = "";
            String code = "";
            if (json.toString().contains("resType")) {
                // optString returns an empty string when the top-level key is absent, so an empty
                // resType matches none of the checks below.
                resType = json.optString("resType");
            }
            if (json.toString().contains("code")) {
                code = json.optString("code");
            }
            Log.d("JS_PARKING_APP", "onResponse: " + jsonStr);

            if (StringUtils.isEquals(resType, "09") || StringUtils.isEquals(code, "2001") || StringUtils.isEquals(code, "MB403")) {
                if (StringUtils.isEquals(code, "MB403") && mActivity != null) {
                    // OkHttp calls onResponse on a background thread, so the toast is posted
                    // through runOnUiThread.
                    mActivity.runOnUiThread(() -> T.showShort(GlobalApplication.instance(), "账号已冻结，请联系客服人员反馈情况"));
                }
                // 清除本地保存的客户信息
                GlobalApplication.clearPreferences();
            }

        } catch (JSONException e) {
            // A non-JSON body leaves the preferences untouched, while an IOException from reading
            // is passed on to OkHttp.
            e.printStackTrace();
        }

    }


}
