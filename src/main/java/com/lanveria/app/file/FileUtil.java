/*
 * Small helpers over java.io.File. The checks and the delete return false for a null path instead
 * of throwing. There is also a buffered copy and a recursive folder delete.
 */
package com.lanveria.app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

	public static boolean deleteFile(String path) {
		// False for a null path or when the delete fails, as for a non-empty folder.
		return path != null && new File(path).delete();
	}

	/** Copies src to dst, making dst's folder when needed. */
	public static void copyFile(String src, String dst) throws IOException {
		File out = new File(dst);
		// If the folder still can't be made, opening the output below throws an IOException.
		if (out.getParentFile() != null) out.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			// Reads stop at end of stream; try-with-resources closes both streams, even on
			// failure.
			for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
		}
	}

	public static boolean isCanReadFile(String path) {
		return path != null && new File(path).canRead();
	}

	public static boolean isCanWriteFile(String path) {
		return path != null && new File(path).canWrite();
	}

	/** Deletes a folder with everything in it. */
	public static void deleteDirectory(File dir) {
		// listFiles gives null when dir is not a folder or can't be listed; then only the final
		// delete runs, so a plain file passed in is deleted as well.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory()) deleteDirectory(f);
				else f.delete();
			}
		}
		// Children go first, because File.delete fails on a non-empty folder; no failure is
		// reported.
		dir.delete();
	}
}
