/*
 * Provides a base support-library fragment that wraps a subclass's content in a shared layout with
 * an optional title bar, and offers loading, success and error prompt dialogs. onCreateView
 * inflates the base layout, then calls initView, initBaseData and initData in that order, so
 * subclasses call setCustomView or the title setters from initView, after mLayoutInflater and
 * flContentBase are set. Each prompt kind has a plain dialog and a prompt-text dialog, created on
 * first show and reused afterward. Success and error dialogs are dismissed by a Timer task 1500 ms
 * later, and the activity, finish flag and intent stored by the four-argument overloads decide
 * whether that dismissal starts an activity or finishes one.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;
import com.galsatix.jsjklibrary.widgets.LoadingProgressDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressErrorDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressSuccessDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener so that title-bar views with ids iv_back, iv_more and tv_more are
 * routed into doBack and titleBarDoMore.
 */
public abstract class BaseJSJKFragment extends Fragment implements View.OnClickListener {

    protected FrameLayout flContentBase;    // 中间内容区域
    /**
     * Starts as the base view returned by initBaseView; setCustomView replaces it with the
     * inflated content, which findContentViewById then searches.
     */
    protected View mContentView;
    protected LayoutInflater mLayoutInflater;
    private View mViewTitleBar;
    /**
     * Guards initTitleBar so the title view is added to ll_titlebar only once per created view.
     */
    private boolean isInitTitleBar = false;
    private RelativeLayout llTitlebar;
    private LoadingProgressDialog mLoadingDialog;
    private LoadingProgressErrorDialog mLoadingErrorDialog;
    private LoadingProgressSuccessDialog mLoadingSuccessDialog;

