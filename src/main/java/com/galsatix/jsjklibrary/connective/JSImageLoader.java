/*
 * ImageLoader subclass that adds only a factory for listeners which pass a loaded bitmap to a
 * callback instead of drawing it.
 */
package com.galsatix.jsjklibrary.connective;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galsatix.jsjklibrary.common.CallbackBundle;

public class JSImageLoader extends ImageLoader {

    /**
     * Constructs a new ImageLoader.
     *  @param queue      The RequestQueue to use for NetworkImageRequests.
     * @param imageCache The cache to use as an L1 cache.
     */
    public JSImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
    /**
     * On failure the error image is set unless errorImageResId is 0. A null bitmap, as in the
     * first immediate call from ImageLoader, shows the default, and a real bitmap goes to
     * callbackBundle, which must then be non-null.
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId,
			final CallbackBundle callbackBundle) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					callbackBundle.callback(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}
}
