/*
 * Fragment counterpart of BaseActivity. onCreateView inflates fragment_base, resets the title bar
 * state and runs initView, initBaseData and initData before marking isInit. show() then runs at
 * most once per created view. It runs the first time the fragment is resumed while visible or is
 * reported visible, or on resume alone when lazy loading is off.
 */
package com.galsatix.smartpark.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsatix.smartpark.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    //得到的布局View
    protected View mContentView;
    //内容区
    protected FrameLayout flContentBase;
    //标题
    protected RelativeLayout llTitlebar;
    //自定义标题布局
    protected View viewTitleBar;
    //LayoutInflater
    protected LayoutInflater mLayoutInflater;
    //网络故障view
    protected View mErrorView;
    //无数据view
    protected View mEmptyView;
    //背景
    protected RelativeLayout rl_root;

    private boolean isInitTitleBar = false;

    /**
     * Set after each onCreateView and cleared by showData, this flag limits show() to once per
     * view.
     */
    private boolean isInit;

    /**
     * When false, show() runs on resume or on any visibility callback, even while the fragment is
     * hidden.
     */
    private boolean isLazyLoading = true;


    /**
     * 缺省图是否显示
     */
    protected boolean isOpenErrorView = false;
    protected boolean isOpenEmptyView = false;

    protected boolean mIsFirstInit = true;

    private String prompt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view (e.g. back from the back stack) gets its own title bar.
        viewTitleBar = null;
        // A fresh fragment_base root has an empty ll_titlebar, so the title bar must be attached
        // again.
        isInitTitleBar = false;
        mContentView = initBaseView(inflater, container, savedInstanceState);

        initView(savedInstanceState);
        initBaseData(savedInstanceState);

        initData(savedInstanceState);
        // Set only after initData, so show() cannot fire before setup ends. A visibility hint that
        // arrives before onCreateView finds isInit false and does nothing.
        isInit = true;
        return mContentView;
    }

    protected View initBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;
        // Inflated with a null root, so no container params apply; the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_base, null);
        flContentBase = (FrameLayout) view.findViewById(R.id.fl_content_base);
        return view;
    }

    /*
              Remarks: 设置内容区是否可见
           */
    protected void setContentVisiable(boolean isShow) {
        if (flContentBase == null) {
            return;
        }
        flContentBase.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /*
        Remarks: 设置是否懒加载
     */
    protected void setLazyLoading(boolean isLazyLoading) {
        this.isLazyLoading = isLazyLoading;
    }

    /**
     * 初始化基础值
     */
    protected void initBaseData(Bundle savedInstanceState) {
    }


    /*
          Remarks: 设置自定义布局
       */
    protected void setCustomView(int layoutId) {
        // Unlike BaseActivity, no reference is kept. mContentView here is the fragment_base root,
        // which findContentViewById searches as a whole.
        View view = mLayoutInflater.inflate(layoutId, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flContentBase.addView(view, params);
    }

    /*
           Remarks: 设置自定义标题
        */
    protected void setCustomTitleBar(int layoutId) {
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(layoutId, null);
        }
        initTitleBar();
    }

    /*
          Remarks: 获取界面控件
       */
    protected View findContentViewById(int id) {
        return mContentView.findViewById(id);
    }

    /*
           Remarks: 初始化标题
        */
    private void initTitleBar() {
        if (!isInitTitleBar) {
            // ll_titlebar is searched inside this fragment's root, not the activity.
            llTitlebar = (RelativeLayout) findContentViewById(R.id.ll_titlebar);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llTitlebar.addView(viewTitleBar, params);
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }

    protected void setCustomBottomView(int resId) {
        View viewBottom = findContentViewById(R.id.ll_bottom);
        // Unlike BaseActivity, this sets ll_bottom's background to a drawable resource instead of
        // adding a layout.
        viewBottom.setBackgroundResource(resId);
    }


    /**
     * Empty by default; subclasses override it to handle clicks.
     */
    public void onClick(View v) {

    }

    public void onResume() {
        super.onResume();
        // In a pager, setUserVisibleHint(true) may arrive before onCreateView and do nothing. The
        // later onResume with the hint still true then calls show().
        if (getUserVisibleHint() || !isLazyLoading) {
            showData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser ||!isLazyLoading) {
            showData();
        }
    }

    /**
     * Clearing isInit before show() makes the call one-shot until onCreateView runs again.
     */
    private void showData() {
        if (isInit) {
            isInit = false;
            show();
        }
    }


    /*
          Remarks: 初始化界面
          Params: Bundle
       */
    protected abstract void initView(Bundle savedInstanceState);

    /*
           Remarks: 初始化数据
           Params: Bundle
        */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void show();

}
