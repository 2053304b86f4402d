/*
 * Stand-in for Getui's GTIntentService: the base of the app's push receiver service
 * (registered with PushManager.registerPushIntentService and declared in the manifest).
 * PushManager starts it with Context.startService; each start carries one event, which
 * onStartCommand (main thread) hands to the matching callback with this service as context:
 * the client id or a pass-through message. Under Robolectric a started service is only recorded:
 * the host runs it, e.g.
 *   Robolectric.buildService(cls, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_CLIENT_ID = "gt_client_id";
    static final String EXTRA_PAYLOAD = "gt_payload";

    static final int EVENT_CLIENT_ID = 1;
    static final int EVENT_MESSAGE = 2;

    /**
     * Getui's class also declares other callbacks, such as onReceiveOnlineState; this stub has
     * only these two.
     */
    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
                case EVENT_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case EVENT_MESSAGE:
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
