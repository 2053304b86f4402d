/*
 * Application for this app. At start it registers a single process-wide connectivity receiver. It
 * builds one AppConfigImpl lazily and supplies the default banner and splash drawables. It reports
 * debug state from the installed package's flags. For debugging it shows a popup list of server
 * environments, which holds one entry built from Constants.BASE_URL.
 */
package com.galsatix.qjtc;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsatix.jsjklibrary.broadcast.NetChangeReceiver;
import com.galsatix.smartpark.adapter.EnvirAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.EnvirEntity;
import com.galsatix.smartpark.common.AppConfigImpl;
import com.galsatix.smartpark.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧停车（com.galsatix.qjtc）的 Application。
 */
public class QjtcApplication extends GlobalApplication {

    // 唯一的服务端环境：Constants 中配置的服务地址（即当前环境）
    private static final String ENVIR_TAG_LOCAL = "LOCAL";

    /**
     * Created on the first getAppConfig call and reused for the life of the process.
     */
    private AppConfigImpl mAppConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // 网络变化广播：targetSdk 24 起清单里声明的 CONNECTIVITY_ACTION 接收者收不到，在此运行时注册，
        // 整个进程只注册一次，NetChangeReceiver.mListeners 里的监听者都会收到每次变化
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int getDefaultBanner() {
        return R.drawable.ic_default_banner;
    }

    @Override
    public AppConfigImpl getAppConfig() {
        if (mAppConfig == null) {
            mAppConfig = new AppConfigImpl();
        }
        return mAppConfig;
    }

    @Override
    public int getLoadingBg() {
        return R.drawable.splash;
    }

    /**
     * 调试用：在 view 下方弹出服务端环境列表，当前环境高亮。
     */
    @Override
    public void openEnvirDialog(Activity act, View view) {
        List<EnvirEntity> envirList = new ArrayList<>();
        EnvirEntity local = new EnvirEntity();
        local.setEnvirTag(ENVIR_TAG_LOCAL);
        // The label appends the base URL to the localized name, so the popup shows which server is
        // in use.
        local.setEnvirName(getString(R.string.envir_dialog_local) + " " + Constants.BASE_URL);
        local.setUrl(Constants.BASE_URL);
        // H5 pages for this environment are loaded from the app's bundled assets, not from the
        // server.
        local.setH5Url("file:///android_asset/apps/jstapp/www/");
        // Marked as selected so the adapter highlights it as the current environment.
        local.setSelected(true);
        envirList.add(local);

        RecyclerView recyclerView = new RecyclerView(act);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        recyclerView.setAdapter(new EnvirAdapter(R.layout.item_envir, envirList));
        // The full-width popup is sized to fit its single-entry list. Focusable true lets it take
        // touches and the back key.
        PopupWindow popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击外部可关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Anchored just below view. No reference to it is kept, so it stays until the user
        // dismisses it.
        popupWindow.showAsDropDown(view);
    }

    @Override
    public boolean isDebug() {
        // Read from the installed package's flags, so it follows the debuggable setting of the
        // built app.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
