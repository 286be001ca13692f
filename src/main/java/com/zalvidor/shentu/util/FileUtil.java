/*
 * Static helpers for creating files and directories, copying files, and cutting '/'-separated
 * paths or URLs into names, suffixes and directories; I/O failures are logged, not thrown.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 创建文件（会建好上级目录），已存在的旧文件先删除 */
	public static File createFile(String path) {
		return createFile(path, true);
	}

	/**
	 * 创建文件
	 * @param replace 已存在的旧文件是否删除重建
	 */
	public static File createFile(String path, boolean replace) {
		// The results of mkdirs, delete and createNewFile are ignored, so the returned File may
		// not exist; callers should check it.
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (replace && file.exists()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Tools.printExceptionInfo(e);
		}
		return file;
	}

	/** 创建目录，失败返回null */
	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A path that already exists as a regular file also gives null.
		return dir.isDirectory() ? dir : null;
	}

	public static boolean saveFile(String srcPath, String destPath) {
		return saveFile(new File(srcPath), destPath);
	}

	/** 把文件复制到destPath */
	public static boolean saveFile(File srcFile, String destPath) {
		if (srcFile == null || !srcFile.exists()) {
			return false;
		}
		File destFile = new File(destPath);
		try {
			// Copying a file onto itself would first have createFile delete the source, so the
			// same canonical path returns true with no copy.
			if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
				return true;
			}
			createFile(destPath);
			try (InputStream is = new FileInputStream(srcFile); OutputStream os = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			}
			return true;
		} catch (IOException e) {
			Tools.printExceptionInfo(e);
		}
		return false;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/** "a/b/c.zip" -> "c.zip"，路径和URL都可以 */
	public static String getFileNameWithSuffix(String path) {
		// With no '/' the whole string is returned, e.g. "c.zip" stays "c.zip".
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/** "a/b/c.zip" -> "zip" */
	public static String getFileSuffix(String path) {
		String name = getFileNameWithSuffix(path);
		int index = name.lastIndexOf(".");
		// Only the last dot counts: "a.tar.gz" gives "gz"; a name with no dot gives "".
		return index == -1 ? "" : name.substring(index + 1);
	}

	/** 文件所在目录的路径 */
	public static String getLastFileDir(String path) {
		int index = path.lastIndexOf("/");
		// Example: "a/b/c.zip" gives "a/b"; a path with no '/' gives "".
		return index == -1 ? "" : path.substring(0, index);
	}

	/** 路径里最后一级目录的名字 */
	public static String getLastFileDirName(String dirPath) {
		String path = dirPath;
		// Trailing slashes are stripped first, so "a/b/" gives "b"; a path made only of slashes
		// gives "".
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return getFileNameWithSuffix(path);
	}
}
