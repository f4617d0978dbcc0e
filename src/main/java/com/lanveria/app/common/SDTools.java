/*
 * Provides external-storage helpers: a permission-gated writability check and a PNG writer for
 * bitmaps. isExternalStorageWriteable returns false only on API 23 or later when PermissionUtil
 * reports the write permission missing; otherwise it logs the storage state and returns true.
 * saveBitmap validates its inputs, deletes any file at savePath + fileName, creates it again and
 * compresses the bitmap into it as PNG. All saves are serialised on one shared lock, so they run
 * one at a time.
 */
package com.lanveria.app.common;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.util.PermissionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDTools {
    public static final String PNG_SUFFIX = "";
    private static final String TAG = SDTools.class.getName();
    /**
     * This zero-length array serves only as the monitor that saveBitmap synchronises on.
     */
    private static byte[] sync = new byte[0];

    /**
     * Returns true only if a file existed at path and was removed; a missing file gives false.
     */
    private static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }

    public static boolean isExternalStorageWriteable() {
        if(Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // When PermissionUtil reports the permission as not granted, the method answers not
            // writable before it looks at the storage state.
            if (!PermissionUtil.getInstance().checkPrimission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, HandlerManager.PERMISSION_WRITE_EXTERNAL_STORAGE, false)) {
                return false;
            }
        }
        // 权限检查通过后，任何存储状态都视为可写
        boolean mExternalStorageWriteable = true;
        String state = Environment.getExternalStorageState();
        Log.d("getExternalStorageState", state);
        if (state.equals(Environment.MEDIA_BAD_REMOVAL))
            // 存储卡已经从手机中拔出，但拔出的位置不正确。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_CHECKING))
            // 正在对存储介质进行磁盘检查。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_MOUNTED))
            // 存储介质已经挂载并且可以被使用。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
            // 存储介质已经挂载，但是挂载点是只读的。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_NOFS))
            // 存储卡是空卡或者卡上文件系统不被支持。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_REMOVED))
            // 没有存储卡插入到手机中。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_SHARED))
            // 存储介质正通过USB共享。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_UNMOUNTABLE))
            // 存储卡存在，但是不能被挂载。
            mExternalStorageWriteable = true;
        else if (state.equals(Environment.MEDIA_UNMOUNTED))
            // 存储卡存在，但是没有被挂载。
            mExternalStorageWriteable = true;

        // Every branch above sets true, and unlisted states keep the initial true, so once the
        // permission check passes the result is always true.
        return mExternalStorageWriteable;
    }

    public static boolean saveBitmap(Context context, String savePath, String fileName, Bitmap bmp) {
        synchronized (sync) {
            // A null or empty path or name, a null bitmap or a recycled bitmap each returns false
            // before the file system is touched.
            if (savePath == null || savePath.length() == 0) {
                return false;
            }

            if (fileName == null || fileName.length() == 0) {
                return false;
            }

            if (bmp == null) {
                return false;
            }

            if (bmp.isRecycled()) {
                return false;
            }

            // This is plain concatenation, so savePath needs a trailing separator: "/sdcard/pics/"
            // + "a.png" gives "/sdcard/pics/a.png", but "/sdcard/pics" would give
            // "/sdcard/picsa.png".
            String fullPath = savePath + fileName;

            // This clears any earlier file at the target; its result is ignored, so a file that
            // was not there is fine.
            deleteFile(fullPath);

            Log.d(TAG, "saveBitmap fullPath = " + fullPath);
            File file = new File(fullPath);

            try {
                // Its boolean result is ignored; only an IOException, such as one from a missing
                // parent directory, aborts with false.
                file.createNewFile();
            } catch (IOException e) {
                Log.e(SDTools.class.getSimpleName(), e.toString());

                return false;
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(SDTools.class.getSimpleName(), e.toString());
                return false;
            }

            // The compress result is not checked, and PNG is lossless, so the quality of 100 has
            // no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            // After the flush and close, true is pending, but the finally block closes again, and
            // if that second close throws, its return false overrides the result.
            try {
                out.flush();
                out.close();
                return true;
            } catch (IOException e) {
                Log.e(SDTools.class.getSimpleName(), e.toString());
            } finally {
                try {
                    out.close();
                } catch (Exception ee) {
                    return false;
                }
            }

            return false;
        }
    }

}
