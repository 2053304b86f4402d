/*
 * Stand-in for Getui's PushService: the push connection service an app declares (by a subclass)
 * in its manifest. Getui's server can't be had here, so it holds no connection: PushManager
 * plays the connection in-process.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
