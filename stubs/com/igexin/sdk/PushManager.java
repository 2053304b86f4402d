/*
 * Stand-in for Getui's PushManager. Getui's push server can't be had here, so the connection is
 * played in-process:
 * - initialize(Context) gives this install a client id (32 hex digits, made once and kept in the
 *   shared preferences "getui_standin", as Getui keeps its cid per install) and starts the push
 *   service the app declares in its manifest (its subclass of PushService), which holds the
 *   connection: the connection is up once that service has started.
 * - Once connected and registerPushIntentService has run (either order), the registered
 *   GTIntentService is started with the client id.
 * - PushManager.deliver(byte[] payload)  (stand-in only) is a pass-through message
 *   arriving from the server: when connected and a service is registered, that service is
 *   started with it (onReceiveMessageData) and true is answered; otherwise the message is lost
 *   and false is answered.
 * Events and the push service start go through Context.startService (see GTIntentService for
 * Robolectric).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private String clientId;
    private Class<? extends GTIntentService> intentService;
    private Class<? extends GTIntentService> toldClientId;
    private boolean connected;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = appContext.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
            clientId = prefs.getString("cid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("cid", clientId).apply();
            }
        }
        if (!connected) {
            startPushService();
        }
        announce();
    }

    /** Starts the app's declared PushService subclass; none declared: no connection. */
    private void startPushService() {
        try {
            ServiceInfo[] services = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                if (PushService.class.isAssignableFrom(Class.forName(service.name))) {
                    appContext.startService(new Intent().setClassName(appContext, service.name));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Called by PushService when it has started: the connection is up. */
    synchronized void pushServiceStarted() {
        connected = true;
        announce();
    }

    public synchronized <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        intentService = userIntentService;
        announce();
    }

    /** Stand-in only: a pass-through message with this payload arrives from the push server. */
    public static boolean deliver(byte[] payload) {
        return INSTANCE.receive(payload);
    }

    private synchronized boolean receive(byte[] payload) {
        if (!connected || intentService == null) {
            return false;
        }
        appContext.startService(event(GTIntentService.EVENT_MESSAGE).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        return true;
    }

    /** Tells a newly registered service, once, its client id. */
    private void announce() {
        if (!connected || intentService == null || intentService == toldClientId) {
            return;
        }
        toldClientId = intentService;
        appContext.startService(event(GTIntentService.EVENT_CLIENT_ID).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    private Intent event(int kind) {
        return new Intent(appContext, intentService).putExtra(GTIntentService.EXTRA_EVENT, kind);
    }
}
