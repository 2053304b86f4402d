/*
 * Stand-in for AMap map SDK's BitmapDescriptor: holds the image a marker is drawn with.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image, or null once recycled. */
    public Bitmap getBitmap() {
        return bitmap.isRecycled() ? null : bitmap;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
