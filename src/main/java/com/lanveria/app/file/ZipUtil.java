package com.lanveria.app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives.
 */
public class ZipUtil {

	/** Zips one file into zipPath; returns the archive, or null on failure. */
	public File zipFile(String srcPath, String zipPath) {
		File src = new File(srcPath);
		File zip = new File(zipPath);
		try (InputStream in = new FileInputStream(src);
			 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			out.closeEntry();
			return zip;
		} catch (Exception e) {
			zip.delete();
			return null;
		}
	}
}
