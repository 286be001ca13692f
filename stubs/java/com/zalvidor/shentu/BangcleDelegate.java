// Stand-in for the Bangcle (梆梆) protection SDK's entry: no protection, only a log line.
package com.zalvidor.shentu;

import android.content.Context;
import android.util.Log;

public class BangcleDelegate {
	private static BangcleDelegate instance = null;

	private BangcleDelegate() {
	}

	public static BangcleDelegate getInstance() {
		if (instance == null) {
			instance = new BangcleDelegate();
		}
		return instance;
	}

	public void init(Context context) {
		Log.d("BangcleDelegate", "init (stand-in, nothing done)");
	}
}
