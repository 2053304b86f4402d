/*
 * Stand-in for Getui's PushService: the push connection service an app declares (by a subclass)
 * in its manifest, started by PushManager.initialize. Getui's server can't be had here: once
 * started, it tells PushManager the connection is up, and PushManager plays the connection
 * in-process.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().pushServiceStarted();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
