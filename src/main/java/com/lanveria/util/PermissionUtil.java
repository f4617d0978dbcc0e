/*
 * Checks and requests Android runtime permissions against the shared Game.mActivity, and opens the
 * system settings screens where a user can grant them. Every check returns true at once below API
 * 23 (M), where permissions are granted at install time; otherwise it compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. The requesting variants call
 * ActivityCompat.requestPermissions and return false, so the user's answer arrives later through
 * the activity's permission-result callback under the given request code. One lazily created
 * instance serves the instance methods, while checkPrimissionValid is static.
 */
package com.lanveria.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 动态权限
 */
public class PermissionUtil {

    private static final String TAG = PermissionUtil.class.getSimpleName();

    private static PermissionUtil instance;

    /**
     * Static form of the single-permission test. A null or empty name, or an empty array, counts
     * as granted, and it never starts a request.
     */
    public static boolean checkPrimissionValid(String primission, String[] primissionArray, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (primission == null || primission.equals("") || primissionArray.length < 1) {
            return true;
        } else if (ContextCompat.checkSelfPermission(Game.mActivity, primission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The first null test runs without locking. initInstance repeats it under the class lock
     * before constructing, so concurrent first calls assign a single object.
     */
    public static PermissionUtil getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
    }

    public boolean checkPrimission(String primission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (primission == null || primission.equals("")) {
            return true;
        } else if (ContextCompat.checkSelfPermission(Game.mActivity, primission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Only the one permission named by primission is tested. When it is missing and autoRequest is
     * set, the whole primissionArray is requested, so a caller can ask for a group keyed on one
     * member. Without autoRequest this is a pure check that returns false.
     */
    public boolean checkPrimission(String primission, String[] primissionArray, int requestCode, boolean autoRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (primission == null || primission.equals("") || primissionArray.length < 1) {
            return true;
        } else if (ContextCompat.checkSelfPermission(Game.mActivity, primission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (autoRequest) {
                ActivityCompat.requestPermissions(Game.mActivity, primissionArray, requestCode);
            }
        }
        return false;
    }

    /**
     * Unlike the single-permission overloads, a null or empty array yields false here. Only
     * entries not yet granted are requested. For example, with {A, B} where A is already granted,
     * the dialog asks for B alone and the method returns false. It returns true only when every
     * entry is granted.
     */
    public boolean checkPrimission(String[] primissionArray, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (primissionArray == null || primissionArray.length < 1) {
            return false;
        } else {
            List<String> needRequestList = new ArrayList<>();
            for (int i = 0; i < primissionArray.length; i++) {
                if (ContextCompat.checkSelfPermission(Game.mActivity, primissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                    //需要申请的权限列表
                    needRequestList.add(primissionArray[i]);
                }
            }
            if (needRequestList.size() == 0) {
                return true;
            } else {
                String[] needRequestPermi = needRequestList.toArray(new String[needRequestList.size()]);
                ActivityCompat.requestPermissions(Game.mActivity, needRequestPermi, requestCode);
            }
        }
        return false;
    }

    /**
     * Works with the given activity rather than Game.mActivity and uses the request code
     * HandlerManager.PERMISSION_INIT. Returns true only when nothing had to be requested.
     */
    public boolean initPermissions(Activity activity) {
        List<String> permissionList = new ArrayList<>();
        //写内存（建目录文件夹等）
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //读内存（下载文件等）
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //android10以及以后没有获取设备信息的权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    HandlerManager.PERMISSION_INIT);
            return false;
        }
        return true;
    }

    /**
     * Reads the "tag" field. "location" opens the location source settings. Any other value, or
     * the default "app" when the field is absent, opens this package's app-details page as a new
     * task. Malformed JSON is printed and nothing opens.
     */
    public void openPermissionSetting(String json) {
        Log.d(TAG, "openPermissionSetting=" + json);
        try {
            JSONObject obj = new JSONObject(json);
            String tag = obj.optString("tag", "app");
            Intent settingIntent = new Intent();
            if (tag.equals("location")) {
                settingIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            } else {
                settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", Game.mActivity.getPackageName(), null);
                settingIntent.setData(uri);
            }
            // If no activity resolves the intent, startActivity would throw
            // ActivityNotFoundException, so in that case the call does nothing.
            if (settingIntent.resolveActivity(Game.mActivity.getPackageManager()) != null) {
                Game.mActivity.startActivity(settingIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
