/*
 * Collects device, package, channel and network facts for the game and publishes them, mostly as
 * strings in the TerminalInfoTable dictionary through Dict, plus a JSON summary returned by
 * LocalInfo. Package facts come from PackageManager, channel values from manifest meta-data, and
 * network flags from NetworkUtil and APNUtil. Two SharedPreferences files hold state across
 * launches: "apkInstallInfo" keeps the time written by setApkInstallTime for getApkInstallTime,
 * and "apkInfo" caches the APK MD5 with the version it was computed for. The methods that take no
 * argument read Game.mActivity, so that field must be set before they are called.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.APNUtil;
import com.lanveria.engine.made.Dict;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.notch.NotchUtils;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;
import com.lanveria.util.ToolKit;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSystemInfo {
    public static String LOG_TAG = "SystemInfo";
    private static final String DICT_NAME = "TerminalInfoTable";
    private static final String DICT_KEY_MANUFACTURER = "manufacturer";
    private static final String DICT_KEY_PHONE_MODEL = "phone_model";
    private static final String DICT_KEY_DEVICE_ID = "device_id";
    private static final String DICT_KEY_SDK_VERSION = "sdk_version";
    private static final String DICT_KEY_NETWORK_TYPE = "network_type";
    private static final String DICT_KEY_NETWORK_AVALIBLE = "network_avalible";
    private static final String DICT_KEY_APP_VERSION_NAME = "app_version_name";
    private static final String DICT_KEY_APP_VERSION_CODE = "app_version_code";
    private static final String DICT_KEY_MAC = "mac";
    private static final String DICT_KEY_APKINSTALLTIME = "apkInstallTime";
    private static final String DICT_KEY_APK_MD5 = "apk_md5";

    /**
     * Writes the static device and version facts in one batch. Version code -1 means the package
     * lookup failed.
     */
    public static void initLocalInfoForLua(Activity activity) {
        Dict.setString(DICT_NAME, DICT_KEY_PHONE_MODEL, Build.MODEL);
        Dict.setString(DICT_NAME, DICT_KEY_DEVICE_ID, onGetDeviceId(activity));
        Dict.setString(DICT_NAME, DICT_KEY_SDK_VERSION, Build.VERSION.SDK);
        Dict.setString(DICT_NAME, DICT_KEY_APP_VERSION_NAME, getVersionName(activity));
        Dict.setString(DICT_NAME, DICT_KEY_APP_VERSION_CODE, "" + getVersionCode(activity));
        Dict.setString(DICT_NAME, DICT_KEY_MANUFACTURER, Build.MANUFACTURER);
    }

    /**
     * The network type is stored as the decimal string of NetworkUtil's integer code.
     */
    public static void getNetWorkTypeForLua(Activity activity) {
        Dict.setString(DICT_NAME, DICT_KEY_NETWORK_TYPE,
                "" + NetworkUtil.getNetworkType(activity));
    }

    /**
     * Stores 1 only when both APNUtil checks pass. If either check fails, it stores 0.
     */
    public static void isNetWorkAvalible(Activity activity) {
        boolean isActive = APNUtil.isActiveNetworkAvailable(activity);
        boolean isExist = APNUtil.isNetworkAvailable(activity);
        Dict.setInt(DICT_NAME, DICT_KEY_NETWORK_AVALIBLE, isActive
                && isExist ? 1 : 0);
    }

    /**
     * Converts the stored milliseconds to whole seconds, so 1700000000123 ms becomes "1700000000".
     * If setApkInstallTime was never called, the default 0 is published as "0".
     */
    public static void getApkInstallTime() {
        Activity activity = Game.mActivity;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "apkInstallInfo", Context.MODE_PRIVATE);
        long installTime = sharedPreferences.getLong(DICT_KEY_APKINSTALLTIME, 0);
        Dict.setString(DICT_NAME, DICT_KEY_APKINSTALLTIME, String.valueOf(installTime/1000));
    }

    /**
     * Hashing the APK file is costly, so the result is cached in "apkInfo" next to the version
     * name and code it belongs to. The cached value is reused until that version changes.
     */
    public static void getApkMd5() {
        Log.v("getApkMd5", "start = " + System.currentTimeMillis());
        Activity activity = Game.mActivity;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "apkInfo", Context.MODE_PRIVATE);
        String ver_name_old = sharedPreferences.getString("last_apk_ver_name", "0.0");
        int ver_code_old = sharedPreferences.getInt("last_apk_ver_code", 0);
        String apk_md5_old = sharedPreferences.getString(DICT_KEY_APK_MD5, "");
        String ver_name_new = getVersionName(activity);
        int ver_code_new = getVersionCode(activity);

        Log.i("getApkMd5", "lastVersionName = " + ver_name_old + " lastVersionCode =  " + ver_code_old);
        Log.i("getApkMd5", "curVersionName = " + ver_name_new + " curVersionCode =  " + ver_code_new + " md5 = " + apk_md5_old);

        // Recompute when no MD5 is cached or when either version field differs. For example, a
        // cached "1.2"/12 with an installed "1.3"/13 forces a new hash. On first run the empty
        // default MD5 alone triggers the hash.
        if (apk_md5_old == null || "".equals(apk_md5_old)
                || !ver_name_new.equals(ver_name_old)
                || ver_code_new != ver_code_old) {
            File file = new File(activity.getApplicationContext().getPackageResourcePath());
            // If hashing throws, the empty string is published and cached. The empty cache then
            // forces another attempt on the next call.
            String md5 = "";
            try {
                md5 = MD5Util.getFileMD5String(file);
            } catch (Exception e) {
                Log.i("dev_user", "getApkMd5 exception !!!");
            }
            Dict.setString(DICT_NAME, DICT_KEY_APK_MD5, md5);
            //缓存version信息
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("last_apk_ver_name", ver_name_new);
            editor.putInt("last_apk_ver_code", ver_code_new);
            editor.putString(DICT_KEY_APK_MD5, md5);
            // commit() writes synchronously, so the cache is on disk before the method returns.
            editor.commit();
            Log.v("getApkMd5", "end = " + System.currentTimeMillis() + "   md5 = " + md5);
        } else
            Dict.setString(DICT_NAME, DICT_KEY_APK_MD5, apk_md5_old);
    }

    /**
     * Records the current time in milliseconds, replacing any earlier value. getApkInstallTime
     * later reads this value.
     */
    public static void setApkInstallTime() {
        Activity activity = Game.mActivity;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "apkInstallInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(DICT_KEY_APKINSTALLTIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Parses the "CHANNEL" meta-data as ';'-separated "key=value" pairs and keeps only the values
     * in order. For example, "a=x;b=y;c=z" gives {"x","y","z"}. A missing package, missing
     * meta-data or empty string gives three empty strings, never null.
     */
    public static String[] getChannelData(Context paramContext) {
        String[] result = null;
        try {
            String packageName = paramContext.getPackageName();
            ApplicationInfo appInfoMetaData = paramContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfoMetaData.metaData != null) {
                String channel = appInfoMetaData.metaData.getString("CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    result = channel.split(";");
                    for (int i = 0; i < result.length; i++) {
                        result[i] = result[i].split("=")[1];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new String[]{"", "", ""};
        }
        return result;
    }

    /**
     * Returns null when the package or its meta-data bundle is missing. It returns "" when the
     * bundle exists but lacks the key, so callers can tell the two cases apart.
     */
    public static String getMetaData(Context paramContext, String key) {
        String result = null;
        try {
            String packageName = paramContext.getPackageName();
            ApplicationInfo appInfoMetaData = paramContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfoMetaData != null && appInfoMetaData.metaData != null) {
                result = appInfoMetaData.metaData.getString(key);
                if (result == null) {
                    result = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gathers identifiers, SIM data, network type, OS and app versions, channel values and notch
     * height into one JSON string. Null strings become "" so every key is always present. The
     * method returns "" if building the JSON fails.
     */
    public static String LocalInfo(Activity activity) {
        String phoneModel = Build.MODEL;
        String versionName = getVersionName(activity);
        String uuid = ToolKit.getUUID(activity);
        String deviceId = onGetDeviceId(activity);
        String machineId = onGetMachineId(activity);
        String androidId = getAndroidId(activity);
        String phoneNumbers = SimUtil.getPhoneNumbers();
        int simType = SimUtil.getSimType();
        String imsi = SimUtil.getImsi();
        String imei = SimUtil.getImei();
        String iccid = SimUtil.getIccid();
        int netType = NetworkUtil.getNetworkType(activity);
        String releaseVersion = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        int versionCode = getVersionCode(activity);
        String[] channelData = getChannelData(activity.getApplicationContext());
        String appid, channel_id, channel_key;
        if (channelData == null) {
            channelData = new String[]{"", "", ""};
        }
        appid = channelData[0];
        channel_id = channelData[1];
        channel_key = channelData[2];
        // An empty device id falls back to the machine id, and then to "" if that is null.
        if (TextUtils.isEmpty(deviceId)) {
            if (machineId == null) {
                deviceId = "";
            } else {
                deviceId = machineId;
            }
        }

        // The notch height is measured on Game.mActivity's window, not on the activity passed in.
        int notchHeight = NotchUtils.getInstance().getNotchHeight(Game.mActivity.getWindow());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneModel", phoneModel == null ? "" : phoneModel);
            jsonObject.put("versionName", versionName == null ? "" : versionName);
            jsonObject.put("uuid", uuid == null ? "" : uuid);
            jsonObject.put("ssaid", ToolKit.getSSAID(activity));
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("machineId", machineId == null ? "" : machineId);
            jsonObject.put("androidid", androidId == null ? "" : androidId);
            jsonObject.put("phoneNum", phoneNumbers == null ? "" : phoneNumbers);
            jsonObject.put("phoneCardType", simType);
            jsonObject.put("imsi", imsi == null ? "" : imsi);
            jsonObject.put("imei", imei == null ? "" : imei);
            jsonObject.put("iccid", iccid == null ? "" : iccid);
            jsonObject.put("networkType", netType);
            jsonObject.put("releaseVersion", releaseVersion == null ? "" : releaseVersion);
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("appid", appid == null ? "" : appid);
            jsonObject.put("channel_id", channel_id == null ? "" : channel_id);
            jsonObject.put("channel_key", channel_key == null ? "" : channel_key);
            jsonObject.put("notchHeight", notchHeight);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * 获取AndroidId
     *
     * @param paramContext Android Context
     * @return String
     */
    public static String getAndroidId(Context paramContext) {
        return Settings.Secure.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String onGetDeviceId(Activity activity) {
        return "";
    }

    /**
     * Wraps the device id in a single-key map and serialises it with JsonUtil. The boolean does
     * not affect the result.
     */
    public static String onGetDeviceId(Activity activity, boolean isRiskControlApp) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("deviceId", onGetDeviceId(activity));
        return new JsonUtil(paramMap).toString();
    }

    public static String onGetMachineId(Activity activity) {
        return "";
    }

    /**
     * Same wrapping as the device-id overload, under the key "machineId".
     */
    public static String onGetMachineId(Activity activity, boolean isRiskControlApp) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("machineId", onGetMachineId(activity));
        return new JsonUtil(paramMap).toString();
    }

    public static void getLocalMacAddressForLua(Activity activity) {
        Dict.setString(DICT_NAME, DICT_KEY_MAC, getLocalMacAddress(activity));
    }

    public static String getLocalMacAddress(Activity activity) {
        return "";
    }

    /**
     * Returns "" if the package lookup fails. Otherwise it returns the manifest versionName as is.
     */
    public static String getVersionName(Activity activity) {
        String localVersion = "";
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo localPackageInfo = manager.getPackageInfo(
                    activity.getPackageName(), 0);
            localVersion = localPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(LOG_TAG, "localInfo:" + e.toString());
        }
        return localVersion;
    }

    /**
     * Returns -1 if the package lookup fails. It uses the int versionCode field of PackageInfo.
     */
    public static int getVersionCode(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        int code = -1;
        try {
            PackageInfo localPackageInfo = manager.getPackageInfo(
                    activity.getPackageName(), 0);
            code = localPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(LOG_TAG, "localInfo:" + e.toString());
        }
        return code;
    }

    public static String versionName = "";
    public static int versionCode = 0;

    /**
     * Copies the version held in Game, not the PackageManager values, into the "Version_sync"
     * dictionary.
     */
    public void setVersion() {
        Dict.setString("Version_sync", "versionCode", Game.versionCode + "");
        Dict.setString("Version_sync", "versionName", Game.versionName);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW and then finishes the game activity.
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    public void updateVersion(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameActivity.mActivity.startActivity(intent);
        GameActivity.mActivity.finish();
    }
}
