/*
 * Base activity that builds a shared shell from activity_base, with a content frame, a title bar
 * slot and a bottom bar, and then hands off to subclasses. onCreate fixes portrait, inflates the
 * shell and calls the subclass initView. It then styles the status bar, sets mContext and calls
 * the subclass initData. Subclasses place their layout with setCustomView and their title with
 * setCustomTitle or setCustomTitleBar, and may add "more" actions. Clicks on back and on these
 * actions reach onClick, which calls doBack or titleBarDoMore.
 */
package com.galsatix.smartpark.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    //全局
    protected GlobalApplication mContext;
    //内容区
    protected FrameLayout flContentBase;
    //自定义内容
    protected View mContentView;
    //标题
    protected RelativeLayout llTitlebar;
    //自定义标题布局
    protected View viewTitleBar;
    //底部
    protected LinearLayout mBottomLayout;
    //LayoutInflater
    protected LayoutInflater mLayoutInflater;

    //是否默认文字title
    protected boolean isSetTitle = false;
    //是否已经初始化标题栏
    private boolean isInitTitleBar = false;
    //标题栏更多
    protected View flTitleMore;
    //标题栏文字加图片更多
    protected View flTitleTxtImageMore;
    //返回
    protected ImageView mIvBack;
    //更多 文字
    protected TextView mTvMore;
    //更多 文字加图片
    protected TextView mTvTextMore;
    //更多 图片
    protected ImageView mIvImageMore;
    //更多 图片
    protected ImageView mIvMore;

    public boolean mIsInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initBaseView must come first so that setCustomView has flContentBase
        // and mLayoutInflater. setStatusBar takes the content frame's first child, which exists
        // only after setContentView. mContext is still null inside initView because initBaseData
        // runs after it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //总体布局
        initBaseView(savedInstanceState);
        //初始化界面
        initView(savedInstanceState);
        //设置状态栏文字图标深色
        setStatusBar();
        //基础数据加载
        initBaseData(savedInstanceState);
        //数据加载
        initData(savedInstanceState);
    }

    protected void setStatusBar() {
        //设置状态栏文字图标深色
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The first child of android.R.id.content is the activity_base root. Marking it
        // fitsSystemWindows pads it by the system insets, so it sits below the now transparent
        // status bar.
        ViewGroup contentFrameLayout = (ViewGroup) this.findViewById(android.R.id.content);
        View parentView = contentFrameLayout.getChildAt(0);
        ViewCompat.setFitsSystemWindows(parentView, true);
    }

    /*
            Remarks: 初始化基础 值
            Params: Bundle
        */
    protected void initBaseView(Bundle savedInstanceState) {
        //设置总体布局
        setContentView(R.layout.activity_base);
        // Until this runs, flContentBase is null. setContentVisiable checks for that, but
        // setCustomView does not.
        flContentBase = (FrameLayout) findViewById(R.id.fl_content_base);
        mLayoutInflater = getLayoutInflater();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    @Override
    protected void onRestart() {

        super.onRestart();
    }


    /*
            Remarks: 设置内容区域是否可见
        */
    protected void setContentVisiable(boolean isShow) {
        // Returns quietly if called before initBaseView has found the content frame.
        if (flContentBase == null) {
            return;
        }
        flContentBase.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /*
            Remarks: 初始化基础数据
            Params: Bundle
        */
    protected void initBaseData(Bundle savedInstanceState) {
        // The cast requires the manifest's application class to be GlobalApplication or a
        // subclass; otherwise it throws ClassCastException.
        mContext = (GlobalApplication) getApplicationContext();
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


    /*
          Remarks: 设置自定义布局
         */
    protected void setCustomView(int layoutId) {
        // Inflating with a null root drops the layout's own root params, so MATCH_PARENT is
        // supplied here. Each call adds another child to the frame and repoints mContentView at
        // the newest one.
        mContentView = mLayoutInflater.inflate(layoutId, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flContentBase.addView(mContentView, params);
    }

    /*
           Remarks: 设置自定义标题
        */
    protected void setCustomTitleBar(int layoutId) {
        // The title view is inflated only once. If a title bar already exists, including one
        // inflated by setCustomTitle, a different layoutId is ignored.
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(layoutId, null);
        }
        initTitleBar();
    }

    /*
           Remarks: 初始化标题
        */
    private void initTitleBar() {
        // The guard ensures viewTitleBar is added to ll_titlebar only once. Adding a view that
        // already has a parent would throw IllegalStateException.
        if (!isInitTitleBar) {
            //返回按钮
            mIvBack = (ImageView) viewTitleBar.findViewById(R.id.iv_back);
            // iv_back is optional in a custom title layout. When present, its clicks go to
            // onClick, which calls doBack.
            if (mIvBack != null) {
                mIvBack.setOnClickListener(this);
            }

            // ll_titlebar is looked up in the activity's own hierarchy, while iv_back above is
            // searched only inside the title view.
            llTitlebar = (RelativeLayout) findViewById(R.id.ll_titlebar);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llTitlebar.addView(viewTitleBar, params);
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }

    /*
         Remarks: 设置自定义标题内容
      */
    protected void setCustomTitle(String title) {
        this.isSetTitle = true;
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        initTitleBar();
        // Whatever title layout is in place must contain tv_title. After setCustomTitleBar with a
        // layout lacking it, tvTitle is null.
        TextView tvTitle = (TextView) viewTitleBar.findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    /*
         Remarks: 设置自定义标题内容
      */
    protected void setCustomTitle(int title) {
        this.isSetTitle = true;
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        initTitleBar();
        TextView tvTitle = (TextView) viewTitleBar.findViewById(R.id.tv_title);
        // This overload treats title as a string resource id, through TextView.setText(int).
        tvTitle.setText(title);
    }

    /*
         Remarks: 设置底部自定义内容
      */
    protected void setCustomBottomView(int layoutId) {
        // Each call appends one more inflated view to ll_bottom; nothing already there is removed.
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        //添加布局
        bottomLayout.addView(mLayoutInflater.inflate(layoutId, null));
    }

    /*
        Remarks: 设置标题栏背景色
     */
    protected void setCustomTitleBockgroudColor(int color) {
        // This only inflates the view and does not attach it. The bar shows once setCustomTitle or
        // setCustomTitleBar runs. color is a packed ARGB value, not a resource id.
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        RelativeLayout rlayoutCommonTitle = (RelativeLayout) viewTitleBar.findViewById(R.id.rlayout_common_title);
        rlayoutCommonTitle.setBackgroundColor(color);
    }

    /*
          Remarks: 获取界面控件
       */
    protected View findContentViewById(int id) {
        // Searches only the newest view added by setCustomView, so that must run first. Title and
        // bottom views lie outside it.
        return mContentView.findViewById(id);
    }

    /**
     * 设置点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Subclasses that override onClick need to call super to keep back and "more" handling.
        if (viewId == R.id.iv_back) {
            //返回事件
            doBack();
            // The keyboard is hidden after doBack, using the decor view's window token, so an open
            // keyboard is dismissed along with the screen.
            InputMethodManager m = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(BaseActivity.this.getWindow().getDecorView().getWindowToken(), 0);

        } else if (viewId == R.id.iv_more) {
            //更多事件
            titleBarDoMore(v);

        } else if (viewId == R.id.tv_more) {
            //更多-文字形式
            titleBarDoMore(v);

        } else if (viewId == R.id.fl_title_text_image_more) {
            //更多-文字加图片形式
            titleBarDoMore(v);

        }
    }

    /*
          Remarks: 更多事件
       */
    protected void titleBarDoMore(View v) {

    }

    /*
          Remarks: 更多事件-文字形式
       */
    protected void setCustomTxtDoMore(int textId) {
        // The lookup goes through the whole activity window, so tv_more must already be attached
        // when this runs.
        flTitleMore = findViewById(R.id.fl_title_more);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvMore.setOnClickListener(this);
        mTvMore.setText(textId);
        mTvMore.setVisibility(View.VISIBLE);
    }

    /*
          Remarks: 更多事件-文字形式
       */
    protected void setCustomTxtDoMore(String text) {
        flTitleMore = findViewById(R.id.fl_title_more);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvMore.setOnClickListener(this);
        mTvMore.setText(text);
        mTvMore.setVisibility(View.VISIBLE);
    }


    /*
           Remarks: 更多事件-文字加图片形式
        */
    protected void setCustomTxtImageDoMore(String text, int sourceId) {
        flTitleTxtImageMore = findViewById(R.id.fl_title_text_image_more);
        mTvTextMore = (TextView) findViewById(R.id.tv_text_more);
        mIvImageMore = (ImageView) findViewById(R.id.iv_image_more);
        // The listener sits on the frame, not on the text or image, so onClick receives the
        // fl_title_text_image_more id.
        flTitleTxtImageMore.setOnClickListener(this);
        mTvTextMore.setText(text);
        mIvImageMore.setImageResource(sourceId);

        flTitleTxtImageMore.setVisibility(View.VISIBLE);
        mTvTextMore.setVisibility(View.VISIBLE);
        mIvImageMore.setVisibility(View.VISIBLE);
    }

    /*
           Remarks: 更多事件-图片形式
        */
    protected void setCustomImgDoMore(int drawableId) {
        flTitleMore = findViewById(R.id.fl_title_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mIvMore.setOnClickListener(this);
        mIvMore.setImageResource(drawableId);
        mIvMore.setVisibility(View.VISIBLE);
    }

    protected void setCustomImgDoMoreVisible(boolean isVisible) {
        // Looks the icon up and wires its click on demand, so visibility can be toggled without
        // calling setCustomImgDoMore first. GONE frees its space.
        if (mIvMore == null) {
            flTitleMore = findViewById(R.id.fl_title_more);
            mIvMore = (ImageView) findViewById(R.id.iv_more);
            mIvMore.setOnClickListener(this);
        }
        mIvMore.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /*
           Remarks: 返回键
        */
    protected void setCustomImgBack(int drawableId) {
        // No click listener is set here. Back clicks depend on the one attached in initTitleBar.
        flTitleMore = findViewById(R.id.fl_title_more);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setImageResource(drawableId);
    }

    /*
          Remarks:点击头部返回键默认行为
      */
    protected void doBack() {
        // Overriding this changes the back behaviour, but onClick still hides the keyboard
        // afterwards.
        finish();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs for every subclass on each destroy, so the app preference flag goes back to
        // false whenever any such screen is torn down.
        PreferencesUtils.putAppBoolean(this, "NEW_YEAR_RED_ENVELOPES_STATUS", false);
    }
}