    /**
     * Kept apart from the plain dialogs above: these are built with a prompt string, and their
     * tv_loading_progress_prompty text is replaced on each later show.
     */
    private LoadingProgressDialog mLoadingDialogStr;
    private LoadingProgressSuccessDialog mLoadingSuccessDialogStr;
    private LoadingProgressErrorDialog mLoadingErrorDialogStr;
    /**
     * Created on the first scheduled dismissal and cancelled and cleared in onDestroy.
     */
    private Timer mDismissLoadingSuccessDialogTimer;
    private Timer mDismissLoadingErrorDialogTimer;
    private String mProgressingPropmptyStr;//正在加载中...
    private String mProgressSuccessPropmptyStr;         //加载成功...
    private String mProgressErrorPropmptyStr;          //加载失败...
    /**
     * intent, activity and isActivityFinish are written by the four-argument success and error
     * overloads and read when either kind of dialog is dismissed; they keep their values for later
     * calls until overwritten.
     */
    private Intent intent;
    private BaseJSJKActivity activity;
    private Boolean isActivityFinish = false;
    private boolean isSetTitle;
    private ImageView mIvBack;


	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Each new view (e.g. back from the back stack) gets its own title bar.
        mViewTitleBar = null;
        isInitTitleBar = false;
        // mContentView first points at the base view, so findContentViewById works even when no
        // custom layout is set.
        View view = mContentView = initBaseView(inflater, container, savedInstanceState);
        // initView runs before the data hooks so the views exist when data code fills them.
        initView(savedInstanceState);
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
        return view;
    }

    protected View initBaseView(LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;
        // Inflated with no parent; the fragment manager attaches the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_base, null);

        // 获取到中间内容区域控件
        flContentBase = (FrameLayout) view.findViewById(R.id.fl_content_base);
        return view;
    }
    
    /**
	 * 使用自定义内容布局
	 */
	protected void setCustomView(int layoutResID) {
        // Each call inflates another layout and adds it to flContentBase, so two calls stack two
        // layouts and mContentView points at the latest.
        mContentView = mLayoutInflater.inflate(layoutResID, null);
		flContentBase.addView(mContentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Unchecked cast: the caller's declared type decides T, and a view of another class fails with
	 * ClassCastException at the assignment.
	 */
	protected <T extends View> T findContentViewById(int id) {
		return (T) mContentView.findViewById(id);
	}

	/**
	 * 使用自定义标题栏
	 */
	protected void setCustomTitleBar(int layoutResID) {

		// Only the first title layout per created view is used; a later call with another
		// layoutResID keeps the existing mViewTitleBar, as does a call after setCustomTitle.
		if (mViewTitleBar == null) {
			mViewTitleBar = mLayoutInflater.inflate(layoutResID, null);
		}
        initTitleBar();
	}
    private void initTitleBar() {
        if (!isInitTitleBar) {
            // A custom title layout without iv_back gets no back handling; the null check allows
            // that.
            mIvBack = (ImageView)mViewTitleBar.findViewById(R.id.iv_back);
            if (mIvBack != null) {
                mIvBack.setOnClickListener(this);
            }
            // ll_titlebar sits beside fl_content_base in the fragment's base view (fragment_base).
            llTitlebar = (RelativeLayout)((View) flContentBase.getParent()).findViewById(R.id.ll_titlebar);
            // Width fills the bar and height follows the title layout.
            llTitlebar.addView(mViewTitleBar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Made visible only once a title is set up, so a fragment that never calls these
            // methods keeps ll_titlebar as the base layout defines it.
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }
	/**
	 * 设置Titlebar文字
	 *
	 * @param text
	 */
	protected void setCustomTitle(String text) {
		// Falls back to the library's view_titlebar layout when no bar has been set; a custom bar
		// set earlier must contain tv_title, or the setText call below throws a
		// NullPointerException.
		isSetTitle = true;
		if (mViewTitleBar == null) {
			mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
		}
        initTitleBar();
		((TextView) mViewTitleBar.findViewById(R.id.tv_title)).setText(text);
	}

    /**
     * 设置Titlebar文字
     *
     * @param strId
     */
    protected void setCustomTitle(int strId) {
        // Same steps as the String overload, with the text taken from a string resource id.
        isSetTitle = true;
        if (mViewTitleBar == null) {
            mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        initTitleBar();
        ((TextView) mViewTitleBar.findViewById(R.id.tv_title)).setText(strId);
    }
	@Override
	public void onClick(View view) {
        // An if/else chain is used because R ids in a library module are not constants and cannot
        // be switch cases.
        int id = view.getId();
        if (id == R.id.iv_back) {
            doBack();

        } else if (id == R.id.iv_more) {
            titleBarDoMore(view);

        } else if (id == R.id.tv_more) {
            titleBarDoMore(view);

        }
	}

    /**
     * 左侧回退按钮
     */
    protected void doBack() {
        // Default back action finishes the host activity; subclasses override this to change what
        // the back icon does.
        getActivity().finish();
    }

    /**
     * 右侧more按钮
     */
    protected void titleBarDoMore(View view) {
    }

    /**
     * 展示等待对话框
     */
    protected void showDefaultLoadingDialog() {
        // Skipped when detached or finishing, since a dialog needs a live activity window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            // Created on first use with the activity as context and reused for later calls.
            mLoadingDialog = new LoadingProgressDialog(getActivity());
            mLoadingDialog.show();
        }
    }
    protected void showDefaultLoadingDialog(String strProgressingPropmpty) {
        // The prompt is stored before the activity check, so setLoadingDialogCancelable can later
        // build mLoadingDialogStr with it even if this call returned early.
        mProgressingPropmptyStr=strProgressingPropmpty;
        Log.i("info","2=======");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is built once and reused; each call shows it with this call's prompt.
        if(mLoadingDialogStr != null) {
            ((TextView) mLoadingDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressingPropmptyStr);
            mLoadingDialogStr.show();
            Log.i("info","3=======");
        } else {
            mLoadingDialogStr = new LoadingProgressDialog(getActivity(),mProgressingPropmptyStr);
            mLoadingDialogStr.show();
            Log.i("info","4=======");
        }
    }
    /**
     * 展示等待对话框成功
     */
    protected void showDefaultLoadingSuccessDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(mLoadingSuccessDialog != null) {
            mLoadingSuccessDialog.show();
        } else {
            mLoadingSuccessDialog = new LoadingProgressSuccessDialog(getActivity());
            mLoadingSuccessDialog.show();
        }
        // Dismissal is queued even if the dialog was already showing, so repeated calls each add a
        // task to the timer.
        dismissLoadingSuccessDialogAfterOneSecond();
    }

    /**
     * 展示等待对话框成功
     */
    protected void showDefaultLoadingSuccessDialog(String strProgressingSuccesspropmpty) {
        mProgressSuccessPropmptyStr=strProgressingSuccesspropmpty;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // As with the loading dialog, the dialog is reused and shows this call's prompt.
        if(mLoadingSuccessDialogStr != null) {
            ((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
            mLoadingSuccessDialogStr.show();
        } else {
            mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(getActivity(),mProgressSuccessPropmptyStr);
            mLoadingSuccessDialogStr.show();
        }
        dismissLoadingSuccessDialogAfterOneSecond();
    }
    /**
     * 展示等待对话框失败
     */
    protected void showDefaultLoadingErrorDialog(BaseJSJKActivity activity, String strProgressingErrorPropmpty,Boolean isActivityFinish,Intent intent) {
        mProgressErrorPropmptyStr=strProgressingErrorPropmpty;
        // Stored before the early return, so these values drive the next dismissal even when
        // nothing is shown now.
        this.activity = activity;
        this.isActivityFinish = isActivityFinish;
        this.intent = intent;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The error dialog is reused too and shows this call's prompt.
        if(mLoadingErrorDialogStr != null) {
            ((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
            mLoadingErrorDialogStr.show();
        } else {
            mLoadingErrorDialogStr = new LoadingProgressErrorDialog(getActivity(),mProgressErrorPropmptyStr);
            mLoadingErrorDialogStr.show();
        }
        dismissLoadingErrorDialogAfterOneSecond();
    }
    /**
     * 展示等待对话框失败
     */
    protected void showDefaultLoadingErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(mLoadingErrorDialog != null) {
            mLoadingErrorDialog.show();
        } else {
            mLoadingErrorDialog = new LoadingProgressErrorDialog(getActivity());
            mLoadingErrorDialog.show();
        }
        dismissLoadingErrorDialogAfterOneSecond();
    }
    /**
     * 展示等待对话框失败
     */
    protected void showDefaultLoadingErrorDialog(String strProgressingErrorPropmpty) {
        // Unlike the four-argument overload, this leaves activity, isActivityFinish and intent as
        // a previous call set them.
        mProgressErrorPropmptyStr=strProgressingErrorPropmpty;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(mLoadingErrorDialogStr != null) {
            ((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
            mLoadingErrorDialogStr.show();
        } else {
            mLoadingErrorDialogStr = new LoadingProgressErrorDialog(getActivity(),mProgressErrorPropmptyStr);
            mLoadingErrorDialogStr.show();
        }
        dismissLoadingErrorDialogAfterOneSecond();
    }
    /**
     * Success counterpart of the four-argument error overload: passing an intent makes the
     * dismissal 1500 ms later start it and then finish the given activity.
     */
    protected void showDefaultLoadingSuccessDialog(BaseJSJKActivity activity,String strProgressingSuccesspropmpty,Boolean isActivityFinish,Intent intent) {
        mProgressSuccessPropmptyStr=strProgressingSuccesspropmpty;
        this.activity = activity;
        this.isActivityFinish = isActivityFinish;
        this.intent = intent;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(mLoadingSuccessDialogStr != null) {
            ((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
            mLoadingSuccessDialogStr.show();
        } else {
            mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(getActivity(),mProgressSuccessPropmptyStr);
            mLoadingSuccessDialogStr.show();
        }
        dismissLoadingSuccessDialogAfterOneSecond();
    }
    private void dismissLoadingSuccessDialogAfterOneSecond() {
        // One Timer holds every pending dismissal, so onDestroy cancels them all. The task runs on
        // the Timer's background thread, not the UI thread.
        if (mDismissLoadingSuccessDialogTimer == null) {
            mDismissLoadingSuccessDialogTimer = new Timer();
        }
        // After 1500 ms the task calls dismissLoadingSuccessDialog, which checks both success
        // dialogs.
        mDismissLoadingSuccessDialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissLoadingSuccessDialog();
            }
        }, 1500);
    }
    /**
     * Same scheduling as the success version, on its own Timer.
     */
    private void dismissLoadingErrorDialogAfterOneSecond() {
        if (mDismissLoadingErrorDialogTimer == null) {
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
     * 设置等待对话框是否可以取消
     * @param iscancelable
     */
    protected void setLoadingDialogCancelable(boolean iscancelable) {
        // true enables touch-outside cancel on both loading dialogs; false blocks back-key and
        // touch cancel and makes a back press finish the host activity instead.
        if (iscancelable) {
            if (mLoadingDialog == null) {
                // Both dialogs are created here when missing, so the setting also holds for the
                // show methods, which reuse these instances.
                mLoadingDialog = new LoadingProgressDialog(getActivity());
            }
            mLoadingDialog.setCanceledOnTouchOutside(true);
            if (mLoadingDialogStr == null) {
                // mProgressingPropmptyStr can still be null if no prompt has been given yet; the
                // String show overload replaces the text when it later displays this dialog.
                mLoadingDialogStr = new LoadingProgressDialog(getActivity(),mProgressingPropmptyStr);
            }
            mLoadingDialogStr.setCanceledOnTouchOutside(true);
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingProgressDialog(getActivity());
            }
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A repeat count of 0 ignores auto-repeat events from a held key.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        getActivity().finish();
                    }

                    return false;
                }
            });

            if (mLoadingDialogStr == null) {
                mLoadingDialogStr = new LoadingProgressDialog(getActivity(),mProgressingPropmptyStr);
            }
            mLoadingDialogStr.setCancelable(false);
            mLoadingDialogStr.setCanceledOnTouchOutside(false);
            mLoadingDialogStr.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        getActivity().finish();
                    }

                    return false;
                }
            });
        }
    }

    /**
     * 取消等待对话框
     */
    protected void dismissLoadingDialog() {
        // Each dialog is dismissed only while it is showing and the activity is not finishing, so
        // a call with nothing shown does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && !getActivity().isFinishing()) {
            mLoadingDialog.dismiss();
        }
        try {
            if (mLoadingDialogStr != null && mLoadingDialogStr.isShowing() && !getActivity().isFinishing()) {
                mLoadingDialogStr.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消等待对话框成功
     */
    private void dismissLoadingSuccessDialog() {
        // For the plain success dialog only the finish flag matters; the intent is not used.
        if (mLoadingSuccessDialog != null && mLoadingSuccessDialog.isShowing() && !getActivity().isFinishing()) {
            mLoadingSuccessDialog.dismiss();
            if (isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }

        if (mLoadingSuccessDialogStr != null && mLoadingSuccessDialogStr.isShowing() && !getActivity().isFinishing()) {
            mLoadingSuccessDialogStr.dismiss();
            // With an intent and an activity, the new screen is started before that activity is
            // finished; with intent null and the flag true, the activity is just finished.
            if (intent != null && activity != null) {
                startActivity(intent);
                activity.finish();
            }
            if (intent == null && isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }

        }
    }

    /**
     * 取消等待对话框失败
     */
    private void dismissLoadingErrorDialog() {
        // Same decisions as dismissLoadingSuccessDialog, applied to the two error dialogs.
        if (mLoadingErrorDialog != null && mLoadingErrorDialog.isShowing() && !getActivity().isFinishing()) {
            mLoadingErrorDialog.dismiss();
            if (isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        if (mLoadingErrorDialogStr != null && mLoadingErrorDialogStr.isShowing() && !getActivity().isFinishing()) {
            mLoadingErrorDialogStr.dismiss();
            if (intent != null && activity != null) {
                startActivity(intent);
                activity.finish();
            }
            if (intent == null && isActivityFinish) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialogs go with the fragment, and the pending prompt timers, which would reach
        // getActivity() after it has gone, are cancelled.
        for (Dialog dialog : new Dialog[]{mLoadingDialog, mLoadingDialogStr, mLoadingSuccessDialog,
                mLoadingSuccessDialogStr, mLoadingErrorDialog, mLoadingErrorDialogStr}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cancelling drops tasks still queued, and clearing the field makes the next schedule
        // build a fresh Timer, since a cancelled Timer accepts no new tasks.
        if (mDismissLoadingSuccessDialogTimer != null) {
            mDismissLoadingSuccessDialogTimer.cancel();
            mDismissLoadingSuccessDialogTimer = null;
        }
        if (mDismissLoadingErrorDialogTimer != null) {
            mDismissLoadingErrorDialogTimer.cancel();
            mDismissLoadingErrorDialogTimer = null;
        }
    }

    /**
     * Runs action on the UI thread while this page is attached. A server reply or a timer tick
     * that comes after the page or its host has gone is dropped.
     */
    protected void runOnUiThread(final Runnable action) {
        // The activity is read once here, so a later detach cannot make the post itself fail;
        // isAdded is checked again when the task actually runs.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Between posting and running the fragment may have been removed, in which
                    // case the action is skipped.
                    if (isAdded()) {
                        action.run();
                    }
                }
            });
        }
    }

	/** 初始化布局
	 * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

	/** 初始化基本数据
	 * @param savedInstanceState
     */
    protected void initBaseData(Bundle savedInstanceState){};

	/** 初始化数据
	 * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);
}
