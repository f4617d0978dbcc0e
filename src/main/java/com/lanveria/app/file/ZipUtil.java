/*
 * Writes one file into a single-entry archive, extracts a zip stream under a directory, and reads
 * or strips the comment of an archive's end record. One copy helper streams 8 KB chunks for both
 * zipping and unzipping. deleteOlderFiles clears the app's update folder on outer storage.
 */
package com.lanveria.app.file;

import com.lanveria.engine.made.SystemInfo;
import com.lanveria.enginedlqp.maindevelop.Game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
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
			copy(in, out);
			out.closeEntry();
			return zip;
		} catch (Exception e) {
			// A failed write removes whatever part of the archive was written, so no partial
			// archive is left at zipPath and null is returned.
			zip.delete();
			return null;
		}
	}

	/** Unzips every entry of the stream under destDir; false when an entry can't be written. */
	public boolean Unzip(InputStream input, String destDir) {
		try {
			ZipInputStream zin = new ZipInputStream(input);
			// The trailing separator makes the prefix test exact: with root "/data/x/", an entry
			// resolving to "/data/xy/a" fails, which a bare "/data/x" prefix would let pass.
			String root = new File(destDir).getCanonicalPath() + File.separator;
			for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
				File f = new File(destDir, e.getName());
				// Directory entries get the separator appended, so an entry such as "./" resolves
				// to root itself and passes the test.
				String path = f.getCanonicalPath() + (e.isDirectory() ? File.separator : "");
				if (!path.startsWith(root)) {
					// The first entry that resolves outside destDir stops the whole extraction;
					// entries written before it stay on disk.
					return false;
				}
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					copy(zin, out);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes the updates downloaded for the older hall, which the bundled hall about to be unzipped replaces. */
	public void deleteOlderFiles() {
		FileUtil.deleteDirectory(new File(SystemInfo.getOuterStoragePath() + "/." + Game.mActivity.getPackageName() + "/update"));
	}

	/** The archive's comment, "" when it has none or can't be read. */
	public static String getZipComment(String zipPath) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			String comment = zip.getComment();
			return comment == null ? "" : comment;
		} catch (IOException e) {
			return "";
		}
	}

	/** Removes the archive's comment: the end record's comment length becomes 0 and the file ends there. */
	public static void resetZipComment(String zipPath) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(zipPath, "rw")) {
			// 22 bytes is the end record's fixed size and 65535 the longest possible comment, so
			// walking back from length-22 covers every place the record can start. For example, a
			// 1000-byte file is scanned from 978 down to 0.
			for (long pos = f.length() - 22; pos >= Math.max(0, f.length() - 22 - 65535); pos--) {
				f.seek(pos);
				if (f.readInt() == 0x504b0506) {
					f.seek(pos + 20);
					// Offset 20 holds the two-byte comment length. Zeroing it and cutting the file
					// right after the 22-byte record drops the comment. When no signature is
					// found, the file is left unchanged.
					f.write(new byte[] {0, 0});
					f.setLength(pos + 22);
					return;
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
	}
}
