/*
 * Downloads a URL to a file asynchronously over one shared OkHttp client and reports the outcome
 * through an OnDownloadListener. getInstance lazily creates the single instance, and its
 * constructor builds the static client with a 5-second connect timeout and a 30-second read
 * timeout. Each download method rejects a missing client or a null or empty URL with an immediate
 * onFailed on the caller's thread. It then enqueues the request, so the response is handled on
 * OkHttp's worker thread. Two methods stream the body into the file with progress; the third
 * writes the URL-decoded "data" string from a JSON reply.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadUtil {
	private static DownloadUtil instance = null;
	private static OkHttpClient okHttpClient = null;
	public static DownloadUtil getInstance() {
		if (instance == null) {
			instance = new DownloadUtil();
		}
		return instance;
	}

	private DownloadUtil(){
		try {
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(5, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		}catch (Exception ex){
			// If building fails, the client stays null, so every later download call reports
			// onFailed at once instead of throwing.
			Tools.printExceptionInfo(ex);
		}
	}

	/**
	 * Streams a plain GET response into file; onSuccess receives the number of bytes written.
	 * Every failure path, including a non-200 status or a write error, ends in onFailed.
	 */
	public void downlod(final String url, final File file, final OnDownloadListener onDownloadListener) {
		if(okHttpClient == null){
			onDownloadListener.onFailed();
			return;
		}
		if (url == null) {
			onDownloadListener.onFailed();
			return;
		}
		if(url.isEmpty()){
			onDownloadListener.onFailed();
			return;
		}
		try {
			Request request = new Request.Builder().url(url).build();
			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Tools.log("download failure");
					onDownloadListener.onFailed();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try{
						if (response.code() == 200) {
							byte[] buf = new byte[2048];
							int len;
							long sum = 0;
							// contentLength is -1 when the server sends no length, so listeners
							// cannot treat total as a known size.
							long total = response.body().contentLength();
							InputStream is = response.body().byteStream();
							try (FileOutputStream fos = new FileOutputStream(file)) {
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
									sum += len;
									// Reported after each chunk: a 5000-byte body read as 2048,
									// 2048 and 904 bytes reports 2048, 4096 and 5000.
									onDownloadListener.onProcess(sum, total);
								}
								Tools.log("total = " + total+" sum = "+sum);
								is.close();
								fos.flush();
							}
							onDownloadListener.onSuccess(sum);
						}else{
							Tools.log("http status = " + response.code());
							onDownloadListener.onFailed();
						}
					}catch (Exception ex){
						Tools.log("download exception = " + url);
						Tools.printExceptionInfo(ex);
						onDownloadListener.onFailed();
					}finally {
						// Runs on every path out of the try, including the failure branches, so
						// the response is released.
						response.close();
					}
				}
			});
		}catch (Exception ex){
			Tools.log("download exception = " + url);
			Tools.printExceptionInfo(ex);
			onDownloadListener.onFailed();
		}
	}

	/**
	 * Fetches a JSON object, URL-decodes its "data" string as UTF-8 and writes the decoded text to
	 * file; onSuccess is called with 0 rather than a byte count.
	 */
	public void downlod(final String url, final File file, boolean isJson,final OnDownloadListener onDownloadListener){
		if(okHttpClient == null){
			onDownloadListener.onFailed();
			return;
		}
		if (url == null) {
			onDownloadListener.onFailed();
			return;
		}
		if(url.isEmpty()){
			onDownloadListener.onFailed();
			return;
		}

		try{
			Request request = new Request.Builder().url(url).build();
			okHttpClient.newCall(request).enqueue(new Callback(){
				@Override
				public void onFailure(Call call, IOException e) {
					Tools.log("download failure");
					onDownloadListener.onFailed();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try{
					if(response.code() == 200){
						byte[] by = null;
						String string = response.body().string();
						//解析json
						JSONTokener jsonParser = new JSONTokener(string);
						// A reply that is not a JSON object fails this cast, and a missing "data"
						// key makes getString throw; both reach the outer catch and report
						// onFailed.
						JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
						String str = jsonObject.getString("data");
						// Returning here still runs the finally block below, so the response is
						// closed.
						if(str.isEmpty()){
							onDownloadListener.onFailed();
							return;
						}
						str = URLDecoder.decode(str, "UTF-8");
						if(str==null||str.isEmpty()){
							onDownloadListener.onFailed();
							return;
						}
						by = str.getBytes();
						try (FileOutputStream fos = new FileOutputStream(file)) {
							fos.write(by, 0, by.length);
							fos.close();
							onDownloadListener.onSuccess(0);
						} catch (IOException e) {
							e.printStackTrace();
							onDownloadListener.onFailed();
						}
					}else{
						Tools.log("http status = " + response.code());
						onDownloadListener.onFailed();
					}
					}catch (Exception ex){
						Tools.printExceptionInfo(ex);
						onDownloadListener.onFailed();
					}finally {
						response.close();
					}
				}
			});
		}catch (Exception ex){
			Tools.printExceptionInfo(ex);
			onDownloadListener.onFailed();
		}
	}

	/**
	 * Same streaming download as the first downlod, except that the request also carries an STFlag
	 * header with the given value and a fixed User-Agent header.
	 */
	public void downloadOEMServerList(final String url, final File file,boolean isJson,final String header_STFlag,final OnDownloadListener onDownloadListener) {
		if(okHttpClient == null){
			onDownloadListener.onFailed();
			return;
		}
		if (url == null) {
			onDownloadListener.onFailed();
			return;
		}
		if(url.isEmpty()){
			onDownloadListener.onFailed();
			return;
		}
		try {
			Tools.log("url = " + url + " header = " + header_STFlag);
			Request request = new Request.Builder().url(url).header("STFlag",header_STFlag).header("User-Agent","Mozilla/4.0.0").build();
			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Tools.log("download failure");
					onDownloadListener.onFailed();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try{
						if (response.code() == 200) {
							byte[] buf = new byte[2048];
							int len;
							long sum = 0;
							long total = response.body().contentLength();
							InputStream is = response.body().byteStream();
							try (FileOutputStream fos = new FileOutputStream(file)) {
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
									sum += len;
									onDownloadListener.onProcess(sum, total);
								}
								Tools.log("total = " + total+" sum = "+sum);
								is.close();
								fos.flush();
							}
							onDownloadListener.onSuccess(sum);
						}else{
							Tools.log("http status = " + response.code());
							onDownloadListener.onFailed();
						}
					}catch (Exception ex){
						Tools.log("download exception = " + url);
						Tools.printExceptionInfo(ex);
						onDownloadListener.onFailed();
					}finally {
						response.close();
					}
				}
			});
		}catch (Exception ex){
			Tools.log("download exception = " + url);
			Tools.printExceptionInfo(ex);
			onDownloadListener.onFailed();
		}
	}

	/**
	 * onSuccess receives the bytes written by the streaming downloads and 0 from the JSON one;
	 * onProcess receives the running byte sum and contentLength. Apart from the early argument
	 * failures, calls come from OkHttp's callback thread, so a listener that touches views must
	 * switch threads itself.
	 */
	public interface OnDownloadListener {
		/**
		 * 下载成功
		 */
		void onSuccess(long total);
		/**
		 * @param progress
		 * 下载进度
		 */
		void onProcess(long progress, long total);
		/**
		 * 下载失败
		 */
		void onFailed();
	}
}
