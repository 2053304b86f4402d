/*
 * Base fragment activity that keeps a foreground flag between onResume and onStop and shows the
 * parking overtime popup for a logged-in user when a ParkingOverTimeEvent arrives. It also
 * relaunches the app when the system recreates it without a login. initView and initData are given
 * bodies here, so subclasses are not forced to implement them.
 */
package com.galsatix.smartpark.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragmentActivity;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.view.ParkingOverTimePopupWindow;

public abstract class BaseJSGoodFragmentActivity extends BaseJSJKFragmentActivity {
    protected GlobalApplication mContext;
    private boolean isFornt; //应用是否位于前台

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        super.initBaseView(savedInstanceState);
    }

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) this.getApplicationContext();
        L.d(getClass(), "context = " + mContext + ", isLogin=" + (mContext == null ? " not login " : mContext.isLogin()) + ", savedInstanceState = " + savedInstanceState);
        //用户未登录且页面由系统重建时，重启应用
        if ((mContext == null || (!mContext.isLogin())) && savedInstanceState != null) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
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
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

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

    @Override
    protected void initView(Bundle savedInstanceState) {
    }
}
