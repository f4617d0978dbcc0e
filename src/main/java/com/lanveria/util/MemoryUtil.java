/*
 * Queries ActivityManager for the device's memory and reports it to Lua as JSON in megabytes. One
 * event carries total and available memory, the other only available memory.
 */
package com.lanveria.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's memory for Lua, in megabytes.
 */
public class MemoryUtil {

	/**
	 * Each call fills a new MemoryInfo, so every event carries the values of that moment.
	 */
	private static ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager am = (ActivityManager) Game.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/** Lua event getMemory: {"total","avail"}. */
	public static void getMemory() {
		ActivityManager.MemoryInfo info = memoryInfo();
		Map<String, Object> result = new HashMap<String, Object>();
		// Shifting right by 20 divides bytes by 1,048,576, rounding down: 3,221,225,472 bytes
		// becomes 3072.
		result.put("total", info.totalMem >> 20);
		result.put("avail", info.availMem >> 20);
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetMemory, new JsonUtil(result).toString());
	}

	/** Lua event getAvailMemory: {"avail"}. */
	public static void getAvailMemoryForLua() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("avail", memoryInfo().availMem >> 20);
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetAvailMemory, new JsonUtil(result).toString());
	}
}
