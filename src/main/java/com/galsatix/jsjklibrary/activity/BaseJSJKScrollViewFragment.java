/*
 * Adds a scrolling content area to the inherited fragment base layout. initBaseView first lets the
 * superclass build its view, then inflates activity_base_scrollview into the inherited
 * flContentBase and keeps its inner FrameLayout and ScrollView. setCustomView is redirected into
 * that inner FrameLayout so that subclass content sits inside the scroll area.
 */
package com.galsatix.jsjklibrary.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.galsatix.jsjklibrary.R;

/**
 *
 * @Description: 带ScrollView的界面
 */

public abstract class BaseJSJKScrollViewFragment extends BaseJSJKFragment {
    protected FrameLayout flContent;

    protected ScrollView scrollView;

    @Override
    protected View initBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initBaseView(inflater, container, savedInstanceState);
        View baseScrollView = mLayoutInflater.inflate(R.layout.activity_base_scrollview, null);
        flContentBase.addView(baseScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent = (FrameLayout) baseScrollView.findViewById(R.id.fl_content);
        scrollView = (ScrollView) baseScrollView.findViewById(R.id.scrollView);

        return view;
    }
    @Override
    protected void setCustomView(int layoutId){
        mContentView = mLayoutInflater.inflate(layoutId, null);
        flContent.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
    /**
     * scrollView is set only in initBaseView, so calling this method earlier throws
     * NullPointerException.
     */
    protected void setBackgroundColor(int color){
        scrollView.setBackgroundColor(color);
    }

}
