package com.lanveria.util;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.patchupdate.ApkMerge;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests of files, as lower-case hex.
 */
public class MD5Util {

	/**
	 * Patch update: checks the merged APK (Dict patchUpdate/newApkPath) against the MD5 that Lua
	 * expects (patchUpdate/newApkMd5) on its own thread. Lua gets the event "VerifyMD5" with
	 * {"flag":1} when they match, else {"flag":0}.
	 */
	public static void startVerify() {
		final AppActivity activity = AppActivity.getInstance();
		// Both values are read on the caller's thread, before the worker starts.
		final String apkPath = Dict.getString(ApkMerge.DICT_NAME, "newApkPath");
		final String md5 = Dict.getString(ApkMerge.DICT_NAME, "newApkMd5");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// Case-insensitive, so an upper-case expected digest still matches. A null
					// path or a read error is caught, and a null md5 fails the match; both leave
					// ok false.
					ok = getFileMD5String(new File(apkPath)).equalsIgnoreCase(md5);
				} catch (Exception e) {
					// no file to check: not verified
				}
				final String result = "{\"flag\":" + (ok ? 1 : 0) + "}";
				activity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("VerifyMD5", result);
					}
				});
			}
		}, "VerifyMD5").start();
	}

	public static String getFileMD5String(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the file.
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		// %02x keeps leading zeros and prints a negative byte such as -1 as "ff", so the result is
		// always 32 characters.
		for (byte b : md.digest()) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
