/*
 * Logs an error to Logcat only while OkHttpUtils.SHOW_LOG is on; otherwise the call does nothing.
 */
package com.lanveria.customer.service.okhttp.utils;

import android.util.Log;

import com.lanveria.customer.service.okhttp.OkHttpUtils;

/**
 * 文件名：L.java
 *
 */
public class L
{
    private static boolean debug=false;

    public static void e(String tag,String msg)
    {
        if (OkHttpUtils.SHOW_LOG)
            Log.e(tag, msg);
    }
}
