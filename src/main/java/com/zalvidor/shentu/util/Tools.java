/*
 * Static helpers for logging under one fixed tag, splitting ';'-separated URL lists, formatting
 * sizes, and checking or normalizing strings.
 */
package com.zalvidor.shentu.util;

import android.util.Log;

import java.util.ArrayList;

public class Tools {
	private static final String TAG = "cocos2dx";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void printExceptionInfo(Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	/** 把以';'分隔的URL列表拆分到list里，去掉首尾空白，跳过空项 */
	public static void splitUrlToList(String urls, ArrayList<String> list) {
		if (urls == null) {
			return;
		}
		String[] items = urls.split(";");
		for (int i = 0; i < items.length; i++) {
			String url = items[i].trim();
			if (!url.isEmpty()) {
				// Appends without clearing the list, so entries already there are kept; e.g. "a;
				// ;b" adds "a" and "b".
				list.add(url);
			}
		}
	}

	/** 字节转换成MB，保留两位小数 */
	public static String convertByteToMB(long size) {
		// Example: 1572864 bytes gives "1.50". The decimal separator follows the default locale.
		return String.format("%.2f", size / 1024.0 / 1024.0);
	}

	public static boolean isNumeric(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// A sign or decimal point makes the result false, e.g. for "-1" or "1.5". Digits from
			// other scripts that Character.isDigit accepts also pass.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** 全角标点转成半角，避免列表标题排版错乱 */
	public static String StringFilter(String str) {
		if (str == null) {
			return "";
		}
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] == '【') {
				chars[i] = '[';
			} else if (chars[i] == '】') {
				chars[i] = ']';
			} else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
				// Full-width forms U+FF01 to U+FF5E map to ASCII by subtracting 0xFEE0; e.g.
				// U+FF21 becomes 'A'.
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}
}
