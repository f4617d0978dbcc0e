package com.lanveria.app.debug;

/**
 * The app's logger: writes to the platform log while the switch (set from Lua) is on.
 */
public class Log {

	/**
	 * On by default, so every message is logged until the switch is turned off.
	 */
	private static boolean logSwitch = true;

	public static void setLogSwitch(boolean on) {
		logSwitch = on;
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches the platform
		// log.
		if (logSwitch) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (logSwitch) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (logSwitch) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (logSwitch) android.util.Log.e(tag, String.valueOf(msg));
	}
}
