/*
 * Stand-in for previewlibrary's MySimpleTarget: told by an IZoomMediaLoader whether a preview
 * image loaded.
 */
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {

    void onResourceReady();

    void onLoadFailed(Drawable errorDrawable);
}
