/*
 * Builds a RequestParams that holds the file at fileUri under the key "file"; any exception is
 * printed and swallowed.
 */
package com.zalvidor.shentu.util;

import com.loopj.android.http.RequestParams;

import java.io.File;

public class HttpAsyncUploader {
	public void uploadFile(String uri, String fileUri) {
		try {
			RequestParams params = new RequestParams();
			File file = new File(fileUri);
			params.put("file", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
