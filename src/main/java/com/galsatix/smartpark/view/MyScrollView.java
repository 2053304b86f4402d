/*
 * ScrollView that reports its vertical scroll position to one optional listener on every scroll
 * change, dropping the horizontal values.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能回调纵向滚动距离的ScrollView
 */
public class MyScrollView extends ScrollView {

    /**
     * Only one listener is kept; setting another replaces it, and null turns the callbacks off.
     */
    private OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new scrollY, already applied to the view when this runs; with no listener
            // set, the change goes unreported.
            onScrollListener.onScroll(t);
        }
    }

    /**
     * 滚动回调，scrollY为当前纵向滚动距离
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
