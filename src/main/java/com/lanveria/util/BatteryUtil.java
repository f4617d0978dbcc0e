/*
 * Reads the battery level from the sticky battery-changed broadcast and sends it to Lua as
 * {"level": n}.
 */
package com.lanveria.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.util.HashMap;
import java.util.Map;

/**
 * The battery level for Lua, in percent.
 */
public class BatteryUtil {

	public static void getBatteryLevel(String luaEvent) {
		// A null receiver returns the last sticky broadcast without registering anything, so
		// nothing needs unregistering.
		Intent battery = Game.mActivity.getApplicationContext()
				.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = -1;
		if (battery != null) {
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// A scale of 0 or less falls back to 100; level 150 of scale 200 gives 75, level 57 of
			// scale 100 gives 57.
			level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("level", level);
		HandlerManager.getHandlerManager().luaCallEvent(luaEvent, new JsonUtil(result).toString());
	}
}
