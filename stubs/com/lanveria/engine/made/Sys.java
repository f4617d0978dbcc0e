package com.lanveria.engine.made;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native engine's Sys binding. The engine's Lua side is not here: a call into Lua
 * is recorded (and printed when a host gives an output) with the table entries it carries.
 */
public class Sys {
	/** Every call made into the stand-in engine, oldest first. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();
	/** Where the start command prints what Java hands to the engine; null prints nothing. */
	public static volatile PrintStream out;

	public static void record(String call) {
		calls.add(call);
		PrintStream o = out;
		if (o != null) o.println("engine <- " + call);
	}

	/** Calls a Lua global; "event_call" carries the event named in LuaEventCall and its table. */
	public static int callLua(String name) {
		String table = name;
		if ("event_call".equals(name)) table = Dict.getString("LuaEventCall", "LuaEventCall");
		record("callLua " + name + " " + table + "=" + Dict.entries(table));
		return 0;
	}

	/** The engine's storage folders, under the app's files folder. */
	public static String getString(String key) {
		AppActivity a = AppActivity.getInstance();
		if (a == null || !key.startsWith("storage_")) return "";
		File dir = new File(a.getFilesDir(), key.substring("storage_".length()).replace('_', '/'));
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
