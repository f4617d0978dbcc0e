/*
 * Reads the subscriber ID of the device's SIM card and turns its first five characters into a
 * number. getMccMnc calls getImsi, which uses isDualSim to pick a path. With two cards it asks
 * getMainCardIndex for the preferred slot; otherwise it tries slot 0 and then slot 1. If nothing
 * was found, it falls back to the default TelephonyManager value. Slot 0 is read from the default
 * TelephonyManager, and slot 1 from getImsiFallback, which calls hidden methods through
 * reflection. Each reflective index lookup returns -1 when its method is missing or fails.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class SimCardUtils {
	/**
	 * Returns -1 when the SIM is absent, or when the ID is null, shorter than five characters or
	 * not numeric, because the exception is swallowed. Example: "01234567890123" gives "01234" and
	 * then the int 1234, so a leading zero is lost.
	 */
	public static int getMccMnc(Context context) {
		int mccMnc = -1;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 
		if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
			String operator = getImsi(context);
			Log.i("cardType", "operator=" + operator);
			try {
				mccMnc = Integer.valueOf(operator.substring(0, 5));
			} catch (Exception e) {
			}
		}
		return mccMnc;
	}

	/**
	 * 获取IMSI号,需要"READ_PHONE_STATE" 权限
	 */
	public static String getImsi(Context context) {
		String IMSI = null;
		try {
			boolean isDualSim = isDualSim(context);
			Log.i("cardType", "isDualMode=" + isDualSim);
			if (isDualSim) {
				// With two cards, an index of -1 means no main slot was found, so IMSI stays null
				// and the default lookup below takes over.
				int index = getMainCardIndex(context);
				Log.i("cardType", "getMainCardIndex index=" + index);
				if (index != -1) {
					IMSI = getImsiByIndex(index, context);
					Log.i("cardType", "getSubscriberId(index) IMSI=" + IMSI);
				}	
			} else {
				IMSI = getImsiByIndex(0, context);
				Log.i("cardType", "getSubscriberId(0) IMSI=" + IMSI);

				// If slot 0 is empty, slot 1 is tried. Slot 1 returns null when nothing is found.
				if (IMSI == null || IMSI.length() == 0) {
					IMSI = getImsiByIndex(1, context);
					Log.i("cardType", "getSubscriberId(1) IMSI=" + IMSI);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no main slot was found, when the slot lookups gave null, or after an
		// exception. An empty string does not trigger it.
		if (IMSI == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI = telephonyManager.getSubscriberId(); 
			Log.i("cardType", "null IMSI=" + IMSI);
		}
		return IMSI;
	}

	/**
	 * 是否双卡 需要 READ_PHONE_STATE 权限
	 */
	public static boolean isDualSim(Context context) {
		String imsi1 = getImsiByIndex(0, context);
		String imsi2 = getImsiByIndex(1, context);
		// Both slots must give a subscriber ID.
		return imsi1 != null && imsi2 != null;
	}

	/**
	 * 获取主卡卡槽Index
	 */
	public static int getMainCardIndex(Context context) {

		// Sources are tried in turn, and each runs only while the result is still -1. A value from
		// an earlier source that is not -1, even one outside 0 and 1, stops the chain and then
		// falls to the comparison below.
		int index = getSmsDefaultSimIndex(context);
		Log.i("cardType", "getMTK index=" + index);
		if (index == -1) {
			index = getDataPhoneIndex(context);
			Log.i("cardType", "getSPR index=" + index);
			if (index == -1) {
				index = getSmsSubscriptionIndex();
				Log.i("cardType", "getGaotong index=" + index);
			}
		}
		if (index == 0 || index == 1) {
			return index;

		} else {
			// Compares the default subscriber ID with each slot's ID. If it equals slot 1's value
			// the answer is 1. If it is null or matches neither slot, the answer is -1.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			Log.i("cardType", "IMSI=" + IMSI);
			if (IMSI != null && IMSI.equals(getImsiByIndex(0, context))) {
				return 0;
			} else if (IMSI != null && IMSI.equals(getImsiByIndex(1, context))) {
				return 1;
			}
			return -1;
		}

	}

	// 根据卡槽索引返回入网标识码
	public static String getImsiByIndex(int cardIndex, Context context) {
		String imsi = null;
		// Slot 0 reads the default TelephonyManager. Every other index goes through the reflective
		// fallback, which returns null when no value is found.
		if (cardIndex == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		} else {
			imsi = getImsiFallback(context);
		}
		return imsi;
	}

	// 通过反射获取SIM卡入网标识码,取不到时返回null
	public static String getImsiFallback(Context context) {
		// Each step runs only while the value so far is null or empty. The first non-empty result
		// wins, and null is returned when every step fails.
		String imsi;
		TelephonyManager tm;
		Class<?>[] parameterClass = new Class[1];
		Method slotMethod = null;
		Object[] slotArgs;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = null;

			// 尝试从第二通道取值
			parameterClass[0] = int.class;
			// Slot argument 1 is passed to both reflective TelephonyManager calls below.
			slotArgs = new Object[1];
			slotArgs[0] = 1;

			if (imsi == null || "".equals(imsi)) {
				try {
					// getDeclaredMethod looks only at methods declared on the runtime class of tm.
					// A missing method throws, and that is treated as no value.
					slotMethod = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", parameterClass);
					slotMethod.setAccessible(true);
					imsi = (String) slotMethod.invoke(tm, slotArgs);
				} catch (Exception e) {
					imsi = null;
				}
			}

			if (imsi != null && !"".equals(imsi)) {
				return imsi;
			}

			// Reached only when the first step gave null or empty. Asks
			// PhoneFactory.getServiceName for the telephony service name with index 1, then reads
			// the subscriber ID from the service registered under that name. A null service or any
			// failure leaves imsi null.
			try {
				Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
				Method m = c.getMethod("getServiceName", String.class, int.class);
				String spreadTmService = (String) m.invoke(c, Context.TELEPHONY_SERVICE, 1);
				TelephonyManager spreadTm = (TelephonyManager) context.getSystemService(spreadTmService);
				imsi = spreadTm.getSubscriberId();
			} catch (Exception e) {
				imsi = null;
			}

			// 尝试通过SIM卡序列号取值
			if (imsi == null || "".equals(imsi)) {
				try {
					// This step returns the result of getSimSerialNumber with argument 1 in place
					// of a subscriber ID.
					slotMethod = tm.getClass().getDeclaredMethod("getSimSerialNumber", parameterClass);
					slotMethod.setAccessible(true);
					imsi = (String) slotMethod.invoke(tm, slotArgs);
				} catch (Exception e) {
					imsi = null;
				}
			}
			if (imsi != null && !"".equals(imsi)) {
				return imsi;
			}

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Returns -1 when the method is missing or throws, or when it yields null, since unboxing null
	 * throws inside the try. Failures other than a missing method are printed.
	 */
	private static int getSmsDefaultSimIndex(Context context) {
		int id = -1;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method;

			method = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getSmsDefaultSim");
			method.setAccessible(true);
			Object invoke = method.invoke(telephonyManager);
			id = (Integer) invoke;
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Uses the same pattern as getSmsDefaultSimIndex, here with getDefaultDataPhoneId.
	 */
	private static int getDataPhoneIndex(Context context) {

		int index = -1;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method;

			method = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getDefaultDataPhoneId");
			method.setAccessible(true);
			Object invoke = method.invoke(telephonyManager);
			index = (Integer) invoke;
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * Calls the static getDefault with a null receiver, then calls getPreferredSmsSubscription on
	 * the instance it returns. Any failure gives -1.
	 */
	private static int getSmsSubscriptionIndex() {
		int index = -1;
		try {
			Method method = Class.forName("android.telephony.SmsManager").getDeclaredMethod("getDefault");
			method.setAccessible(true);
			Object smsManage = method.invoke(null);

			Method method1 = Class.forName("android.telephony.SmsManager").getDeclaredMethod("getPreferredSmsSubscription");
			method1.setAccessible(true);
			Object id = method1.invoke(smsManage);
			index = (Integer) id;
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}
}
