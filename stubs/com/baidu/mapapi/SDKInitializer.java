/*
 * Stand-in for Baidu Map SDK's SDKInitializer: keeps the application context that the other
 * stand-ins (BitmapDescriptorFactory.fromResource) read resources from.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it was called (stand-in plumbing). */
    public static Context getContext() {
        return sContext;
    }
}
