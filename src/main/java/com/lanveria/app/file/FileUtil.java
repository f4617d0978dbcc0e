package com.lanveria.app.file;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
