// Stand-in for the WeChat SDK's WXAPIFactory: builds an IWXAPI that turns the stand-in's
// intent extras (see IWXAPI) into responses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	/**
	 * Ignores context, appId and checkSignature and returns a fresh stub, unlike the WeChat SDK,
	 * whose object is bound to the given app id.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWXAPI();
	}

	//分享消息的响应
	private static class ShareResp extends BaseResp {
		@Override
		public int getType() {
			return 2;
		}
	}

	private static class StubWXAPI implements IWXAPI {
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			Bundle extras = intent.getExtras();
			if (extras == null || !extras.containsKey("wx_type")) {
				return false;
			}
			int type = extras.getInt("wx_type", 0);
			BaseResp resp;
			if (type == 1) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.code = extras.getString("wx_code");
				authResp.state = extras.getString("wx_state");
				resp = authResp;
			} else if (type == 2) {
				resp = new ShareResp();
			} else {
				return false;
			}
			resp.errCode = extras.getInt("wx_errcode", BaseResp.ErrCode.ERR_OK);
			resp.errStr = extras.getString("wx_errstr");
			handler.onResp(resp);
			return true;
		}
	}
}
