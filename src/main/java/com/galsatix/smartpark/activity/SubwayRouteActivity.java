/*
 * Shows a subway route map screen under the shared title bar. initView inflates the layout and
 * wires the clicks. initData then sets the title, makes the status bar transparent with dark
 * icons, and lays the content out around the status bar.
 */
package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

public class SubwayRouteActivity extends BaseJSGoodActivity {

    private TextView mTvTitle;
    private ImageView mIvSubWayRoute;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_subway_route);
        setCustomTitleBar(R.layout.view_common_titlebar);

        // Looked up here and written in initData, so initView has to run first.
        mTvTitle = ((TextView) this.findViewById(R.id.tv_titlebar_title));

        findViewById(R.id.iv_subway).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTvTitle.setText("地铁线路图");

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);

        // 填充系统栏
        ViewGroup contentFrameLayout = (ViewGroup) this.findViewById(android.R.id.content);
        // The first child of the content frame is the inflated root; fitting system windows pads
        // it so it stays clear of the transparent status bar.
        View parentView = contentFrameLayout.getChildAt(0);
        ViewCompat.setFitsSystemWindows(parentView, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            // Clicks on the route image arrive here but do nothing.
            case R.id.iv_subway:

                break;
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
