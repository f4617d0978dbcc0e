package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;

/**
 * A share plugin, reached by its channel.
 */
public interface SharePluginProtocol {
	/**
	 * The key in GodSDKShare. A later plugin with the same channel replaces this one.
	 */
	String getShareChannel();

	void share(Activity activity, String content, ShareListener listener);
}
