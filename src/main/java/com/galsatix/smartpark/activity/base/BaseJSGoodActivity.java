/*
 * Base activity that gives subclasses two behaviours: a ParkingOverTimeEvent shows a
 * ParkingOverTimePopupWindow when the user is logged in and the activity is in the foreground, and
 * a repeat start of the same target within 500 ms is dropped. mContext is only set in
 * initBaseData, so the event handler needs that to have run first.
 */
package com.galsatix.smartpark.activity.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galsatix.jsjklibrary.activity.BaseJSJKActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.view.ParkingOverTimePopupWindow;

public abstract class BaseJSGoodActivity extends BaseJSJKActivity {
    protected GlobalApplication mContext;
    /**
     * Set in onResume and cleared in onStop; onPause leaves it true, so a paused but still visible
     * activity still counts as foreground.
     */
    private boolean isFornt; //应用是否位于前台
    /**
     * 记录当前的类名和启动时间，防止快速点击启动同一页面
     */
    private String mActivityJumpTag;
    private long mClickTime;

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        super.initBaseView(savedInstanceState);
    }

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) this.getApplicationContext();
    }

    public void onEventMainThread(ParkingOverTimeEvent event) {
        if (mContext.isLogin() && isFornt) {
            new ParkingOverTimePopupWindow(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFornt = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFornt = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Activity.startActivity also ends up here, so plain starts are filtered too; a blocked start
     * is dropped silently with no result delivered.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 限制自身启动频率  至少500ms重复启动
     */
    protected boolean checkDoubleClick(Intent intent) {
        String className;
        // The key is the explicit component's class name, otherwise the action; an intent with
        // neither always passes and leaves the stored tag and time unchanged.
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            if (intent.getAction() == null) {
                return true;
            } else {
                className = intent.getAction();
            }
        }
        boolean clickFlag = true;

        //两次点击间隔不能少于500ms
        int intervalTime = 500;
        // Example: the same target started at uptime 1000 and again at 1300 gives 1000 >= 800, so
        // the second start is blocked; at 1600 instead, 1000 >= 1100 fails and the start passes.
        if (className.equals(mActivityJumpTag) && mClickTime >= SystemClock.uptimeMillis() - intervalTime) {
            //点击频繁
            Log.e("111111111", "checkDoubleClick: 点击频繁");
            clickFlag = false;
        }
        // Tag and time are updated even for a blocked start, so taps less than 500 ms apart keep
        // extending the block.
        mActivityJumpTag = className;
        mClickTime = SystemClock.uptimeMillis();
        return clickFlag;
    }
}
