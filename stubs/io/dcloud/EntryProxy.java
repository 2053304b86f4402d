// Stand-in for the DCloud H5+ runtime's EntryProxy: the process-wide entry a host activity (or
// fragment) drives. init registers a runtime core for the activity and its status listener;
// onCreate starts it, which calls onCoreReady then onCoreInitEnd before returning; the lifecycle,
// key and result calls are forwarded to the activity's cores; onStop stops them (a second
// onStop finds nothing left to stop).
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.Core;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

public class EntryProxy {
    private static EntryProxy instance;

    private final List<Host> hosts = new ArrayList<>();

    private static final class Host {
        final Activity activity;
        final Core core;

        Host(Activity activity, Core core) {
            this.activity = activity;
            this.core = core;
        }
    }

    private EntryProxy() {
    }

    public static synchronized EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        if (instance == null) {
            instance = new EntryProxy();
        }
        instance.hosts.add(new Host(activity, new Core(activity, listener)));
        return instance;
    }

    private List<Core> coresOf(Activity activity) {
        List<Core> cores = new ArrayList<>();
        for (Host host : hosts) {
            if (host.activity == activity) {
                cores.add(host.core);
            }
        }
        return cores;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode,
                         IOnCreateSplashView splashView) {
        for (Core core : coresOf(activity)) {
            core.start(savedInstanceState, mode, splashView);
        }
    }

    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        for (Core core : coresOf(activity)) {
            if (core.execute(type, args)) {
                return true;
            }
        }
        return false;
    }

    public void onPause(Activity activity) {
        for (Core core : coresOf(activity)) {
            core.pause();
        }
    }

    public void onResume(Activity activity) {
        for (Core core : coresOf(activity)) {
            core.resume();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (Core core : coresOf(activity)) {
            core.newIntent();
        }
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
        // The WebViews get the new configuration through their own view hierarchy; the runtime
        // keeps no orientation-dependent state.
    }

    public void onStop(Activity activity) {
        List<Core> cores = coresOf(activity);
        for (int i = hosts.size() - 1; i >= 0; i--) {
            if (hosts.get(i).activity == activity) {
                hosts.remove(i);
            }
        }
        for (Core core : cores) {
            core.stop();
        }
    }
}
