/*
 * Extracts zip archives into a directory, either synchronously from a file path or on a new thread
 * from a stream that reports the end result through a Handler message. Each entry's target path is
 * checked to stay inside the output directory before anything is written, and directory entries
 * become directories. Two fixed name lists let callers decide which archives to leave packed and
 * which directory names not to create.
 */
package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

	public static int progressValue = 0;

	private static final String[] FILE_NOT_NEED_UNZIP = {
			"map.zip",
			"map45.zip",
			"map60.zip",
			"map61.zip",
			"GUILayout.zip",
			"GUIScript.zip",
			"tex.zip",
	};

	private static final String[] NOT_CREATE_DIR = {
			"resource",
			"resource1",
			"resource2",
			"resource3",
			"resource4",
			"resource5",
	};

	//isCreateZipDir 为true时，解压到以压缩包文件名命名的子目录中
	public static boolean unZip(String fileName, String outputDirectory, boolean isCreateZipDir) {
		// Becomes true only once every entry has been extracted. Any exception, including a
		// rejected entry path, returns false and leaves the files written so far in place.
		boolean returnValue = false;
		File file = FileUtil.createDir(outputDirectory);
		if (file == null) {
			return false;
		}
		try (InputStream inputStream = new FileInputStream(fileName);
				ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// A 1 MiB copy buffer (8*128*1024 = 1,048,576 bytes).
			byte[] buffer = new byte[8*128*1024];
			int count = 0;
			long tableLength = inputStream.available();
			// The per-archive subdirectory is created only when the first entry is a file; an
			// archive that starts with a directory entry extracts straight into outputDirectory.
			if(zipEntry != null && !zipEntry.isDirectory()){
				String sampleName = fileName.substring(fileName.lastIndexOf("/"));
				// For example, "/sdcard/dl/res.zip" gives "/res.zip" and then "/res", so
				// outputDirectory "/data/out" becomes "/data/out/res". A fileName with no "/", or
				// no "." after it, makes substring throw, and the method returns false.
				sampleName = sampleName.substring(0,sampleName.lastIndexOf("."));
				if(isCreateZipDir){
					outputDirectory = outputDirectory + sampleName;
					file = FileUtil.createDir(outputDirectory);
					if(file == null){
						return false;
					}
				}
			}
			while (zipEntry != null) {
				// for each entry to be extracted
				checkEntryInsideDir(outputDirectory, zipEntry.getName());
				if (!zipEntry.isDirectory()) {

					file = FileUtil.createFile(outputDirectory + File.separator + zipEntry.getName());
					try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
						// read returns -1 at the end of the current entry, so this loop copies
						// only that entry before getNextEntry moves on.
						while ((count = zipInputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, count);
						}
					}
				} else {
					FileUtil.createDir(outputDirectory + File.separator + zipEntry.getName());
				}
				zipEntry = zipInputStream.getNextEntry();
			}
			returnValue = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Returns true as soon as the worker thread starts. The outcome arrives later as a Handler
	 * message whose obj is name, with what set to 1 on success and 0 on failure. Closing the
	 * ZipInputStream also closes inputStream.
	 */
	public static boolean unZip(final InputStream inputStream, final String outputDirectory, final String name, final Handler handler) {
		File file = FileUtil.createDir(outputDirectory);
		if (file == null || inputStream == null ){
			return false;
		}
		progressValue = 0;
		new Thread(
				new Runnable() {
			public void run() {
				try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
					ZipEntry zipEntry = zipInputStream.getNextEntry();
					byte[] buffer = new byte[8*128*1024];
					int count = 0;
					long total = inputStream.available();
					long currentSize = 0;
					while (zipEntry != null) {
						// for each entry to be extracted
						checkEntryInsideDir(outputDirectory, zipEntry.getName());
						if (!zipEntry.isDirectory()) {
							String entryPath = outputDirectory + File.separator + zipEntry.getName();
							File entryFile = FileUtil.createFile(entryPath);
							try (FileOutputStream fileOutputStream = new FileOutputStream(entryFile)) {
								while ((count = zipInputStream.read(buffer)) > 0) {
									fileOutputStream.write(buffer, 0, count);
								}
							}
						} else {
							String entryPath = outputDirectory + File.separator + zipEntry.getName();
							FileUtil.createDir(entryPath);
						}
						currentSize += zipEntry.getSize();
						zipEntry = zipInputStream.getNextEntry();
					}
					Message msg = new Message();
					msg.obj = name;
					msg.what = 1;
					handler.sendMessage(msg);
				}catch (Exception ex){
					Tools.printExceptionInfo(ex);
					handler.obtainMessage(0, name).sendToTarget();
				}
			}
        }
		).start();
		return true;
	}

	/**
	 * Compares canonical paths so "../" segments are resolved: with base "/data/out", the entry
	 * "../x" resolves to "/data/x" and is rejected. Appending the separator keeps "/data/outside"
	 * from passing as a child of "/data/out".
	 */
	private static void checkEntryInsideDir(String baseDir, String entryName) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(baseDir + File.separator + entryName).getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid zip entry: " + entryName);
		}
	}

	/**
	 * Exact, case-sensitive match against FILE_NOT_NEED_UNZIP: a listed name gives false and any
	 * other name gives true. fileName must not be null.
	 */
	public static boolean isNeedUnzip(String fileName) {
		boolean returnValue = true;

		int length = FILE_NOT_NEED_UNZIP.length;
		for (int i = 0; i < length; ++i) {
			if (fileName.equals(FILE_NOT_NEED_UNZIP[i])) {
				returnValue = false;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Same check against NOT_CREATE_DIR: "resource1" gives false, while "Resource1" gives true.
	 */
	public static boolean isCreateDir(String dirName) {
		boolean returnValue = true;

		int length = NOT_CREATE_DIR.length;
		for (int i = 0; i < length; ++i) {
			if (dirName.equals(NOT_CREATE_DIR[i])) {
				returnValue = false;
				break;
			}
		}

		return returnValue;
	}
}
