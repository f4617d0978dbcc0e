package com.lanveria.godsdk.core;

/**
 * The kinds of plugin that an SDK plugin can hand out through getPluginByType.
 */
public enum PluginType {
	/**
	 * Each value matches one protocol in com.lanveria.godsdk.protocol.
	 */
	SDK, ACCOUNT, IAP, ADS, SHARE, PUSH
}
