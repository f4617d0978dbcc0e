/*
 * Reports network connectivity to native code in two ways. A connectivity broadcast receiver, once
 * registered through enableConnectivityNetworkEvent, forwards each change to nativeEvent on the
 * render thread. Synchronous getters query the active network through a lazily cached
 * ConnectivityManager. Both paths classify a NetworkInfo with the same private helpers, so the
 * codes below are what native code receives. Mobile links are graded into 2G, 3G or 4G from the
 * telephony network type, with a subtype-name fallback.
 */
package com.lanveria.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

public class NetworkInfoImpl {
	/**
	 * Codes 0 to 3 are returned by getNetworkType; getNetworkSubType and the receiver reuse WIFI,
	 * ETHERNET and UNK, and replace MOBILE with one of the generation codes 10 to 13.
	 */
	public static final int NETWORK_TYPE_MOBILE = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_ETHERNET = 2;
	public static final int NETWORK_TYPE_UNK = 3;
	public static final int NETWORK_TYPE_2G = 10;
	public static final int NETWORK_TYPE_3G = 11;
	public static final int NETWORK_TYPE_4G = 12;
	public static final int NETWORK_TYPE_5G = 13;
	
	private static ConnectivityManager connManager = null;
	private static boolean isNetworkReg = false;
	
