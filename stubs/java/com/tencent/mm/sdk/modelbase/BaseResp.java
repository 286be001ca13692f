// Stand-in for the WeChat SDK's BaseResp: the answer WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_COMM = -1;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_SENT_FAILED = -3;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;

	// 1: 授权, 2: 分享
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_errcode", errCode);
		bundle.putString("wx_errstr", errStr);
	}
}
