package com.lanveria.engine.made;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native engine's Dict: the two-level table (table name, key) of strings and ints
 * that Lua and Java share. A Java map does that work here.
 */
public class Dict {
	private static final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<>();

	private static Map<String, Object> table(String name, boolean create) {
		Map<String, Object> t = tables.get(name);
		if (t == null && create) {
			tables.putIfAbsent(name, new ConcurrentHashMap<String, Object>());
			t = tables.get(name);
		}
		return t;
	}

	public static String getString(String table, String key) {
		Map<String, Object> t = table(table, false);
		Object v = t == null ? null : t.get(key);
		return v == null ? null : v.toString();
	}

	public static int getInt(String table, String key, int def) {
		Map<String, Object> t = table(table, false);
		Object v = t == null ? null : t.get(key);
		if (v instanceof Integer) return (Integer) v;
		try {
			return v == null ? def : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void setString(String table, String key, String value) {
		if (value == null) table(table, true).remove(key);
		else table(table, true).put(key, value);
	}

	public static void setInt(String table, String key, int value) {
		table(table, true).put(key, value);
	}

	/** A sorted copy of one table, as the stand-in engine shows it. */
	public static Map<String, Object> entries(String table) {
		Map<String, Object> t = table(table, false);
		return t == null ? new TreeMap<String, Object>() : new TreeMap<>(t);
	}

	/** Empties every table, as a fresh engine starts. */
	public static void clear() {
		tables.clear();
	}
}
