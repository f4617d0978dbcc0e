/*
 * Returns the character-string form of the first signing certificate the package manager reports
 * for this app, or an empty string if the lookup or the array access throws.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取application的签名信息
 *
 */
public class SecurityUtil {

    /**
     * 获取应用的签名值
     */
    public static String getApkSign(Context context) {
        try {
            String pkgName = context.getPackageName();
            //用getPackageInfo获取数字签名
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return pi.signatures[0].toCharsString();
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
