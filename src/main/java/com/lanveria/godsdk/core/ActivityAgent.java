/*
 * Static hooks that the host activity calls from its own lifecycle methods. Each hook rebuilds the
 * listener list from GodSDK's current plugins and calls the same method on each listener in plugin
 * order. Because the list is rebuilt on every call, plugins loaded by a later initSDK are reached
 * without any registration, and calls made before initSDK reach no plugin.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host activity's lifecycle calls and results to every plugin's lifecycle listener.
 */
public class ActivityAgent {

	/**
	 * Collects the non-null listeners of the loaded plugins in the order GodSDK created them; a
	 * plugin without a listener is skipped, and an empty plugin list gives an empty list.
	 */
	private static List<ActivityLifeCycleListener> listeners() {
		List<ActivityLifeCycleListener> listeners = new ArrayList<ActivityLifeCycleListener>();
		for (SDKPluginProtocol plugin : GodSDK.getInstance().getPlugins()) {
			ActivityLifeCycleListener listener = plugin.getActivityLifeCycleListener();
			if (listener != null) listeners.add(listener);
		}
		return listeners;
	}

	public static void onCreate(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onCreate(activity);
	}

	public static void onStart(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onStart(activity);
	}

	public static void onRestart(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onRestart(activity);
	}

	public static void onResume(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onResume(activity);
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onPause(activity);
	}

	public static void onStop(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) l.onDestroy(activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycleListener l : listeners()) l.onNewIntent(activity, intent);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycleListener l : listeners()) l.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * The permission arrays are passed as they are to each listener, so a listener that changes
	 * them changes what the next listener sees.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		for (ActivityLifeCycleListener l : listeners()) l.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
}
