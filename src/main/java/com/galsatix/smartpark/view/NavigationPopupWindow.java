/*
 * Builds a full-screen popup from the sheet_navigation layout, with three navigation-option text
 * views and a close image, and shows it straight from the constructor. The popup sits at the
 * bottom center, raised by NavigationBarUtils.getBottomStatusHeight. Clicks on the three options,
 * the close image and the root all reach the one onClick. It passes the clicked view to an
 * optional OnItemClickListener and then dismisses the popup. Callers tell the options apart by the
 * view's id. The listener is read at click time, so one set after construction still gets the
 * clicks.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.util.NavigationBarUtils;

public class NavigationPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private View rootView;

    //打开百度导航
    private TextView mTvOpenBaiduNavigation;
    //打开高德导航
    private TextView mTvOpenGaodeNavigation;
    //打开腾讯导航
    private TextView mTvOpenTencentNavigation;
    //关闭导航弹窗
    private ImageView mImgCancel;

    public NavigationPopupWindow(Context context) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflating with a null parent ignores the layout root's own layout params, so the size
        // comes only from setWidth and setHeight.
        rootView = mLayoutInflater.inflate(R.layout.sheet_navigation, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //百度导航
        mTvOpenBaiduNavigation = (TextView) rootView.findViewById(R.id.tv_open_baidu_navigation);
        mTvOpenBaiduNavigation.setOnClickListener(this);
        //高德导航
        mTvOpenGaodeNavigation = (TextView) rootView.findViewById(R.id.tv_open_gaode_navigation);
        mTvOpenGaodeNavigation.setOnClickListener(this);
        //腾讯导航
        mTvOpenTencentNavigation = (TextView) rootView.findViewById(R.id.tv_open_tencent_navigation);
        mTvOpenTencentNavigation.setOnClickListener(this);
        //取消按钮
        mImgCancel = (ImageView) rootView.findViewById(R.id.img_navi_close);
        mImgCancel.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());
        // This call replaces the empty BitmapDrawable set just before, so the grey color is the
        // background in effect.
        setBackgroundDrawable(mContext.getResources().getDrawable(R.color.greyBg));
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(false);

        // With the root registered too, a tap on the grey area outside the options also reaches
        // onClick, passes the root view to the listener and closes the popup.
        rootView.setOnClickListener(this);
        //底部居中显示，避开底部导航栏
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, NavigationBarUtils.getBottomStatusHeight(context));
    }

    //点击事件监听接口
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

    //点击事件的方法
    public void setOnItemClickListener(OnItemClickListener l) {
        this.mListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.setOnItemClick(v);
        }
        // The popup closes after the listener returns, whichever view was clicked, so the listener
        // runs while it is still showing.
        dismiss();
    }
}
