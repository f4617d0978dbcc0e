package com.lanveria.customer.service.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's telephony facts.
 */
public class DeviceInfoUtils {

	public static class DeviceInfo {
		/** Name of the network operator, "" when there is none. */
		public String operator = "";
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		// Some devices may return no TelephonyManager. In that case, or when the name is null,
		// operator stays "".
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getNetworkOperatorName() != null) {
			info.operator = tm.getNetworkOperatorName();
		}
		return info;
	}
}
