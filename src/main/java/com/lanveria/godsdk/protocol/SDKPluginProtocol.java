package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * A plugin that GodSDK creates by class name from its configuration. It hands out the plugins of
 * each type it provides through getPluginByType.
 */
public interface SDKPluginProtocol {
	ActivityLifeCycleListener getActivityLifeCycleListener();

	/**
	 * Any exception may come out of this, so callers must catch Exception.
	 */
	Object getPluginByType(PluginType pluginType) throws Exception;

	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	void release(Activity activity);

	void quit(Activity activity, SDKListener listener);

	boolean isQuitRequired();
}
