package com.lanveria.util;

/**
 * App-wide state: whether Lua has finished loading, and data kept until it has.
 */
public class AppUtil {

	private static final AppUtil INSTANCE = new AppUtil();

	private volatile boolean luaHasInit;
	private volatile String tempData = "";

	public static AppUtil getInstance() {
		return INSTANCE;
	}

	public boolean isLUaHasInit() {
		return luaHasInit;
	}

	/** Set by the game once its Lua is loaded. */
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
