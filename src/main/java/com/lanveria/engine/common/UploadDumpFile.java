package com.lanveria.engine.common;

import android.content.Context;

import com.lanveria.engine.made.Dict;

import java.io.File;

/**
 * The engine's crash dumps: before Lua loads, makes the folder that the engine writes them to and
 * publishes it to Lua (android_app_info/dump_path), whose uploadDumpFile sends them.
 */
public class UploadDumpFile {
	private static final UploadDumpFile sInstance = new UploadDumpFile();

	public static UploadDumpFile getInstance() {
		return sInstance;
	}

	public void execute(Context context, String mode) {
		File dir = new File(context.getFilesDir(), "dump");
		dir.mkdirs();
		Dict.setString("android_app_info", "dump_path", dir.getAbsolutePath());
	}
}
