/*
 * Provides an abstract base activity that sets a fixed layout with a title-bar slot and a content
 * frame. Subclasses fill it through hooks that onCreate calls in a fixed order: status bar, base
 * view, initView, base data, initData. Content goes in through setCustomView, and the title bar
 * through setCustomTitleBar or setCustomTitle, which share one lazily inflated title view that is
 * attached once. Loading, success and error dialogs are built on first use and reused; Timer tasks
 * dismiss success and error dialogs 1500 ms after showing, and the shared activity, intent and
 * finish-flag fields decide what happens on dismissal.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.jsjklibrary.widgets.LoadingProgressDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressErrorDialog;
import com.galsatix.jsjklibrary.widgets.LoadingProgressSuccessDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so title-bar clicks route to doBack and titleBarDoMore; subclasses
 * must implement initView and initData.
 */
public abstract class BaseJSJKActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in initBaseView, so setCustomView and the title methods work only after it has run,
	 * as they do when called from initView.
	 */
	protected LayoutInflater mLayoutInflater;

	/**
	 * Holds only the view from the latest setCustomView call; views added by earlier calls stay in
	 * the frame.
	 */
	protected View mContentView;

	/**
	 * Inflated at most once, so whichever of setCustomTitleBar or setCustomTitle runs first
	 * decides its layout and later calls reuse it.
	 */
	private View mViewTitleBar;

	private RelativeLayout llTitlebar;

	private FrameLayout flContentBase;

	// 进度加载
	private LoadingProgressDialog mLoadingDialog;
	/**
	 * The Str variants are built with a caller message, while the plain ones keep the dialog's
	 * default text.
	 */
	private LoadingProgressDialog mLoadingDialogStr;
	// 成功提示框,1.5秒后自动消失
	private LoadingProgressSuccessDialog mLoadingSuccessDialog;
	private LoadingProgressSuccessDialog mLoadingSuccessDialogStr;
	// 错误提示框,1.5秒后自动消失
	private LoadingProgressErrorDialog mLoadingErrorDialog;
	private LoadingProgressErrorDialog mLoadingErrorDialogStr;

	/**
	 * Created by the first success dialog, then cancelled and cleared in onDestroy.
	 */
	private Timer mDismissLoadingSuccessDialogTimer;

	/**
	 * Last message given to each dialog kind; setLoadingDialogCancelable builds the message dialog
	 * with mProgressingPropmptyStr, which is still null if no message was shown yet.
	 */
	private String mProgressingPropmptyStr;
	private String mProgressSuccessPropmptyStr;
	private String mProgressErrorPropmptyStr;
	/**
	 * Set only by the four-argument show methods and kept afterwards, so they also govern later
	 * dismissals until overwritten.
	 */
	private Intent intent;
	private BaseJSJKActivity activity;
	// 提示框消失时是否关闭界面
	private Boolean isActivityFinish = false;
	private ImageView mIvBack;


	/**
	 * Guards initTitleBar so the title view is added to the container once, whichever title method
	 * calls it.
	 */
	private boolean isInitTitleBar = false;

	private boolean isSetTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initBaseView, since the platform rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setStatusBar();
		// initBaseView runs before initView so the inflater and content frame exist when a
		// subclass calls setCustomView.
		initBaseView(savedInstanceState);
		initView(savedInstanceState);
		initBaseData(savedInstanceState);
		initData(savedInstanceState);
	}

	/**
	 * 设置状态栏的透明
	 */
	protected void setStatusBar() {
		StatusBarUtil.transparencyBar(this);
		StatusBarUtil.StatusBarLightMode(this);
	}

	/**
	 * 加载base_activity布局
	 */
	protected void initBaseView(Bundle savedInstanceState) {
		// activity_base must contain both fl_content_base and ll_titlebar, which later lookups
		// cast without checks.
		setContentView(R.layout.activity_base);
		flContentBase = (FrameLayout) findViewById(R.id.fl_content_base);
		mLayoutInflater = getLayoutInflater();
	}

	/**
	 * 初始化自定义View
	 */
	protected void setCustomView(int layoutId) {
		// Inflating with a null parent drops the layout root's XML params, so the explicit
		// MATCH_PARENT params on the next line decide its size.
		mContentView = mLayoutInflater.inflate(layoutId, null);
		// Each call adds another child, and FrameLayout stacks them on top of each other.
		flContentBase.addView(mContentView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置自定义标题栏
	 */
	protected void setCustomTitleBar(int layoutId) {
		// A second call with a different layoutId is ignored because the view already exists.
		if (mViewTitleBar == null)
			mViewTitleBar = mLayoutInflater.inflate(layoutId, null);
		initTitleBar();
	}


	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 标题栏
		if (!isInitTitleBar) {
			// iv_back is optional; without it no back click is wired.
			mIvBack = (ImageView) mViewTitleBar.findViewById(R.id.iv_back);

			if (mIvBack != null) {
				mIvBack.setOnClickListener(this);
			}

			// The container lives in the activity layout, not in the title view, so it is looked
			// up on the activity.
			llTitlebar = (RelativeLayout) findViewById(R.id.ll_titlebar);
			llTitlebar.addView(mViewTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			llTitlebar.setVisibility(View.VISIBLE);
			isInitTitleBar = true;
		}
	}

	/**
	 * 显示标题栏
	 */
	protected void showTitleBar() {
		// Does nothing until a title method has initialized the title bar.
		if (llTitlebar != null && mViewTitleBar != null){
			Log.d("TAG","showTitleBar is run");
			llTitlebar.setVisibility(View.VISIBLE);
			// Added back only when hideTitleBar took it out; an attached view cannot be added again.
			if (mViewTitleBar.getParent() == null)
				llTitlebar.addView(mViewTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 隐藏标题栏
	 */
	protected void hideTitleBar() {
		if (llTitlebar != null && mViewTitleBar != null){
			Log.d("TAG","hideTitleBar is run");
			Log.d("TAG","childout->" + llTitlebar.getChildCount());
			// Removes the title view and any other children but leaves the container visible;
			// showTitleBar can re-add it because its parent is then null.
			llTitlebar.removeAllViews();
		}
	}

	/**
	 * 标题栏显示文字
	 *
	 * @param title 如果标题过长，title需自行处理，避免标题遮挡四周图标
	 */
	protected void setCustomTitle(String title) {
		isSetTitle = true;
		if (mViewTitleBar == null)
			mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
		initTitleBar();

		// The title view must contain tv_title; a custom layout from setCustomTitleBar without it
		// makes findViewById return null and setText throw.
		TextView tvTitleName = (TextView) mViewTitleBar.findViewById(R.id.tv_title);
		tvTitleName.setText(title);

	}

	/**
	 * 标题栏显示文字
	 *
	 * @param titleResId 如果标题过长，title需自行处理，避免标题遮挡四周图标
	 */
	protected void setCustomTitle(int titleResId) {
		isSetTitle = true;
		if (mViewTitleBar == null)
			mViewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
		initTitleBar();

		TextView tvTitleName = (TextView) mViewTitleBar.findViewById(R.id.tv_title);
		tvTitleName.setText(titleResId);
	}


	/************************************* 提示框 start *********************************************/

	/**
	 * 显示默认进度提示框
	 */
	protected void showDefaultLoadingDialog() {
		// Showing is skipped once finish has been called on this activity.
		if (!isFinishing()) {
			if (mLoadingDialog != null)
				mLoadingDialog.show();
			else {
				mLoadingDialog = new LoadingProgressDialog(this);
				mLoadingDialog.show();
			}
		}
	}

	/**
	 * 显示默认进度提示框
	 */
	protected void showDefaultLoadingDialog(String msg) {
		mProgressingPropmptyStr = msg;
		Log.i("info", "2=======");

		if (!isFinishing()) {
			// The dialog is built once and reused; each call shows it with this call's message.
			if (mLoadingDialogStr != null) {
				((TextView) mLoadingDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressingPropmptyStr);
				mLoadingDialogStr.show();

				Log.i("info", "3=======");

			} else {
				mLoadingDialogStr = new LoadingProgressDialog(this, mProgressingPropmptyStr);
				mLoadingDialogStr.show();

				Log.i("info", "4=======");
			}
		}
	}


	/**
	 * 1.5秒后自动消失的成功提示框
	 */
	protected void showDefaultLoadingSuccessDialog() {
		if (!isFinishing()) {
			if (mLoadingSuccessDialog != null)
				mLoadingSuccessDialog.show();
			else {
				mLoadingSuccessDialog = new LoadingProgressSuccessDialog(this);
				mLoadingSuccessDialog.show();
			}
			// Each call schedules another 1500 ms task. For example, shows at t=0 and t=1000 ms
			// mean the task at t=1500 dismisses the second showing after only 500 ms, and the task
			// at t=2500 finds nothing showing.
			dismissLoadingSuccessDialogAfterOneSecond();
		}
	}

	/**
	 * 1.5秒后自动消失的成功提示框
	 */
	protected void showDefaultLoadingSuccessDialog(String msg) {
		mProgressSuccessPropmptyStr = msg;
		if (!isFinishing()) {
			if (mLoadingSuccessDialogStr != null) {
				((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
				mLoadingSuccessDialogStr.show();
			} else {
				mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(this, mProgressSuccessPropmptyStr);
				mLoadingSuccessDialogStr.show();
			}
			dismissLoadingSuccessDialogAfterOneSecond();
		}
	}


	/**
	 * 1.5秒后自动消失的错误提示框,消失后可跳转或关闭界面
	 */
	protected void showDefaultLoadingErrorDialog(BaseJSJKActivity activity, String msg, Boolean isActivityFinish, Intent intent) {
		mProgressErrorPropmptyStr = msg;
		// These three fields are shared by success and error dismissal, so a later call replaces
		// what a still-pending dialog will use.
		this.activity = activity;
		this.isActivityFinish = isActivityFinish;
		this.intent = intent;

		if (!isFinishing()) {
			if (mLoadingErrorDialogStr != null) {
				((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
				mLoadingErrorDialogStr.show();
			} else {
				mLoadingErrorDialogStr = new LoadingProgressErrorDialog(this, mProgressErrorPropmptyStr);
				mLoadingErrorDialogStr.show();
			}
			dismissLoadingErrorDialogAfterOneSecond();
		}
	}

	/**
	 * 1.5秒后自动消失的错误提示框
	 */
	protected void showDefaultLoadingErrorDialog() {
		if (!isFinishing()) {
			if (mLoadingErrorDialog != null)
				mLoadingErrorDialog.show();
			else {
				mLoadingErrorDialog = new LoadingProgressErrorDialog(this);
				mLoadingErrorDialog.show();
			}
			dismissLoadingErrorDialogAfterOneSecond();
		}
	}

	/**
	 * 1.5秒后自动消失的错误提示框
	 */
	protected void showDefaultLoadingErrorDialog(String msg) {

		mProgressErrorPropmptyStr = msg;

		if (!isFinishing()) {
			if (mLoadingErrorDialogStr != null) {
				((TextView) mLoadingErrorDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressErrorPropmptyStr);
				mLoadingErrorDialogStr.show();
			} else {
				mLoadingErrorDialogStr = new LoadingProgressErrorDialog(this, mProgressErrorPropmptyStr);
				mLoadingErrorDialogStr.show();
			}
			dismissLoadingErrorDialogAfterOneSecond();
		}
	}

	/**
	 * 1.5秒后自动消失的成功提示框,消失后可跳转或关闭界面
	 */
	protected void showDefaultLoadingSuccessDialog(BaseJSJKActivity activity, String msg, Boolean isActivityFinish, Intent intent) {

		mProgressSuccessPropmptyStr = msg;

		this.activity = activity;
		this.isActivityFinish = isActivityFinish;
		this.intent = intent;

		if (!isFinishing()) {
			if (mLoadingSuccessDialogStr != null) {
				((TextView) mLoadingSuccessDialogStr.findViewById(R.id.tv_loading_progress_prompty)).setText(mProgressSuccessPropmptyStr);
				mLoadingSuccessDialogStr.show();
			} else {
				mLoadingSuccessDialogStr = new LoadingProgressSuccessDialog(this, mProgressSuccessPropmptyStr);
				mLoadingSuccessDialogStr.show();
			}
			dismissLoadingSuccessDialogAfterOneSecond();
		}

	}


	/**
	 * 1.5秒后消失成功提示框
	 */
	private void dismissLoadingSuccessDialogAfterOneSecond() {
		// One Timer holds every pending dismissal, so onDestroy cancels them all. The dialog is
		// dismissed 1500 ms after it is shown.
		if (mDismissLoadingSuccessDialogTimer == null)
			mDismissLoadingSuccessDialogTimer = new Timer();
		// The task runs on the Timer's own background thread, and dismissLoadingSuccessDialog is
		// called from there.
		mDismissLoadingSuccessDialogTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				dismissLoadingSuccessDialog();
			}
		}, 1500);
	}

	private Timer mDismissLoadingErrorDialogTimer;

	/**
	 * 1.5秒后消失错误提示框
	 */
	private void dismissLoadingErrorDialogAfterOneSecond() {
		if (mDismissLoadingErrorDialogTimer == null)
			mDismissLoadingErrorDialogTimer = new Timer();
		mDismissLoadingErrorDialogTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				dismissLoadingErrorDialog();

			}
		}, 1500);
	}


	/**
	 * 设置进度提示框可否取消,不可取消时按返回键关闭界面
	 */
	protected void setLoadingDialogCancelable(boolean cancelable) {

		// true only enables cancelling by outside touch; false also turns off back-key cancelling
		// and makes back finish the activity instead.
		if (cancelable) {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingProgressDialog(this);
			}
			mLoadingDialog.setCanceledOnTouchOutside(true);

			if (mLoadingDialogStr == null) {
				mLoadingDialogStr = new LoadingProgressDialog(this, mProgressingPropmptyStr);
			}
			mLoadingDialogStr.setCanceledOnTouchOutside(true);
		} else {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingProgressDialog(this);
			}
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Checking for repeat count 0 reacts to the first back event only, and
					// returning false leaves the event unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						finish();
					}
					return false;
				}
			});


			if (mLoadingDialogStr == null) {
				mLoadingDialogStr = new LoadingProgressDialog(this, mProgressingPropmptyStr);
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
	 * 消失进度提示框
	 */
	protected void dismissLoadingDialog() {
		// Dismissal is skipped when the dialog is not showing; a finishing activity (onDestroy
		// calls this) still dismisses it, so its window does not outlive the activity.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mLoadingDialogStr != null && mLoadingDialogStr.isShowing()) {
			mLoadingDialogStr.dismiss();
		}
	}

	/**
	 * 消失成功提示框展示
	 */
	private void dismissLoadingSuccessDialog() {
		// For the plain dialog only the finish flag matters; any stored intent is ignored.
		if (mLoadingSuccessDialog != null && mLoadingSuccessDialog.isShowing() && !isFinishing()) {
			mLoadingSuccessDialog.dismiss();
			if (isActivityFinish) {
				if (activity != null)
					activity.finish();
			}

		}

		// With both intent and activity set, the intent starts from this activity and the given
		// activity finishes. With no intent and the flag true, the activity just finishes. An
		// intent with a null activity takes neither branch.
		if (mLoadingSuccessDialogStr != null && mLoadingSuccessDialogStr.isShowing() && !isFinishing()) {
			mLoadingSuccessDialogStr.dismiss();
			if (intent != null && activity != null) {
				startActivity(intent);
				activity.finish();
			}
			if (intent == null && isActivityFinish) {
				if (activity != null)
					activity.finish();
			}

		}
	}

	/**
	 * 消失错误提示框展示
	 */
	private void dismissLoadingErrorDialog() {
		// Follows the same dismissal rules as dismissLoadingSuccessDialog, applied to the error
		// dialogs.
		if (mLoadingErrorDialog != null && mLoadingErrorDialog.isShowing() && !isFinishing()) {
			mLoadingErrorDialog.dismiss();
			if (isActivityFinish) {
				if (activity != null)
					activity.finish();
			}
		}

		if (mLoadingErrorDialogStr != null && mLoadingErrorDialogStr.isShowing() && !isFinishing()) {
			mLoadingErrorDialogStr.dismiss();
			if (intent != null && activity != null) {
				startActivity(intent);
				activity.finish();
			}
			if (intent == null && isActivityFinish) {
				if (activity != null)
					activity.finish();
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Ids are compared with if-else because R ids in a library module are not constants, so a
		// switch would not compile.
		int id = v.getId();
		if (id == R.id.iv_back) {
			doBack();
		} else if (id == R.id.iv_more) {
			// initTitleBar registers only iv_back, so the more views reach here only if a subclass
			// sets this activity as their listener.
			titleBarDoMore(v);
		} else if (id == R.id.tv_more) {
			titleBarDoMore(v);
		}
	}



	/**
	 * Finishes by default; subclasses override it to change what the back icon does.
	 */
	protected void doBack() {
		finish();
	}

	/**
	 * Empty by default; subclasses override it to handle the more views.
	 */
	protected void titleBarDoMore(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the loading dialogs are dismissed here, while the timers below stop the success and
		// error auto-dismissals.
		dismissLoadingDialog();
		// Cancels pending success and error auto-dismisses so their tasks do not run after the
		// activity is destroyed.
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
	 * 页面初始化
	 */
	protected abstract void initView(Bundle savedInstanceState);

	/**
	 * 父类初始化数据
	 */
	protected void initBaseData(Bundle savedInstanceState) {

	}

	/**
	 * 子类初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);


}
