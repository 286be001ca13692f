// Stand-in for the WeChat SDK's IWXAPI: only handleIntent, reading a callback intent
// whose extras are the stand-in's own (a test or adb sends them), not WeChat's.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/**
	 * 读取回调 Intent 的 extras(替身自定的键):
	 *   "wx_type"    int    1 授权(SendAuth.Resp), 2 分享消息
	 *   "wx_errcode" int    BaseResp.ErrCode, 缺省 0 (ERR_OK)
	 *   "wx_errstr"  String 错误说明, 可缺
	 *   "wx_code"    String 授权码 (仅 wx_type 1)
	 *   "wx_state"   String 授权时带的 state (仅 wx_type 1)
	 * 找到时把响应交给 handler.onResp 并返回 true; 没有 "wx_type" 或类型未知时返回 false.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
