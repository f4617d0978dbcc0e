package com.lanveria.util;

/**
 * App-wide state: whether Lua has loaded, and a result kept for Lua until it has.
 */
public class AppUtil {
	private static final AppUtil instance = new AppUtil();
	/**
	 * Volatile, so a write on one thread is seen by reads on other threads without locking.
	 */
	private volatile boolean luaHasInit;
	private volatile String tempData = "";

	public static AppUtil getInstance() {
		return instance;
	}

	public boolean isLUaHasInit() {
		return luaHasInit;
	}

	public void setLuaHasInit(boolean init) {
		luaHasInit = init;
	}

	public void setTempData(String data) {
		tempData = data;
	}

	public String getTempData() {
		return tempData;
	}
}
