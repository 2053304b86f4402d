/*
 * Inflates its own layout into itself and loads the ad picture through a request helper that is
 * created on first use and then kept. Image taps are forwarded to a listener the host sets.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.BannerAdInfo;

/**
 * 首页弹框广告：半透明遮罩上显示广告图和关闭按钮。
 * 点图片或关闭都会隐藏本控件，点图片再回调OnLoadWebviewUrlListener打开广告页。
 * 控件默认在布局里隐藏，宿主有广告时设为VISIBLE。
 */
public class HomeAdShowView extends FrameLayout implements View.OnClickListener {

    private ImageView mIvAd;
    private OnLoadWebviewUrlListener onLoadWebviewUrlListener;
    /**
     * Created by the first setDialogAdView call and reused by later calls.
     */
    private HttpPostRequestCommon mImageRequest;

    public HomeAdShowView(Context context) {
        this(context, null);
    }

    public HomeAdShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_home_ad_show, this);
        mIvAd = (ImageView) findViewById(R.id.iv_home_ad);
        // The image and the close text share this view's onClick, which tells them apart by id.
        mIvAd.setOnClickListener(this);
        findViewById(R.id.tv_home_ad_close).setOnClickListener(this);
        // 遮罩吃掉点击，不让下面的页面响应
        setClickable(true);
    }

    /**
     * 显示广告图
     */
    public void setDialogAdView(BannerAdInfo adInfo) {
        if (mImageRequest == null) {
            mImageRequest = new HttpPostRequestCommon(getContext());
        }
        // adInfo must be non-null. The default image drawable is passed for both drawable
        // arguments.
        mImageRequest.loadImageForSingle(mIvAd, adInfo.getBannerImageUrl(), R.drawable.ic_default_image, R.drawable.ic_default_image);
    }

    public void setOnLoadWebviewUrlListener(OnLoadWebviewUrlListener onLoadWebviewUrlListener) {
        this.onLoadWebviewUrlListener = onLoadWebviewUrlListener;
    }

    @Override
    public void onClick(View v) {
        // Hiding comes first, so the view is gone even when no listener is set.
        setVisibility(View.GONE);
        // The close button only hides the view. The listener receives no ad data, so the host must
        // remember which ad it showed.
        if (v.getId() == R.id.iv_home_ad && onLoadWebviewUrlListener != null) {
            onLoadWebviewUrlListener.onLoadWebviewUrl();
        }
    }

    /**
     * 广告图点击回调
     */
    public interface OnLoadWebviewUrlListener {
        void onLoadWebviewUrl();
    }
}
