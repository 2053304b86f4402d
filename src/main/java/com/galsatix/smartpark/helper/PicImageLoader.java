/*
 * Adapts Glide to the preview library's IZoomMediaLoader so its zoomable screens load pictures
 * through Glide. Still images and GIFs each go through a request bound to the calling fragment.
 * Each request shows a default drawable on error and reports success or failure to the library's
 * MySimpleTarget. The other two methods forward the fragment's stop and memory clearing to Glide.
 */
package com.galsatix.smartpark.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galsatix.smartpark.R;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class PicImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(@NonNull Fragment fragment, @NonNull String url, ImageView imageView, @NonNull MySimpleTarget simpleTarget) {
        // asBitmap decodes even a GIF URL as a single still frame; the listener only reports the
        // outcome.
        Glide.with(fragment)
                .load(url)
                .asBitmap()
                .error(R.drawable.ic_default_image)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // The failure callback gets no drawable; returning false lets Glide still
                        // put the error image into the view.
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false leaves Glide to set the bitmap on the view itself.
                        simpleTarget.onResourceReady();
                        return false;
                    }
                }).into(imageView);
    }

    @Override
    public void displayGifImage(@NonNull Fragment fragment, @NonNull String url, ImageView imageView, @NonNull MySimpleTarget simpleTarget) {
        // SOURCE caches the original downloaded bytes rather than transformed results, and
        // dontAnimate skips the fade-in before the GIF plays.
        Glide.with(fragment).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.ic_default_image).dontAnimate()
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        return false;
                    }
                }).into(imageView);
    }

    @Override
    public void onStop(@NonNull Fragment fragment) {
        // Pauses the requests that belong to this fragment's request manager.
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(@NonNull Context context) {
        // Clears Glide's memory cache and bitmap pool; Glide requires this to run on the main
        // thread.
        Glide.get(context).clearMemory();
    }
}
