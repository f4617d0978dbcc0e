package com.lanveria.engine.made;

/**
 * Stand-in for the native engine's GhostLib binding (the JNI side of the engine: renderer, input,
 * retained Lua functions). Each call is recorded by the stand-in engine.
 */
public class GhostLib {
	public static void start() {
		Sys.record("start");
	}

	public static void onSurfaceCreated() {
		Sys.record("onSurfaceCreated");
	}

	public static void onSurfaceChanged(int width, int height) {
		Sys.record("onSurfaceChanged " + width + "x" + height);
	}

	public static void onDrawFrame() {
	}

	public static void onKeyDown(int keyCode) {
		Sys.record("onKeyDown " + keyCode);
	}

	public static void setOrientation(int orientation) {
		Sys.record("setOrientation " + orientation);
	}

	public static void retainLuaId(int id) {
		Sys.record("retainLuaId " + id);
	}

	public static void releaseLuaId(int id) {
		Sys.record("releaseLuaId " + id);
	}

	public static void callLuaIdWithArgs(int id, String args) {
		Sys.record("callLuaIdWithArgs " + id + " " + args);
	}
}
