/*
 * A process-wide singleton. initSDK reads the plugin list, creates each plugin by reflection, and
 * calls the plugin's own initSDK with its string params and the current SDKListener. It then
 * passes the sub-plugins each plugin hands out to the account, payment, ad, share and push
 * facades, which, along with ActivityAgent, reach the plugins from then on. quit, release and
 * isQuitRequired go to every loaded plugin in load order. setSDKListener has to come before
 * initSDK, because the listener in place at that moment is the one each plugin receives. Static
 * helpers read the config asset and find and invoke a plugin's special method by reflection.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.AdsPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.PushPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel SDK: creates the plugins named in the configuration the app ships
 * (assets/godsdk/config.json), inits them and hands their account, payment, ad, share and push
 * plugins to the facades of those kinds.
 */
public class GodSDK {
	static final String CONFIG_FILE = "godsdk/config.json";
	private static final String TAG = "GodSDK";
	private static GodSDK instance;
	/**
	 * Bound to the main looper, so runOnMainThread always queues the runnable to run later on the
	 * UI thread, even when it is called from that thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Debugger debugger = new Debugger();
	private final List<SDKPluginProtocol> plugins = new ArrayList<SDKPluginProtocol>();
	private SDKListener sdkListener;

	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	public static class Debugger {
		private boolean debug = false;

		public void d(String msg) {
			if (debug) Log.d(TAG, msg);
		}

		public void i(String msg) {
			if (debug) Log.i(TAG, msg);
		}

		public void e(String msg) {
			Log.e(TAG, msg);
		}
	}

	public static synchronized GodSDK getInstance() {
		if (instance == null) {
			instance = new GodSDK();
		}
		return instance;
	}

	public Debugger getDebugger() {
		return debugger;
	}

	public void setSDKListener(SDKListener listener) {
		sdkListener = listener;
	}

	public void setDebugMode(boolean debug) {
		debugger.debug = debug;
	}

	public static void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * Reads the bundled config; if it can't be read, readConfig gives an empty object, so no
	 * plugin loads and the result is true.
	 */
	public boolean initSDK(Activity activity, IGodSDKIterator<Integer> requestCodes) {
		return initSDK(activity, readConfig(activity));
	}

	/**
	 * Creates each configured plugin by class name, inits it, then registers the plugins it hands
	 * out. False when a plugin could not be created; the others are still loaded.
	 */
	boolean initSDK(Activity activity, JSONObject config) {
		// Clears only this list. The facade maps keep their entries across a second init, and a
		// new plugin with the same key replaces the old one.
		plugins.clear();
		boolean allLoaded = true;
		JSONArray list = config.optJSONArray("plugins");
		// A missing or non-array "plugins" gives null, and the loop then does nothing. For
		// example, {"plugins":[{"class":"a.B","params":{"k":1}}]} creates a.B and passes it
		// {k="1"}.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject entry = list.optJSONObject(i);
			String className = entry.optString("class");
			SDKPluginProtocol plugin;
			try {
				// Needs an accessible no-argument constructor and a class that implements
				// SDKPluginProtocol; a class of the wrong type throws ClassCastException, which is
				// caught below like a missing class.
				plugin = (SDKPluginProtocol) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				debugger.e("plugin " + className + " can't be loaded: " + e);
				allLoaded = false;
				// Each failed plugin posts its own onInitFailed with main status 100 and sub
				// status -1; sdkListener is read when the runnable runs, so a listener set in the
				// meantime still receives it.
				final CallbackStatus status = CallbackStatus.obtain();
				status.setMainStatus(100);
				status.setSubStatus(-1);
				status.setMsg("plugin can't be loaded: " + className);
				runOnMainThread(new Runnable() {
					public void run() {
						if (sdkListener != null) sdkListener.onInitFailed(status);
					}
				});
				continue;
			}
			plugins.add(plugin);
			Map<String, String> params = new HashMap<String, String>();
			JSONObject p = entry.optJSONObject("params");
			// A missing params object leaves the map empty; optString turns each value into a
			// string, so a nested object arrives as its JSON text.
			for (Iterator<String> it = p == null ? null : p.keys(); it != null && it.hasNext(); ) {
				String key = it.next();
				params.put(key, p.optString(key));
			}
			plugin.initSDK(activity, params, sdkListener);
			try {
				// If getPluginByType throws, the error is logged and the plugin stays loaded;
				// kinds registered before the throw keep their entry, and later kinds are not
				// registered.
				register(plugin);
			} catch (Exception e) {
				debugger.e("plugin " + className + " gave no plugins: " + e);
			}
		}
		return allLoaded;
	}

	/**
	 * Asks the plugin for each of the five kinds and ignores a null or an object of the wrong
	 * interface, so a plugin can offer any subset of them.
	 */
	private void register(SDKPluginProtocol plugin) throws Exception {
		Object account = plugin.getPluginByType(PluginType.ACCOUNT);
		if (account instanceof AccountPluginProtocol) GodSDKAccount.getInstance().addPlugin((AccountPluginProtocol) account);
		Object iap = plugin.getPluginByType(PluginType.IAP);
		if (iap instanceof IAPPluginProtocol) GodSDKIAP.getInstance().addPlugin((IAPPluginProtocol) iap);
		Object ads = plugin.getPluginByType(PluginType.ADS);
		if (ads instanceof AdsPluginProtocol) GodSDKAds.getInstance().addPlugin((AdsPluginProtocol) ads);
		Object share = plugin.getPluginByType(PluginType.SHARE);
		if (share instanceof SharePluginProtocol) GodSDKShare.getInstance().addPlugin((SharePluginProtocol) share);
		Object push = plugin.getPluginByType(PluginType.PUSH);
		if (push instanceof PushPluginProtocol) GodSDKPush.getInstance().addPlugin((PushPluginProtocol) push);
	}

	List<SDKPluginProtocol> getPlugins() {
		return plugins;
	}

	public boolean isQuitRequired() {
		for (SDKPluginProtocol plugin : plugins) {
			if (plugin.isQuitRequired()) return true;
		}
		return false;
	}

	public void quit(Activity activity) {
		for (SDKPluginProtocol plugin : plugins) {
			plugin.quit(activity, sdkListener);
		}
	}

	public void release(Activity activity) {
		for (SDKPluginProtocol plugin : plugins) {
			plugin.release(activity);
		}
	}

	public static String getChannelSymbol(Context context) {
		return readConfig(context).optString("channelSymbol", "");
	}

	static JSONObject readConfig(Context context) {
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			getInstance().debugger.e("can't read " + CONFIG_FILE + ": " + e);
			return new JSONObject();
		}
	}

	/** A plugin's public method (Map, SpecialMethodListener) of that name, or null. */
	static Method specialMethod(Object plugin, String methodName) {
		// The method has to be public, because getMethod only finds public methods, inherited ones
		// included, and it must take exactly Map and SpecialMethodListener.
		if (plugin == null || methodName == null) return null;
		try {
			return plugin.getClass().getMethod(methodName, Map.class, SpecialMethodListener.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Returns whatever the method returns, or null when the method is absent or throws; a void
	 * method also gives null, so null does not tell failure from success.
	 */
	static Object callSpecialMethod(Object plugin, String methodName, Map<String, Object> params, SpecialMethodListener listener) {
		Method method = specialMethod(plugin, methodName);
		if (method == null) {
			getInstance().debugger.e("no special method " + methodName + " on " + plugin);
			return null;
		}
		try {
			return method.invoke(plugin, params, listener);
		} catch (Exception e) {
			getInstance().debugger.e("special method " + methodName + " failed: " + e);
			return null;
		}
	}
}
