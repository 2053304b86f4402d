/*
 * Finds a local IPv4 address by walking every network interface and each of its addresses.
 */
package com.galsatix.smartpark.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetWorkUtils {

    /**
     * 本机 IPv4 地址（非回环），没有时返回空字符串
     */
    public static String getLocalIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in enumeration order, so with several
            // interfaces the result depends on that order. IPv6 addresses are skipped. A null
            // interface list ends the loop at once.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException falls through to the empty string, the same result as finding no
            // address.
            e.printStackTrace();
        }
        return "";
    }
}
