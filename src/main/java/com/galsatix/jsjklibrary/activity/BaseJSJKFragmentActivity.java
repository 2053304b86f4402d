/*
 * Locks the screen to portrait, styles the status bar and then builds every screen inside one
 * shared base layout. onCreate runs setStatusBar, initBaseView, the subclass's initView,
 * initBaseData and initData in that order. Subclasses add content with setCustomView and a title
 * bar with setCustomTitleBar or setCustomTitle. Loading, success and error dialogs come in a plain
 * and a text variant and are each built once and reused. Success and error dialogs are closed by
 * timers 1.5 seconds later, and that dismissal may start a stored Intent or finish a stored
 * activity. Two static helpers set vendor dark status bar icon flags through reflection.
 */
package com.galsatix.jsjklibrary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.jsjklibrary.widgets.LoadingProgressDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressErrorDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressSuccessDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @Description: 基类Activity，统一处理View，布局文件统一处理
 */

public abstract class BaseJSJKFragmentActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Base布局界面
     */
    private FrameLayout flContentBase;

    /**
     * 根界面VIew
     */
    private View mContentView;

    /**
     * 加载等待Dialog
     */
    private LoadingProgressDialog mLoadingDialog;
    /**
     * 加载失败Dialog
     */
    private LoadingProgressErrorDialog mLoadingErrorDialog;
    /**
     * 加载成功Dialog
     */
    private LoadingProgressSuccessDialog mLoadingSuccessDialog;

    /**
     * Each Timer is created on the first scheduled dismissal. onDestroy cancels it and sets it
     * back to null because a cancelled Timer accepts no new tasks, so the next dismissal builds a
     * fresh one.
     */
    private Timer mDismissLoadingSuccessDialogTimer;
    private Timer mDismissLoadingErrorDialogTimer;

    /**
     * LayoutInflater
     */
    protected LayoutInflater mLayoutInflater;


    /**
     * 带文字加载等待Dialog
     */
    private LoadingProgressDialog mLoadingDialogStr;
    /**
     * 带文字加载失败Dialog
     */
    private LoadingProgressErrorDialog mLoadingErrorDialogStr;
    /**
     * 带文字加载成功Dialog
     */
    private LoadingProgressSuccessDialog mLoadingSuccessDialogStr;
    /**
     * Loading正在提示文字
     */
    private String mProgressingPropmptyStr;
    /**
     * Loading成功提示文字
     */
    private String mProgressSuccessPropmptyStr;
    /**
     * Loading失败提示文字
     */
    private String mProgressErrorPropmptyStr;

    /**
     * 头布局界面VIew
     */
    private View mViewTitleBar;
    /**
     * 返回按钮
     */
    private ImageView mIvBack;

    /**
     * 是否初始化头布局
     */
    private boolean isInitTitleBar = false;


    /**
     * This is the title bar container from activity_base. It is looked up once, when the title bar
     * is first attached, and stays hidden until then.
     */
    private RelativeLayout llTitlebar;

    /**
     * 是否设置过Title
     */
    private boolean isSetTitle;
    /**
     * Only the four-argument success and error show methods set these three fields, and only the
     * timer-driven dismissals read them. They are never reset, so a later dismissal of a plain or
     * text dialog still acts on the last values stored.
     */
    private BaseJSJKActivity activity;
    private Intent intent;
    /**
     * With the default false, a dismissal finishes no activity until a four-argument show call
     * sets this flag.
     */
    private Boolean isActivityFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBar();
        // initBaseView must run before initView because it sets flContentBase and mLayoutInflater,
        // which setCustomView and the title methods use. If the order is reversed, those calls
        // throw NullPointerException.
        initBaseView(savedInstanceState);
        initView(savedInstanceState);
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
    }


    /**
     * 设置状态栏
     */
    protected void setStatusBar(){
        // These calls run before setContentView. Subclasses override this method to change or skip
        // the status bar styling.
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
    }

    /**
     * 初始化Base布局
     */
    protected void initBaseView(Bundle savedInstanceState){
        // activity_base must contain fl_content_base and ll_titlebar, which this class looks up by
        // id.
        setContentView(R.layout.activity_base);
        flContentBase = (FrameLayout) findViewById(R.id.fl_content_base);
        mLayoutInflater = getLayoutInflater();
    }

    /**
     * 初始化各布局，内容界面布局、初始化其他UI元素、设置UI属性等等
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 允许添加一个View到顶布局下
     * @param layoutId
     */
    protected void setCustomView(int layoutId){
        // The layout is inflated with no parent, so its own root layout params are dropped and
        // MATCH_PARENT is applied in both directions when it is added. Each call adds another
        // child on top in the FrameLayout, and mContentView keeps only the latest one.
        mContentView = mLayoutInflater.inflate(layoutId, null);
        flContentBase.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置自定义头布局样式
     * @param layoutId   自定义头布局 R.layout.xx
     */
    protected void setCustomTitleBar(int layoutId){
        // Only the first layout is inflated. A later call with a different layoutId keeps the view
        // that already exists, and initTitleBar attaches it only once.
        if(mViewTitleBar == null){
            mViewTitleBar = mLayoutInflater.inflate(layoutId,null);
        }
        initTitleBar();
    }

    /**
     * The isInitTitleBar flag keeps a second call from adding the same view to ll_titlebar again.
     * The layout need not have iv_back; if it does not, no back listener is set. The title bar is
     * added at full width and wrap-content height, and then the container is made visible.
     */
    private void initTitleBar() {

        if(!isInitTitleBar) {
            this.mIvBack = (ImageView) mViewTitleBar.findViewById(R.id.iv_back);
            if(mIvBack != null){
                mIvBack.setOnClickListener(this);
            }
            llTitlebar = (RelativeLayout) findViewById(R.id.ll_titlebar);
            llTitlebar.addView(mViewTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }

    /**
     * 设置自定义标题栏样式
     * @param title
     */
    protected void setCustomTitle(String title){
        isSetTitle = true;
        if(mViewTitleBar == null){
            // The default layout must contain tv_title. If setCustomTitleBar ran first, its view
            // is reused instead, so that layout also needs a tv_title or the text lookup below
            // returns null.
            mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar,null);
        }
        initTitleBar();
        ((TextView)mViewTitleBar.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * 设置自定义标题栏样式
     * @param titleResId
     */
    protected void setCustomTitle(int titleResId){
        // Same as the String version; setText resolves the string resource id.
        isSetTitle = true;
        if(mViewTitleBar == null){
            mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar,null);
        }
        initTitleBar();
        ((TextView)mViewTitleBar.findViewById(R.id.tv_title)).setText(titleResId);
    }


    /**
     * 显示默认Loading Dialog(不带文字)
     */
    protected void showDefaultLoadingDialog(){
        // The dialog is not shown while the activity is finishing. The first call builds it and
        // later calls only show it again.
        if (!isFinishing()) {
            if(mLoadingDialog != null){
                mLoadingDialog.show();
            }else{
                mLoadingDialog = new LoadingProgressDialog(BaseJSJKFragmentActivity.this);
                mLoadingDialog.show();
            }
        }
    }

    /**
     * 显示默认Loading Dialog(带文字)
     */
    protected void showDefaultLoadingDialog(String propmptyStr){
        // The dialog is built once; once mLoadingDialogStr exists, later calls show it with their
        // own prompt text.
        mProgressingPropmptyStr = propmptyStr;
        // These log lines mark the entry (2), the reuse branch (3) and the first-creation branch
        // (4).
        Log.i("info","2=======");

        if (!isFinishing()) {
            // Both dialog variants must have a tv_loading_progress_prompty view in their layout
            // for this text update to work.
            if(mLoadingDialogStr != null){
                ((TextView) mLoadingDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressingPropmptyStr);
                mLoadingDialogStr.show();
                Log.i("info","3=======");
            }else{
                mLoadingDialogStr = new LoadingProgressDialog(BaseJSJKFragmentActivity.this,mProgressingPropmptyStr);
                mLoadingDialogStr.show();
                Log.i("info","4=======");
            }
        }
    }

    /**
     * 显示默认Loading Success Dialog
     */
    protected void showDefaultLoadingSuccessDialog(){
        if (!isFinishing()) {
            if(mLoadingSuccessDialog != null){
                mLoadingSuccessDialog.show();
            }else{
                mLoadingSuccessDialog = new LoadingProgressSuccessDialog(BaseJSJKFragmentActivity.this);
                mLoadingSuccessDialog.show();
            }
            // A dismissal is queued on every call, even if the dialog was already showing. For
            // example, with calls at 0 s and 1.0 s, the first timer fires at 1.5 s and closes the
            // dialog only 0.5 s after the second call.
            dismissLoadingSuccessDialogAfterOneSecond();
        }
    }

    /**
     * 显示默认Loading Success Dialog
     */
    protected void showDefaultLoadingSuccessDialog(String propmptyStr){
        mProgressSuccessPropmptyStr = propmptyStr;
        if (!isFinishing()) {
            if(mLoadingSuccessDialogStr != null){
                ((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
                mLoadingSuccessDialogStr.show();
            }else{
                // The text is passed when the dialog is first created; a reused dialog gets it above.
                mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(BaseJSJKFragmentActivity.this,mProgressSuccessPropmptyStr);
                mLoadingSuccessDialogStr.show();
            }
            dismissLoadingSuccessDialogAfterOneSecond();
        }
    }

    /**
     * 显示默认Loading Success Dialog
     */
    protected void showDefaultLoadingSuccessDialog(BaseJSJKActivity activity, String propmptyStr, Boolean isActivityFinish, Intent intent ){
        // The activity, flag and intent are stored for dismissLoadingSuccessDialog, which acts on
        // them when it closes the text dialog. With an intent and an activity, it starts the
        // intent and finishes the activity. With no intent and the flag true, it only finishes the
        // activity.
        mProgressSuccessPropmptyStr = propmptyStr;
        this.activity = activity;
        this.isActivityFinish = isActivityFinish;
        this.intent = intent;
        if (!isFinishing()) {
            if(mLoadingSuccessDialogStr != null){
                ((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
                mLoadingSuccessDialogStr.show();
            }else{
                mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(BaseJSJKFragmentActivity.this,mProgressSuccessPropmptyStr);
                mLoadingSuccessDialogStr.show();
            }
            dismissLoadingSuccessDialogAfterOneSecond();
        }
    }

    /**
     * 显示默认Loading Error Dialog
     */
    protected void showDefaultLoadingErrorDialog(){
        if (!isFinishing()) {
            if(mLoadingErrorDialog != null){
                mLoadingErrorDialog.show();
            }else{
                mLoadingErrorDialog = new LoadingProgressErrorDialog(BaseJSJKFragmentActivity.this);
                mLoadingErrorDialog.show();
            }
            // The error dialog gets the same 1.5 s timed dismissal as the success dialog, on its
            // own Timer.
            dismissLoadingErrorDialogAfterOneSecond();
        }
    }

    /**
     * 显示默认Loading Error Dialog
     */
    protected void showDefaultLoadingErrorDialog(String propmptyStr){
        mProgressErrorPropmptyStr = propmptyStr;
        if (!isFinishing()) {
            if(mLoadingErrorDialogStr != null){
                ((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
                mLoadingErrorDialogStr.show();
            }else{
                mLoadingErrorDialogStr = new LoadingProgressErrorDialog(BaseJSJKFragmentActivity.this,mProgressErrorPropmptyStr);
                mLoadingErrorDialogStr.show();
            }
            dismissLoadingErrorDialogAfterOneSecond();
        }
    }

    /**
     * 显示默认Loading Error Dialog
     */
    protected void showDefaultLoadingErrorDialog(BaseJSJKActivity activity, String propmptyStr, Boolean isActivityFinish, Intent intent ){
        // The stored values feed dismissLoadingErrorDialog in the same way that the success
        // variant feeds dismissLoadingSuccessDialog.
        mProgressErrorPropmptyStr = propmptyStr;
        this.activity = activity;
        this.isActivityFinish = isActivityFinish;
        this.intent = intent;
        if (!isFinishing()) {
            if(mLoadingErrorDialogStr != null){
                ((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
                mLoadingErrorDialogStr.show();
            }else{
                mLoadingErrorDialogStr = new LoadingProgressErrorDialog(BaseJSJKFragmentActivity.this,mProgressErrorPropmptyStr);
                mLoadingErrorDialogStr.show();
            }
            dismissLoadingErrorDialogAfterOneSecond();
        }
    }
    /**
     * 1.5秒后执行
     */
    private void dismissLoadingSuccessDialogAfterOneSecond() {
        // Timer runs its task on a background thread, not the UI thread. One Timer holds every
        // pending dismissal, so onDestroy cancels them all.
        if(mDismissLoadingSuccessDialogTimer == null){
            mDismissLoadingSuccessDialogTimer = new Timer();
        }
        mDismissLoadingSuccessDialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               dismissLoadingSuccessDialog();
            }
        }, 1500);
    }
    /**
     * This works like the success dismissal but uses its own Timer. Cancelling one kind of
     * dismissal in onDestroy therefore does not depend on the other.
     */
    private void dismissLoadingErrorDialogAfterOneSecond() {
        if(mDismissLoadingErrorDialogTimer == null){
            mDismissLoadingErrorDialogTimer = new Timer();
        }
        mDismissLoadingErrorDialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissLoadingErrorDialog();
            }
        }, 1500);
    }

    /**
     * 加载等待Dialog是否可以点击Back键取消
     */
    protected void setLoadingDialogCancelable(boolean cancelable){
        // Both loading variants are built here if they do not exist yet. The text dialog takes the
        // current mProgressingPropmptyStr, which is still null if no text loading call has run; a
        // later showDefaultLoadingDialog(String) reuses this dialog and sets its text.
        if(cancelable){
            if(mLoadingDialog == null){
                mLoadingDialog = new LoadingProgressDialog(BaseJSJKFragmentActivity.this);
            }
            mLoadingDialog.setCanceledOnTouchOutside(true);

            if(mLoadingDialogStr == null){
                mLoadingDialogStr = new LoadingProgressDialog(BaseJSJKFragmentActivity.this,mProgressingPropmptyStr);
            }
            mLoadingDialogStr.setCanceledOnTouchOutside(true);
        }else{
            // When not cancelable, back and outside touches do not close the dialog. Instead, the
            // key listener finishes the whole activity, and onDestroy then dismisses the dialog.
            if(mLoadingDialog == null){
                mLoadingDialog = new LoadingProgressDialog(BaseJSJKFragmentActivity.this);
            }
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A repeat count of 0 accepts only the first press and ignores auto-repeat
                    // while the key is held. Returning false leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        finish();
                    }
                    return false;
                }
            });


            if(mLoadingDialogStr == null){
                mLoadingDialogStr = new LoadingProgressDialog(BaseJSJKFragmentActivity.this,mProgressingPropmptyStr);
            }
            mLoadingDialogStr.setCancelable(false);
            mLoadingDialogStr.setCanceledOnTouchOutside(false);
            mLoadingDialogStr.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        finish();
                    }
                    return false;
                }
            });
        }

    }

    /**
     * 取消Loading等待Dialog
     */
    protected void dismissLoadingDialog(){
        // Also dismissed while the activity is finishing (onDestroy calls this), so the dialog's
        // window does not outlive the activity.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        if(mLoadingDialogStr != null && mLoadingDialogStr.isShowing()){
            mLoadingDialogStr.dismiss();
        }


    }
    /**
     * 取消Loading成功Dialog
     */
    private void dismissLoadingSuccessDialog(){
        // This runs on the Timer thread. The isShowing and !isFinishing checks make a timer that
        // fires late do nothing. The plain dialog is never given an intent, so only the stored
        // flag decides whether the stored activity is finished.
        if(mLoadingSuccessDialog != null && mLoadingSuccessDialog.isShowing() && !isFinishing()){
            mLoadingSuccessDialog.dismiss();
            if(isActivityFinish){
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        // For the text dialog, an intent takes precedence. For example, with an intent set and the
        // flag false, the intent is still started and the activity is still finished. The flag
        // matters only when the intent is null.
        if(mLoadingSuccessDialogStr != null && mLoadingSuccessDialogStr.isShowing() && !isFinishing()){
            mLoadingSuccessDialogStr.dismiss();
            // The Intent is launched from this activity, while finish is called on the stored
            // activity.
            if (intent != null && activity != null) {
                startActivity(intent);
                activity.finish();
            }
            if(intent == null && isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
    /**
     * This follows the same rules as dismissLoadingSuccessDialog, applied to the plain and text
     * error dialogs.
     */
    private void dismissLoadingErrorDialog(){
        if(mLoadingErrorDialog != null && mLoadingErrorDialog.isShowing() && !isFinishing()){
            mLoadingErrorDialog.dismiss();
            if(isActivityFinish){
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        if(mLoadingErrorDialogStr != null && mLoadingErrorDialogStr.isShowing() && !isFinishing()){
            mLoadingErrorDialogStr.dismiss();
            if (intent != null && activity != null) {
                startActivity(intent);
                activity.finish();
            }
            if(intent == null && isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // initTitleBar registers only iv_back. iv_more and tv_more reach this method only if a
        // subclass sets this activity as their click listener.
        int id = v.getId();
        if (id == R.id.iv_back) {
            doBack();
        } else if (id == R.id.iv_more) {
            titleBarDoMore(v);
        } else if (id == R.id.tv_more) {
            titleBarDoMore(v);
        }

    }


    /**
     * 设置返回按钮
     */
    protected void doBack(){
        // By default the back button only finishes the activity. Subclasses override this method
        // to intercept it.
        finish();
    }

    /**
     * 设置右上按钮功能监听
     * @param v
     */
    protected void titleBarDoMore(View v){
    }

    /**
     * 魅族系的，设置字体颜色，判断是否支持在状态栏修改字体颜色的。
     * @param window
     * @param dark
     * @return
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        // A static int flag is read from WindowManager.LayoutParams and an int field from the
        // window's own attributes. The flag bit is set for dark icons or cleared for light ones,
        // and the attributes are written back to the window. For example, with value 0b0100 and
        // bit 0b0001, dark gives 0b0101 and light gives 0b0100. If a field is missing, an
        // exception makes the method return false with the window unchanged.
        boolean result = false;
        if (window != null) {
            try {
                android.view.WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 小米系的，设置 MIUI的 状态栏字体为黑色。
     * @param window
     * @param dark
     * @return
     */
    public static boolean mIUISetStatusBarLightMode(Window window, boolean dark) {
        // A window class is loaded by name to read a flag. setExtraFlags(value, mask) is then
        // called through reflection: dark passes the flag as both value and mask to set it, and
        // light passes 0 with the flag as mask to clear it. The result is true only if every
        // lookup and the call succeed.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//修改交互颜色
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除深色交互（反色交互）
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }



    @Override
    protected void onDestroy() {
        // Timers still pending could fire after destruction. The success and error timers are
        // cancelled here, and a showing loading dialog is dismissed.
        super.onDestroy();
        dismissLoadingDialog();
        if(mDismissLoadingSuccessDialogTimer != null){
            mDismissLoadingSuccessDialogTimer.cancel();
            mDismissLoadingSuccessDialogTimer = null;
        }
        if(mDismissLoadingErrorDialogTimer != null){
            mDismissLoadingErrorDialogTimer.cancel();
            mDismissLoadingErrorDialogTimer = null;
        }
    }

    /**
     * This hook runs after initView and before initData. It is empty by default, so intermediate
     * base classes can add shared data setup while leaving initData to the final subclass.
     */
    protected void initBaseData(Bundle savedInstanceState) {

    }

    /**
     * 子类管理自己的初始化数据
     */
    protected void initData(Bundle savedInstanceState) {

    }


}
