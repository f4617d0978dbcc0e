package com.lanveria.engine.patchupdate;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;

import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Patch update: builds the new APK from the installed one and the bsdiff patch that Lua
 * downloaded (Dict patchUpdate/patchPath) into patchUpdate/newApkPath, on its own thread.
 * Lua gets the event "MergeNewApk" with {"flag":1} when the new APK is written, else {"flag":0}.
 */
public class ApkMerge {

	public static final String DICT_NAME = "patchUpdate";
	private static final String TAG = "ApkMerge";

	public void Execute() {
		final AppActivity activity = AppActivity.getInstance();
		// Path of the installed base APK, the old side of the patch.
		final String oldApkPath = activity.getApplicationInfo().sourceDir;
		// Both paths are read on the calling thread before the worker starts.
		final String patchPath = Dict.getString(DICT_NAME, "patchPath");
		final String newApkPath = Dict.getString(DICT_NAME, "newApkPath");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				// The output file is opened before patching, so it exists even when the merge
				// fails; only the flag tells success.
				try (OutputStream out = new FileOutputStream(newApkPath)) {
					Patch.patch(readFile(new File(oldApkPath)), readFile(new File(patchPath)), out);
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "merge " + patchPath + " -> " + newApkPath + ": " + e);
				}
				final String result = "{\"flag\":" + (ok ? 1 : 0) + "}";
				// The result reaches Lua only on the Lua thread.
				activity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", result);
					}
				});
			}
		}, TAG).start();
	}

	private static byte[] readFile(File file) throws IOException {
		// Both inputs are held whole in memory during the patch.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// readFully throws if the file is shorter than its length read above.
			in.readFully(data);
		}
		return data;
	}
}
