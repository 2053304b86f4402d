/*
 * Keeps one network status in static fields shared by all receiver instances. It updates that
 * status on each CONNECTIVITY_ACTION broadcast from the active network: wifi or mobile moves it to
 * a connect or switch state based on its previous value, and no active network sets DISCONNECTED.
 * Whenever the status changes, each handler in mListeners gets the new value.
 */
package com.galsatix.jsjklibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galsatix.jsjklibrary.common.NetChangeEvent;

import java.util.ArrayList;

/**
 * 监听网络改变的广播
 */
public class NetChangeReceiver extends BroadcastReceiver {
	/** 保存监听者的容器 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	/**
	 * Counters are static, so they are shared by all receiver instances and reset to 0 when a
	 * change is reported.
	 */
	private static int gprsCount = 0;

	private static int wifiCount = 0;

	public static final String BOOT_COMPLETED_ACTION = "com.way.action.BOOT_COMPLETED";

	/**
	 * Current status, readable from anywhere; it stays 0 until a broadcast assigns it and keeps
	 * its value across receiver instances.
	 */
	public static int netWorkStatus ;
	
	/**
	 * Snapshot of netWorkStatus taken at the start of each onReceive; the -1 start value is
	 * overwritten before it is read.
	 */
	private  int oldNetWorkStatus = -1;

	/** 监听者接口 */
	public interface EventHandler {
		/**
		 * Gets the new status, one of the NetChangeEvent values assigned in onReceive.
		 */
		void onNetChange(int netMobile);
	}

	/**
	 * Example trace: from DISCONNECTED, a wifi broadcast gives CONNECT_TO_WIFI, a mobile one then
	 * gives WIFI_TO_GPRS, and wifi again gives GPRS_TO_WIFI; a second wifi broadcast in a row
	 * keeps CONNECT_TO_WIFI or GPRS_TO_WIFI.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		oldNetWorkStatus = netWorkStatus;
		if(TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			
			// getActiveNetworkInfo returns null when there is no default network, which is the
			// only path to DISCONNECTED.
			if(netInfo != null){
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){  // wifi
					wifiCount++;
					Log.d("TAG", "Net Change wifiCount = "+wifiCount);
					// Wifi after a mobile network marks GPRS_TO_WIFI.
					if(netWorkStatus == NetChangeEvent.CONNECT_TO_GPRS || netWorkStatus == NetChangeEvent.WIFI_TO_GPRS){
						netWorkStatus = NetChangeEvent.GPRS_TO_WIFI;
					}
					if(wifiCount%1 == 0){
						if(netWorkStatus == NetChangeEvent.DISCONNECTED){
							Log.d("TAG", "open wifi  netWorkStatus = "+netWorkStatus);
							netWorkStatus = NetChangeEvent.CONNECT_TO_WIFI;
						}
					}
				}else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE ){  //gprs
					gprsCount ++;
					Log.d("TAG", "onNetChange() gprsCount="+ gprsCount );
					// A mobile network after wifi marks WIFI_TO_GPRS.
					if(netWorkStatus == NetChangeEvent.CONNECT_TO_WIFI || netWorkStatus == NetChangeEvent.GPRS_TO_WIFI){
						netWorkStatus = NetChangeEvent.WIFI_TO_GPRS;
					}
					if(gprsCount%1 == 0){
						if(netWorkStatus == NetChangeEvent.DISCONNECTED){
							Log.d("TAG", "open gprs  netWorkStatus = "+netWorkStatus);
							netWorkStatus = NetChangeEvent.CONNECT_TO_GPRS;
						}
					}
				} 
			}else{
				netWorkStatus = NetChangeEvent.DISCONNECTED;
			}
			Log.d("TAG", " oldNetWorkStatus = "+oldNetWorkStatus +" ; netWorkStatus = "+netWorkStatus);
			// Listeners are told of every change of status; a repeated broadcast changes nothing.
			if(oldNetWorkStatus != netWorkStatus){
				Log.d("TAG", "\ufffd\ufffd\ufffd\u037d\ufffd\ufffd netWorkStatus= "+netWorkStatus);
				wifiCount = 0;
				gprsCount = 0;
				
				if (mListeners.size() > 0)
				{
					// Handlers must not add to or remove from mListeners inside onNetChange, since
					// changing an ArrayList during this for-each throws
					// ConcurrentModificationException.
					for (EventHandler handler : mListeners)
					{
						handler.onNetChange(netWorkStatus);
					}
				}
			}
		}
	}
}
