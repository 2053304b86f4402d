/*
 * Shows banner ads in a ViewPager with one dot per ad, advancing every CYCLE_DELAY ms on the
 * main-thread Handler. setImageResources copies the list, rebuilds the dots, refreshes the adapter
 * and starts cycling. After that, page changes flow through onPageSelected into selectIndicator.
 * Touches and window attach or detach stop and restart the cycle by posting or removing the single
 * mCycleRunnable. The adapter reuses ImageViews from pages it drops.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.BannerAdInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 广告轮播：ViewPager + 底部圆点指示器，自动循环。
 * 页码无限大，实际下标 = 页码 % 广告数，点击回调的position就是广告列表的下标。
 * 有图片地址的加载网络图片，没有的显示resourceId。
 */
public class ImageCycleView extends FrameLayout {

    /**
     * 自动切换间隔（毫秒）
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorGroup;
    /**
     * Holds one dot per ad and is rebuilt on each setImageResources call. It stays null until the
     * first call, which selectIndicator checks for.
     */
    private ImageView[] mIndicators;

    /**
     * Starts empty, so the adapter reports zero pages until data arrives.
     */
    private ArrayList<BannerAdInfo> mInfoList = new ArrayList<>();
    private ImageCycleViewListener mListener;
    private ImageCycleAdapter mAdapter;
    private HttpPostRequestCommon mImageRequest;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while an advance is posted, so attaching again does not reset a running timer.
     */
    private boolean isCycling = false;

    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page and posts itself again. Once the list has one ad or none, it stops
            // reposting and the cycle ends.
            if (mInfoList.size() > 1) {
                // The page count is effectively unbounded, so +1 just keeps moving forward.
                // selectIndicator maps the new page back to an ad index.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_image_cycle, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_image_cycle);
        mIndicatorGroup = (LinearLayout) findViewById(R.id.ll_image_cycle_indicator);
        mAdapter = new ImageCycleAdapter();
        // The adapter is set only once, here; new data only triggers notifyDataSetChanged.
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both swipes and automatic advances, keeping the dot in step with the
                // page.
                selectIndicator(position);
            }
        });
    }

    /**
     * 装填广告数据
     *
     * @param infoList 广告列表：图片url或本地资源
     * @param listener 点击回调
     */
    public void setImageResources(ArrayList<BannerAdInfo> infoList, ImageCycleViewListener listener) {
        mListener = listener;
        // 复制一份，调用方之后改自己的列表不会影响这里的页数
        mInfoList = new ArrayList<>(infoList);
        // 圆点指示器，每条广告一个
        mIndicatorGroup.removeAllViews();
        // A size of zero gives an empty dot array, which selectIndicator treats as nothing to do.
        int size = mInfoList.size();
        mIndicators = new ImageView[size];
        int dotSize = getResources().getDimensionPixelSize(R.dimen.image_cycle_dot_size);
        int dotMargin = getResources().getDimensionPixelSize(R.dimen.image_cycle_dot_margin);
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotMargin;
            params.rightMargin = dotMargin;
            dot.setLayoutParams(params);
            mIndicators[i] = dot;
            mIndicatorGroup.addView(dot);
        }
        // A single ad needs no dots.
        mIndicatorGroup.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        // getItemPosition returns POSITION_NONE, so this drops every current page and rebuilds it
        // from the new list.
        mAdapter.notifyDataSetChanged();
        // The pager keeps its page number across data changes, so the dot is set from that page
        // rather than from zero.
        selectIndicator(mViewPager.getCurrentItem());
        // Restarting clears any advance still pending from the old data.
        startCycle();
    }

    /**
     * 切到指定页（页码取余后对应广告下标）
     */
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item, false);
        // Refreshing the dot here keeps it right even when no page-selected callback follows.
        selectIndicator(mViewPager.getCurrentItem());
    }

    private void selectIndicator(int position) {
        if (mIndicators == null || mIndicators.length == 0) {
            return;
        }
        // Example: with 5 dots, page 12 selects dot 2.
        int index = position % mIndicators.length;
        for (int i = 0; i < mIndicators.length; i++) {
            mIndicators[i].setImageResource(i == index ? R.drawable.shape_cycle_dot_select : R.drawable.shape_cycle_dot_normal);
        }
    }

    private void startCycle() {
        // Removing the callback first means repeated starts leave exactly one pending post.
        stopCycle();
        if (mInfoList.size() > 1) {
            isCycling = true;
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void stopCycle() {
        isCycling = false;
        mHandler.removeCallbacks(mCycleRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按下时暂停轮播，抬起后继续
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Down stops the timer. Up or cancel starts a full new delay, so every touch resets
            // the wait to CYCLE_DELAY. With one ad or none, startCycle posts nothing.
            stopCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when nothing is pending, so a view attached while cycling keeps its
        // current timer.
        if (!isCycling) {
            startCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the Handler from advancing a pager that is off screen.
        stopCycle();
        super.onDetachedFromWindow();
    }

    private void loadImage(ImageView imageView, BannerAdInfo info) {
        // Ads without an image url show their local resource instead.
        if (TextUtils.isEmpty(info.getBannerImageUrl())) {
            imageView.setImageResource(info.getResourceId());
        } else {
            // Created once and shared by all pages.
            if (mImageRequest == null) {
                mImageRequest = new HttpPostRequestCommon(getContext());
            }
            mImageRequest.loadImageForList(imageView, R.drawable.ic_default_image, R.drawable.ic_default_image, info.getBannerImageUrl());
        }
    }

    private class ImageCycleAdapter extends PagerAdapter {

        /**
         * 移出的ImageView留着复用
         */
        private LinkedList<ImageView> mRecycled = new LinkedList<>();

        @Override
        public int getCount() {
            // 多于一条时页码无限，可以一直向两边滑
            int size = mInfoList.size();
            // With one ad the count is 1, so there is nothing to swipe to. With none it is 0 and
            // instantiateItem is never called, which matters because that method takes the
            // position modulo the list size.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据更换后所有页重建
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: with 3 ads, page 7 gives index 1.
            final int index = position % mInfoList.size();
            final BannerAdInfo info = mInfoList.get(index);
            final ImageView imageView;
            // Views come from the recycle list first. New ones are sized to fill the page and
            // cropped to the center.
            if (mRecycled.isEmpty()) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = mRecycled.removeFirst();
            }
            // A new listener is set on every bind, so a reused view reports the ad it shows now,
            // not the one it showed before.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(info, index, v);
                    }
                }
            });
            loadImage(imageView, info);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // The removed view is kept for the next instantiateItem.
            mRecycled.add(imageView);
        }
    }

    /**
     * 轮播图点击回调，position为广告列表的下标
     */
    public interface ImageCycleViewListener {
        /**
         * position is the list index, not the pager page.
         */
        void onImageClick(BannerAdInfo info, int position, View imageView);
    }
}
