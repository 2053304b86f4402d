/*
 * Hosts the DCloud runtime in WEBAPP mode as the app's main screen. onCreate sets up EntryProxy
 * with a GlobalModeListener, takes the web app's main view from that listener and shows it inside
 * a new FrameLayout. Lifecycle callbacks, key events, configuration changes and activity results
 * are handed to EntryProxy, and key events reach the default Activity handling only when the
 * runtime does not consume them. The frame and the listener are kept in static fields so other
 * code can reach them.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class LanuchActivity extends Activity {
    boolean doHardAcc = true;
    EntryProxy mEntryProxy = null;
    /**
     * Replaced on every onCreate; it holds the web app's main view at index 0.
     */
    public static FrameLayout rootFrame = null;
    public static Activity instance = null;
    public static GlobalModeListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listener = new GlobalModeListener(this);
        mEntryProxy = EntryProxy.init(this, listener);
        mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        rootFrame = new FrameLayout(this);
        // listener.app is read right after mEntryProxy.onCreate, so the web app must already have
        // been started by then or this line throws.
        View mainView = listener.app.obtainWebAppRootView().obtainMainView();
        mainView.setVisibility(View.VISIBLE);
        rootFrame.addView(mainView, 0);
        setContentView(rootFrame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mEntryProxy.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flags are compared for exact equality, so an intent carrying these three flags plus
        // any other flag is still forwarded.
        if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runtime is stopped only when the activity is destroyed, not on every onStop.
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The runtime sees the key first; a true result ends handling, otherwise the default
        // Activity behaviour, such as back closing the screen, applies.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation is read from the current resources rather than from newConfig.
            int orientation = this.getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called; every result goes only to the runtime.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }
}
