/*
 * Static helpers that report network and SIM details to the game. getSimType classifies the
 * getSimOperator string by prefix, testing the mobile, unicom and telecom groups in that order and
 * falling back to SIM_TYPE_NONE. getLocalIpAddress walks every network interface.
 */
package com.lanveria.util;

import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SimUtil
{
	public static String LOG_TAG = "SimUtil";

	public final static int SIM_TYPE_NONE = -1;
	public final static int SIM_TYPE_CHINA_MOBILE = 1;
	public final static int SIM_TYPE_CHINA_UNICOM = 2;
	public final static int SIM_TYPE_CHINA_TELECOM = 3;

	/**
	 * Passes the application context of Game.mActivity to PhoneUtil.getPhoneNumber and turns a
	 * null result into an empty string.
	 */
	public static String getPhoneNumbers() {
		String ret = PhoneUtil.getPhoneNumber(Game.mActivity.getApplication());
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * 得到最后一个非回环网卡的ip地址
	 */
	public static String getLocalIpAddress() {
		// Stays empty when no non-loopback address exists or when enumeration throws
		// SocketException.
		String ret = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
						en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// There is no filter on address family, so an IPv6 address listed later
					// replaces an earlier IPv4 one.
					if (!inetAddress.isLoopbackAddress()) {
						ret = inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static String getSimOperator() {
		return "";
	}

	/**
	 * A null operator string counts as no match. Three five-digit prefixes map to this group,
	 * while isChinaUnicom and isChinaTelecom each test one prefix.
	 */
	public static boolean isChinaMobile() {
		String simOperator = getSimOperator();
		if (simOperator == null) {
			return false;
		}

		if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith("46007")) {
			return true;
		}

		return false;
	}

	public static boolean isChinaUnicom() {
		String simOperator = getSimOperator();
		if (simOperator == null) {
			return false;
		}
		if (simOperator.startsWith("46001")) {
			return true;
		}

		return false;

	}

	public static boolean isChinaTelecom() {
		String simOperator = getSimOperator();
		if (simOperator == null) {
			return false;
		}
		if (simOperator.startsWith("46003")) {
			return true;
		}

		return false;
	}

	/**
	 * Checks run in a fixed order, so the first matching group wins. The chosen value is logged
	 * before it is returned.
	 */
	public static int getSimType() {
		int type = SIM_TYPE_NONE;
		if (isChinaMobile()) {
			type = SIM_TYPE_CHINA_MOBILE;
		} else if(isChinaUnicom()) {
			type = SIM_TYPE_CHINA_UNICOM;
		} else if(isChinaTelecom()){
			type = SIM_TYPE_CHINA_TELECOM;
		}
		Log.i(LOG_TAG, "getSimType:"+ type);
		return type;
	}

    public static String getIccid() {
        return "";
    }

	/**
	 * 是否可用的sim卡
	 */
	public static boolean isCanUseSim()
	{
		return false;
	}

	/**
	 * 获取手机Imsi
	 */
	public static String getImsi()
	{
		return "";
	}

	/**
	 * 获取手机Imei
	 */
	public static String getImei()
	{
		return "";
	}

	/**
	 * 获取手机deviceId
	 */
	public static String getDeviceId()
	{
		return "";
	}

	public static String getLocalMacAddress() {
		return "";
	}

}
