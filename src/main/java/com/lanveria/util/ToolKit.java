/*
 * Provides network-state queries reported to Lua, a shortcut to the wireless settings, and device
 * identifiers. getUUID keeps one install identifier in two places, the private SharedPreferences
 * file "uuid_file" and a properties file on external storage, and reconciles them on each call.
 * When both are empty it creates a random UUID and stores it through updateUUID. getSSAID derives
 * a separate identifier from build fields and ANDROID_ID.
 */
package com.lanveria.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engine.made.APNUtil;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class ToolKit {
	private Context ctx;

	public ToolKit(Context ctx) {
		super();
		this.ctx = ctx;
	}

	/**
	 * API 11 and above use the public ACTION_WIRELESS_SETTINGS action. Older releases target the
	 * settings app's WirelessSettings component directly.
	 */
	public static void setNetworkMethod() {
		Intent intent;
		// 判断手机系统的版本(即API大于10就是3.0或以上版本)
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		Game.mActivity.startActivity(intent);
	}

	/**
	 * Calls the ConnectivityManager method getMobileDataEnabled through reflection. Any failure,
	 * such as the method being absent, leaves the result false.
	 */
	public static boolean getGprsState(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class c = mConnectivityManager.getClass();
		Boolean isOpen = false;
		try {
			isOpen = (Boolean) c.getMethod("getMobileDataEnabled")
					.invoke(mConnectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public static boolean getWifiState(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports to Lua as JSON, with 0 meaning available and 1 unavailable. For example, it sends
	 * {"isNetwork":0} when APNUtil finds a network. GetNetworkActivity uses the same convention.
	 */
	public static void GetNetworkAvailability()
	{
		boolean isAvailable = APNUtil.isNetworkAvailable(Game.mActivity);
		String str;
		if (isAvailable)
		{
			str = "{\"isNetwork\":0}";
		}
		else
		{
			str = "{\"isNetwork\":1}";
		}
		HandlerManager.getHandlerManager().luaCallEvent("GetNetworkAvailability",
				str);
	}

	public static void GetNetworkActivity()
	{
		boolean isActiveNetworkAvailable = APNUtil.isActiveNetworkAvailable(Game.mActivity);
		String str;
		if (isActiveNetworkAvailable)
		{
			str = "{\"isActiveNetwork\":0}";
		}
		else
		{
			str = "{\"isActiveNetwork\":1}";
		}
		HandlerManager.getHandlerManager().luaCallEvent("GetNetworkActivity",
				str);
	}

	public static String getMachineId() {
		return "";
	}

	/**
	 * A value in SharedPreferences takes precedence and is copied to the file when the file lacks
	 * it or differs. A value found only in the file is copied back into preferences. With neither,
	 * a new random UUID is stored in both. Example: preferences hold X and the file holds Y, so
	 * the file is rewritten to X and X is returned.
	 */
	public static String getUUID(Context context) {
		SharedPreferences shared = context.getSharedPreferences("uuid_file", Context.MODE_PRIVATE);
		String uuid = (shared != null) ? shared.getString("uuid", null) : null;

		File ucFile = null;
		String filePath = SDCardUtil.getExternalStorageRootDirectory()
				+ File.separator + ".lanveria" + File.separator + "scqp"
				+ File.separator;
		if (SDTools.isExternalStorageWriteable()) {
			SDCardUtil.createDirectoryIfNotExist(filePath);
			try {
				ucFile = SDCardUtil.createFileIfNotExist(filePath
						+ "uuid_file.key");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If the file cannot be read, properties becomes null and reconciliation is skipped, so
		// preferences alone decide the result.
		if (SDTools.isExternalStorageWriteable() && ucFile != null) {
			Properties properties = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(ucFile);
				try {
					properties.load(fis);
				} catch (IOException e) {
					e.printStackTrace();
					properties = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				properties = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (properties != null) {
				String uuid_sd = properties.getProperty("uuid");
				if (TextUtils.isEmpty(uuid)) {	//shared不存在
					if (!TextUtils.isEmpty(uuid_sd)) {	//sd存在
						uuid = uuid_sd; //sd的赋值给uuid，并存入shared
						shared.edit().putString("uuid", uuid).commit();
					}
				} else {	//shared存在
					if (TextUtils.isEmpty(uuid_sd) || !uuid.equals(uuid_sd)) {	//sd不存在或者不相等
						properties.setProperty("uuid", uuid);
						FileOutputStream stream = null;
						try {
							stream = new FileOutputStream(ucFile);
							properties.store(stream, null);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}

		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			updateUUID(context, uuid);
		}

		return uuid;
	}

	/**
	 * An empty uuid is ignored. Otherwise preferences are updated first. The external file is then
	 * overwritten with a properties set holding only uuid, provided storage is writable and the
	 * file could be created.
	 */
	public static void updateUUID(Context context, String uuid) {
		if (uuid.isEmpty()) {
			return;
		}
		SharedPreferences shared = context.getSharedPreferences("uuid_file", Context.MODE_PRIVATE);
		shared.edit().putString("uuid", uuid).commit();
		File ucFile = null;
		String filePath = SDCardUtil.getExternalStorageRootDirectory()
				+ File.separator + ".lanveria" + File.separator + "scqp"
				+ File.separator;
		if (SDTools.isExternalStorageWriteable()) {
			SDCardUtil.createDirectoryIfNotExist(filePath);
			try {
				ucFile = SDCardUtil.createFileIfNotExist(filePath
						+ "uuid_file.key");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (SDTools.isExternalStorageWriteable() && ucFile != null) {
			Properties properties = new Properties();
			properties.setProperty("uuid", uuid);
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(ucFile);
				properties.store(stream, null);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Joins BOARD, BRAND, DEVICE, MODEL and ANDROID_ID with colons, as in
	 * board:brand:device:model:id. The bytes, in the platform default charset, are then
	 * Base64-encoded with NO_WRAP so the result is a single line.
	 */
	public static String getSSAID(Context context) {
		String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String SSAID = new StringBuffer()
				.append(Build.BOARD)
				.append(":")
				.append(Build.BRAND)
				.append(":")
				.append(Build.DEVICE)
				.append(":")
				.append(Build.MODEL)
				.append(":")
				.append(ANDROID_ID)
				.toString();
		SSAID = Base64.encodeToString(SSAID.getBytes(), Base64.NO_WRAP);
		return SSAID;
	}
}