	/**
	 * With a NetworkInfo extra, connected state and subtype come from it; without one, connected
	 * is the inverse of EXTRA_NO_CONNECTIVITY and the subtype stays UNK. The subtype is computed
	 * even when disconnected, so a dropped Wi-Fi link reports false with WIFI.
	 */
	public static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Parcelable parcelable = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo networkInfo = null;
			boolean isNetworkConnected = false;
			int networkSubType = NETWORK_TYPE_UNK;
			if (parcelable != null) {
				networkInfo = (NetworkInfo) parcelable;
				isNetworkConnected = networkInfo.isConnected();					
				networkSubType = _getNetworkSubType(networkInfo);
			} else {
				isNetworkConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			}
			onNetworkEvent(isNetworkConnected, networkSubType);
		}
	};
	
	public static void init() {}
	
	static native void nativeEvent(boolean isNetworkAvailable, int networkSubType);
	
	/**
	 * Hops to the render thread so nativeEvent runs there rather than on the main thread that
	 * delivers broadcasts.
	 */
	public static void onNetworkEvent(final boolean isNetworkAvailable, final int networkSubType) {
		Device.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(isNetworkAvailable, networkSubType);
			}
		});
	}
	
	private static int _getMobileNetworkType(NetworkInfo networkInfo) {
		String networkSubTypeName = networkInfo != null ? networkInfo.getSubtypeName() : "";
		TelephonyManager tm = Device.getTelephonyManager();
		// Stays 0 when getNetworkType throws SecurityException for lack of permission, which falls
		// through to the subtype-name check in the default branch.
		int telephonyNetworkType = 0;
		try {
			telephonyNetworkType = tm.getNetworkType();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		switch (telephonyNetworkType) {
			case 14: //NETWORK_TYPE_EHRPD
			case 15: //NETWORK_TYPE_HSPAP
			case 3: // NETWORK_TYPE_UMTS
			case 5: // NETWORK_TYPE_EVDO_0
			case 6: // NETWORK_TYPE_EVDO_A
			case 8: // NETWORK_TYPE_HSDPA
			case 9: // NETWORK_TYPE_HSUPA
			case 10: // NETWORK_TYPE_HSPA
			case 12: // NETWORK_TYPE_EVDO_B
				return NETWORK_TYPE_3G;
			case 13: // NETWORK_TYPE_LTE
				return NETWORK_TYPE_4G;
			case 1: // NETWORK_TYPE_GPRS
			case 2: // NETWORK_TYPE_EDGE
			case 4: // NETWORK_TYPE_CDMA
			case 7: // NETWORK_TYPE_1xRTT
			case 11: // NETWORK_TYPE_IDEN
				return NETWORK_TYPE_2G;
			// Example: telephony type 0 with subtype name "wcdma" matches case-insensitively and
			// gives 3G; an empty name, as when networkInfo is null, gives UNK.
			default:
				// In china, 3G = UMTS or HSDPA or HSUPA or HSPA or TD-SCDMA or CDMA2000, 2G = GPRS or EDGE
				if (networkSubTypeName.equalsIgnoreCase("TD-SCDMA") ||
						networkSubTypeName.equalsIgnoreCase("WCDMA") ||
						networkSubTypeName.equalsIgnoreCase("CDMA2000")) {
					return NETWORK_TYPE_3G;
				} else {
					return NETWORK_TYPE_UNK;
				}
		}
	}
	
	/**
	 * Grades the link even if it is not connected; a null networkInfo or any other transport type
	 * yields UNK.
	 */
	private static int _getNetworkSubType(NetworkInfo networkInfo) {
		int networkSubType = NETWORK_TYPE_UNK;
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
					networkSubType = _getMobileNetworkType(networkInfo);
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkSubType = NETWORK_TYPE_WIFI;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					networkSubType = NETWORK_TYPE_ETHERNET;
					break;
				default:
					break;
			}
		}
		return networkSubType;
	}
	
	/**
	 * Unlike _getNetworkSubType, returns UNK for a network that exists but is not connected.
	 */
	private static int _getNetworkType(NetworkInfo networkInfo) {
		int networkType = NETWORK_TYPE_UNK;
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
					networkType = NETWORK_TYPE_MOBILE;
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkType = NETWORK_TYPE_WIFI;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					networkType = NETWORK_TYPE_ETHERNET;
					break;
				default:
					break;
			}
		}
		return networkType;
	}
	
	/**
	 * isNetworkReg keeps registration single: a second enable is ignored, and disable is skipped
	 * when nothing is registered, since unregisterReceiver throws IllegalArgumentException for a
	 * receiver it does not hold. Both calls use Device.getActivity(), so it must be the same
	 * activity for both.
	 */
	public static void enableConnectivityNetworkEvent(boolean bEnable) {
		if (bEnable) {
			if (!isNetworkReg) {
				isNetworkReg = true;
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				Device.getActivity().registerReceiver(networkReceiver, intentFilter);
			}
		} else {
			if (isNetworkReg) {
				isNetworkReg = false;
				Device.getActivity().unregisterReceiver(networkReceiver);
			}
		}
	}
	
	/**
	 * Created on first use and kept afterwards; synchronized so two threads calling first cannot
	 * race on the assignment.
	 */
	private static synchronized ConnectivityManager getConnectivityManager() {
		if (connManager == null) {
			connManager = (ConnectivityManager) Device.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connManager;
	}
	
	public static String getMNO() {
		TelephonyManager tm = (TelephonyManager) Device.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String ret = tm.getNetworkOperatorName();
		// A null operator name is mapped to an empty string for native callers.
		if (ret != null) return ret;
		return "";
	}
	
	public static int getNetworkSubType() {
		NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
		return _getNetworkSubType(networkInfo);
	}
	
	public static int getNetworkType() {
		NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
		return _getNetworkType(networkInfo);
	}
	
	public static String getNetworkTypeName() {
		NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
		if (networkInfo != null) {
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN) {
				// Mobile names come from the generation grading rather than getTypeName; a 4G link
				// gives "4G", an ungraded one "unknown".
				switch (getNetworkSubType()) {
					case NETWORK_TYPE_2G:
						return "2G";
					case NETWORK_TYPE_3G:
						return "3G";
					case NETWORK_TYPE_4G:
						return "4G";
					case NETWORK_TYPE_5G:
						return "5G";
					default:
						return "unknown";
				}
			} else {
				// Non-mobile types use the platform type name, such as WIFI.
				return networkInfo.getTypeName();
			}
		}
		return "unknown";
	}

	public static String getSSID() {
		WifiManager wifiManager = (WifiManager) Device.getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			String ret = info.getSSID();
			if (ret != null) return ret;			
		}
		// Empty string when there is no connection info or no SSID.
		return "";
	}
	
	public static boolean isNetworkConnected() {
		NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
		if (networkInfo != null)
			return networkInfo.isConnected();
		return false;
	}	
}
