/*
 * File-system helpers rooted at the external storage path that SystemInfo supplies. clearDirectory
 * and deleteDirectory call each other to empty a tree depth first: clearing deletes plain files
 * and hands each subdirectory to deleteDirectory, which clears it and then removes the folder
 * itself. The create helpers make a directory chain or an empty file only when the path is not
 * already of that kind.
 */
package com.lanveria.util;

import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.io.IOException;

public class SDCardUtil {

    public static String getExternalStorageRootDirectory() {
        return SystemInfo.getOuterStoragePath();
    }

	/**
	 * 清空目录中的文件
	 * 
	 * @param directoryPath
	 * @return 是否清空成功
	 */
	public static boolean clearDirectory(String directoryPath) {
		Log.i("===========Tester====================",
				"SDCardUtil.clearDirectory directoryPath = " + directoryPath);
		// 以separator结束
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}

		File dirFile = new File(directoryPath);
		// 文件夹不存在，或者不是文件夹，直接走
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			Log.i("===========Tester====================",
					"SDCardUtil.clearDirectory !dirFile.exists() || !dirFile.isDirectory() ");
			return false;
		}

		File[] files = dirFile.listFiles();
		// 文件夹为空，直接走
		if (files.length == 0) {
			Log.i("===========Tester====================",
					"SDCardUtil.clearDirectory 文件夹为空 ");
			return true;
		}

		// 删除子文件和子目录,失败，直接走
		boolean result = false;
		// result starts false, but each pass overwrites it. After a full loop it is true. The
		// first failed file or subdirectory stops the loop and returns false, and later entries
		// are left in place.
		for (int i = 0; i < files.length; i++) {
			// 文件为普通文件
			if (files[i].isFile()) {
				Log.i("===========Tester====================",
						"SDCardUtil.clearDirectory 删除文件 ");
				result = deleteFile(files[i].getAbsolutePath());
				// 删除失败
				if (!result) {
					break;
				}
				continue;
			}

			// 为目录

			Log.i("===========Tester====================",
					"SDCardUtil.clearDirectory 删除子目录 ");

			result = deleteDirectory(files[i].getAbsolutePath());
			// 删除失败
			if (!result) {
				break;
			}
		}

		Log.i("===========Tester====================", "clearDirectory result = " + result);
		return result;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param directoryPath
	 *            要删除的文件夹所在的全路径
	 * @return
	 */
	public static boolean deleteDirectory(String directoryPath) {
		// 以separator结束
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}

		File dirFile = new File(directoryPath);
		// 文件夹不存在，或者不是文件夹，直接走
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		// 先清空文件夹中的东西
		boolean result = clearDirectory(directoryPath);
		if (!result) {
			return false;
		}

		// 删除当前文件夹
		return dirFile.delete();
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            要删除的文件所在的全路径
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		Log.i("===========Tester====================",
				"SDCardUtil.deleteFile filePath = " + filePath);
		File file = new File(filePath);
		// Reports true whenever the path was an existing plain file when checked. A directory or a
		// missing path gives false.
		if (file.exists() && file.isFile()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * 如果对应的文件夹不存在的话，就创建
	 * 
	 * @param directoryPath
	 *            要创建的文件夹所在的全路径
	 */
	public static void createDirectoryIfNotExist(String directoryPath) {
		File dirFile = new File(directoryPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			dirFile.mkdirs();
		}
	}

	/**
	 * An IOException from createNewFile, for example when the parent directory is absent, reaches
	 * the caller. ToolKit calls createDirectoryIfNotExist before this.
	 */
	public static File createFileIfNotExist(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			file.createNewFile();
		}

		return file;
	}

}
