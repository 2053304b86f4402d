/*
 * Stand-in for Getui's GTIntentService: the base of the app's push receiver service
 * (registered with PushManager.registerPushIntentService and declared in the manifest).
 * PushManager starts it with Context.startService; each start carries one event, which
 * onStartCommand (main thread) hands to the matching callback with this service as context:
 * service pid, client id, online state, or a pass-through message. Under Robolectric a started
 * service is only recorded: the host runs it, e.g.
 *   Robolectric.buildService(cls, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).
 * The stand-in makes no commands or notifications, so the last three callbacks are never called.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_PID = "gt_pid";
    static final String EXTRA_CLIENT_ID = "gt_client_id";
    static final String EXTRA_ONLINE = "gt_online";
    static final String EXTRA_TASK_ID = "gt_task_id";
    static final String EXTRA_MESSAGE_ID = "gt_message_id";
    static final String EXTRA_PAYLOAD = "gt_payload";

    static final int EVENT_PID = 1;
    static final int EVENT_CLIENT_ID = 2;
    static final int EVENT_ONLINE = 3;
    static final int EVENT_MESSAGE = 4;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
                case EVENT_PID:
                    onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
                    break;
                case EVENT_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case EVENT_ONLINE:
                    onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case EVENT_MESSAGE:
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK_ID),
                            intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getStringExtra(EXTRA_CLIENT_ID),
                            intent.getByteArrayExtra(EXTRA_PAYLOAD)));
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
