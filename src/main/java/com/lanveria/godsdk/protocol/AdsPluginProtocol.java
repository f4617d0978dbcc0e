package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.core.AdsType;

/**
 * An ad plugin, reached by its channel ("AdsChannel" in the request params).
 */
public interface AdsPluginProtocol {
	/**
	 * Selects the plugin, so it should be unique among ad plugins.
	 */
	String getAdsChannel();

	void preloadAds(Activity activity, AdsType type, String params, AdsListener listener);

	void showAds(Activity activity, AdsType type, String params, AdsListener listener);
}
