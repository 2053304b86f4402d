/*
 * Tests that a listener added to NetChangeReceiver's static list is told of each real network
 * change. Changes are driven through Robolectric's ConnectivityManager shadow and the system
 * connectivity broadcast. The test compares the ordered list of NetChangeEvent values the listener
 * collected.
 */
package com.galsatix.jsjklibrary.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsatix.jsjklibrary.common.NetChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The network watcher the app registers at start: its listeners hear of every change. */
@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {

    /** The device switches to this network (null: none) and the system broadcasts the change. */
    private static void network(Integer type) {
        Application app = RuntimeEnvironment.getApplication();
        // A null type means no active network. Otherwise the network is a connected network of the
        // given ConnectivityManager type.
        NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast is queued on the main looper. The idle on the next line delivers it to the
        // receiver before the helper returns, so each call is one finished change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listenersHearEveryChangeOfNetwork() {
        List<Integer> heard = new ArrayList<>();
        // The list is static, so the listener is added through the class and needs no receiver
        // instance.
        NetChangeReceiver.mListeners.add(heard::add);
        network(null);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_WIFI);
        network(null);
        network(ConnectivityManager.TYPE_MOBILE);
        // A trace of the eight steps: null hears nothing, then wifi gives CONNECT_TO_WIFI, and
        // wifi again hears nothing. Mobile gives WIFI_TO_GPRS, and mobile again hears nothing.
        // Wifi gives GPRS_TO_WIFI, null gives DISCONNECTED, and mobile gives CONNECT_TO_GPRS. So
        // eight broadcasts make five events, and a repeat of the same network is not reported.
        assertEquals(Arrays.asList(NetChangeEvent.CONNECT_TO_WIFI, NetChangeEvent.WIFI_TO_GPRS, NetChangeEvent.GPRS_TO_WIFI,
                NetChangeEvent.DISCONNECTED, NetChangeEvent.CONNECT_TO_GPRS), heard);
    }
}
