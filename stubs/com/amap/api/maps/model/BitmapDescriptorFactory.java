/*
 * Stand-in for AMap map SDK's BitmapDescriptorFactory: wraps a copy of the caller's bitmap, so
 * the caller may reuse or drop its own (null gives null, as in the SDK).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false));
    }
}
