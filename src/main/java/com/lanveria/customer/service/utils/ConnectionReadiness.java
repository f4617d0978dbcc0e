/*
 * Reads and writes string values, plus one boolean, in a single private SharedPreferences file,
 * with each public method bound to one fixed key. A missing string key reads as the empty string,
 * so a value never stored cannot be told apart from a stored empty one. Writes use apply, so
 * memory is updated at once and the disk is written in the background.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences: module switches, preferred agent, avatar cache, statistics backlog,
 * form drafts and the ids of rated advice.
 */
public class ConnectionReadiness {

	private static SharedPreferences prefs(Context context) {
		// The file is fetched on every call. The platform returns the same instance for a given
		// name, so values written through one method are seen by the others.
		return context.getSharedPreferences("lanveria_kefu", Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		// Every string getter goes through here, so none of them returns null.
		return prefs(context).getString(key, "");
	}

	private static void put(Context context, String key, String value) {
		// apply returns before the disk write, but a read made right after already sees the new
		// value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void saveDynamicInfo(Context context, String info) {
		// saveDynamicInfo and getTabsRecord share the tabs_record key, so that getter returns what
		// was saved here.
		put(context, "tabs_record", info);
	}

	public static String getTabsRecord(Context context) {
		return get(context, "tabs_record");
	}

	public static String fetchAvatarUri(Context context, String md5) {
		// Each digest gets its own key, for example abc maps to avatar_abc; an unknown digest
		// gives "" rather than null.
		return get(context, "avatar_" + md5);
	}

	public static void saveAvatarUrl(Context context, String md5, String url) {
		put(context, "avatar_" + md5, url);
	}

	public static String getPreferredServiceFid(Context context) {
		return get(context, "preferred_service_fid");
	}

	public static void setPreferredServiceFid(Context context, String fid) {
		put(context, "preferred_service_fid", fid);
	}

	public static void setReady(Context context, boolean ready) {
		prefs(context).edit().putBoolean("ready", ready).apply();
	}

	public static String getStatisticHistory(Context context) {
		return get(context, "conn_log");
	}

	public static void saveStatisticHistory(Context context, String history) {
		put(context, "conn_log", history);
	}

	public static void clearStatisticHistory(Context context) {
		// After the key is removed, getStatisticHistory returns "" again.
		prefs(context).edit().remove("conn_log").apply();
	}

	public static String getCommentedAdviseIds(Context context) {
		return get(context, "commented_advise_ids");
	}

	public static void setCommentedAdviseIds(Context context, String ids) {
		put(context, "commented_advise_ids", ids);
	}

	public static String getCommentHistory(Context context) {
		return get(context, "comment_history");
	}

	public static void saveCommentHistory(Context context, String draft) {
		put(context, "comment_history", draft);
	}

	public static String getInformHistory(Context context) {
		return get(context, "inform_history");
	}

	public static void saveInformHistory(Context context, String draft) {
		put(context, "inform_history", draft);
	}
}
