/*
 * Starts an SDK_WebApp fragment over the given activity, handing it the caller's extra data as the
 * string argument jstExtraData.
 */
package com.galsatix.smartpark.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsatix.smartpark.activity.SDK_WebApp;

public class PaySDK {

    /**
     * Adds the fragment over android.R.id.content, so it covers the activity's whole content view.
     * Each call adds another fragment. commit is asynchronous and throws IllegalStateException
     * once the activity has saved its state.
     */
    public static void pay(String extraData, FragmentActivity activity) throws Exception {
        SDK_WebApp fragment = new SDK_WebApp();
        Bundle bundle = new Bundle();
        bundle.putString("jstExtraData", extraData);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
