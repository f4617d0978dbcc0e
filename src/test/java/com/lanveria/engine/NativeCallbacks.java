/*
 * Collects engine callbacks as text lines in Sys and lets tests fetch the latest matching line.
 * Each nested shadow passes its arguments to record, which joins them with spaces after a
 * "Class.method" name. last first waits until the Lua thread has run a latch countdown queued
 * behind its earlier work, then scans Sys.calls and keeps the final line that starts with the
 * prefix.
 */
package com.lanveria.engine;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Sys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native engine's side of the device services' JNI callbacks: Robolectric shadows
 * (listed in robolectric.properties) that receive each `native` callback of com.lanveria.engine and
 * hand it to the stand-in engine (Sys.record) as "Class.method arg1 arg2 ..." (byte arrays as UTF-8
 * text).
 */
public class NativeCallbacks {
	/**
	 * Each argument goes through StringBuilder.append(Object), so
	 * record("Device.nativeStepCounterEvent", 12) gives "Device.nativeStepCounterEvent 12", a
	 * float 1 prints as "1.0", and null prints as "null".
	 */
	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (Object a : args)
			sb.append(' ').append(a instanceof byte[] ? new String((byte[]) a, java.nio.charset.StandardCharsets.UTF_8) : a);
		Sys.record(sb.toString());
	}

	/**
	 * The last recorded call whose text starts with prefix, or null, once the Lua thread has run
	 * what was queued on it so far.
	 */
	public static String last(String prefix) {
		// The countdown is queued on the Lua thread and awaited, so tasks queued there before this
		// call have run when the scan starts.
		CountDownLatch drained = new CountDownLatch(1);
		AppActivity.getInstance().runOnLuaThread(drained::countDown);
		try {
			// If the countdown has not happened within five seconds, the timeout result is ignored
			// and the scan runs on whatever has been recorded.
			drained.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String found = null;
		// found is overwritten on each match, so the latest call wins. Because this is a prefix
		// match, "AppEditBoxView.onDelete" also finds onDeleteBackward lines.
		for (String call : Sys.calls)
			if (call.startsWith(prefix))
				found = call;
		return found;
	}

	/**
	 * Each shadow method matches the static signature of the native method it replaces on the
	 * named class, and records under the "Class.method" name.
	 */
	@Implements(className = "com.lanveria.engine.device.Device")
	public static class Device {
		@Implementation protected static void nativeAccelerometerEvent(float x, float y, float z, double t) { record("Device.nativeAccelerometerEvent", x, y, z, t); }
		@Implementation protected static void nativeStepCounterEvent(int step) { record("Device.nativeStepCounterEvent", step); }
	}

	@Implements(className = "com.lanveria.engine.device.CameraImpl")
	public static class Camera {
		@Implementation protected static void nativeEvent(int state, String data) { record("CameraImpl.nativeEvent", state, data); }
	}

	@Implements(className = "com.lanveria.engine.device.GalleryImpl")
	public static class Gallery {
		@Implementation protected static void nativeEvent(int state, String data) { record("GalleryImpl.nativeEvent", state, data); }
	}

	@Implements(className = "com.lanveria.engine.device.DialogImpl")
	public static class Dialog {
		@Implementation protected static void nativeEvent(int id, int idx) { record("DialogImpl.nativeEvent", id, idx); }
	}

	@Implements(className = "com.lanveria.engine.device.NetworkInfoImpl")
	public static class NetworkInfo {
		@Implementation protected static void nativeEvent(boolean available, int subType) { record("NetworkInfoImpl.nativeEvent", available, subType); }
	}

	@Implements(className = "com.lanveria.engine.device.PermissionsImpl")
	public static class Permissions {
		@Implementation protected static void nativeEvent(int rid, boolean success) { record("PermissionsImpl.nativeEvent", rid, success); }
	}

	@Implements(className = "com.lanveria.engine.device.PowerInfoImpl")
	public static class PowerInfo {
		@Implementation protected static void nativeBatteryChangedEvent(float level) { record("PowerInfoImpl.nativeBatteryChangedEvent", level); }
		@Implementation protected static void nativePowerEvent(int id, boolean on) { record("PowerInfoImpl.nativePowerEvent", id, on); }
	}

	@Implements(className = "com.lanveria.engine.device.SensorImpl")
	public static class Sensor {
		@Implementation protected static void nativeAccelerometerEvent(float x, float y, float z, double t) { record("SensorImpl.nativeAccelerometerEvent", x, y, z, t); }
	}

	@Implements(className = "com.lanveria.engine.device.WebViewImpl")
	public static class WebView {
		/**
		 * The JavaScript payload bytes are recorded as UTF-8 text after the id.
		 */
		@Implementation protected static void nativeJsCall(int id, byte[] data) { record("WebViewImpl.nativeJsCall", id, data); }
		@Implementation protected static void nativeEvent(int id, int cmd) { record("WebViewImpl.nativeEvent", id, cmd); }
	}

	@Implements(className = "com.lanveria.engine.made.AppEditBoxView")
	public static class EditBox {
		@Implementation protected static void onDeleteBackward(int n) { record("AppEditBoxView.onDeleteBackward", n); }
		/**
		 * The closing text bytes are decoded as UTF-8, giving a line such as
		 * "AppEditBoxView.onImeClosed abx 1".
		 */
		@Implementation protected static void onImeClosed(byte[] text, int returnType) { record("AppEditBoxView.onImeClosed", text, returnType); }
		@Implementation protected static void onImeOpened(float x, float y, float w, float h) { record("AppEditBoxView.onImeOpened", x, y, w, h); }
		@Implementation protected static void onInsertText(String text) { record("AppEditBoxView.onInsertText", text); }
	}
}
