// Part of the stand-in for the DCloud H5+ runtime (not a DCloud API): the runtime core of one
// host (activity + ICoreStatusListener), created by EntryProxy. It calls the host's onCoreReady
// and onCoreInitEnd when started, keeps the web apps started for its activity, forwards the
// activity's lifecycle and back key to them, and stops them (then onCoreStop) on stop.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;

import java.util.ArrayList;
import java.util.List;

public final class Core implements ICore {
    private static final List<Core> live = new ArrayList<>();

    final Activity activity;
    Bundle savedInstanceState;
    final List<WebApp> apps = new ArrayList<>();
    private final ICoreStatusListener listener;
    private SDK.IntegratedMode mode;
    private boolean started;

    public Core(Activity activity, ICoreStatusListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // The most recently started, not yet stopped core of this activity.
    static Core of(Activity activity) {
        for (int i = live.size() - 1; i >= 0; i--) {
            if (live.get(i).activity == activity) {
                return live.get(i);
            }
        }
        return null;
    }

    public void start(Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
        if (started) {
            return;
        }
        started = true;
        this.savedInstanceState = savedInstanceState;
        this.mode = mode;
        live.add(this);
        if (splash != null) {
            splash.onCreateSplash(activity);
        }
        listener.onCoreReady(this);
        listener.onCoreInitEnd(this);
        if (splash != null) {
            splash.onCloseSplash();
        }
    }

    // A newly started web app sends the one in front to the background.
    void startApp(WebApp app) {
        if (!apps.isEmpty()) {
            apps.get(apps.size() - 1).pausedFor(app);
        }
        apps.add(app);
    }

    public boolean execute(ISysEventListener.SysEventType type, Object args) {
        // In WEBAPP mode the back key walks back the front webview's history; in WEBVIEW mode
        // the host handles back itself. Other events are not consumed.
        if (type == ISysEventListener.SysEventType.onKeyDown && mode == SDK.IntegratedMode.WEBAPP
                && !apps.isEmpty()) {
            int keyCode = (Integer) ((Object[]) args)[0];
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return apps.get(apps.size() - 1).back();
            }
        }
        return false;
    }

    public void pause() {
        for (WebApp app : apps) {
            app.pauseViews();
        }
    }

    public void resume() {
        for (WebApp app : apps) {
            app.resumeViews();
        }
    }

    public void newIntent() {
        for (WebApp app : apps) {
            app.fire("newintent");
        }
    }

    public void stop() {
        for (int i = apps.size() - 1; i >= 0; i--) {
            apps.get(i).stop();
        }
        apps.clear();
        live.remove(this);
        if (started) {
            started = false;
            listener.onCoreStop();
        }
    }
}
