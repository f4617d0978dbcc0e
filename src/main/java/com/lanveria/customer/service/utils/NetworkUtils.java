/*
 * Reports whether the device has a connected network and what kind, and finds the device's IPv4
 * and hardware addresses by walking its network interfaces. Each method is static and reads the
 * system's state on every call, so nothing is cached between calls. The address lookups return the
 * first match in the order the system lists interfaces, and "" when none matches or the lookup
 * throws.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state and addresses of the device.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		// A null context cannot reach the connectivity service, so it counts as offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service or no active network, info stays null and the result is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile", "other" or "none". */
	public static String getConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any type besides Wi-Fi and mobile, such as ethernet, falls to "other".
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "other";
		}
	}

	/** The first IPv4 address that is not a loopback one, or "". */
	public static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// An enumeration failure falls through to "".
			e.printStackTrace();
		}
		return "";
	}

	/** The hardware address of the first interface that has one, as "aa:bb:..", or "". */
	public static String getMacAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces with no hardware address, such as loopback, give null or an empty
				// array and are skipped.
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// The mask keeps each byte in 0-255 and the colon goes before every byte
						// but the first, so {0x02, 0xAB} gives "02:ab".
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
