/*
 * Receives callbacks from the WeChat SDK and passes them on to the rest of the app as broadcasts.
 * When the payment library's MINI_PROGRAM_TAG is set, the activity closes itself and calls
 * UnifiedPay.sendTag instead of creating the API object. Otherwise it builds an IWXAPI with the
 * configured app ID and lets it dispatch the launching intent, and any later intent, to onReq or
 * onResp. onResp sends auth responses out as a WECHAT_AUTH broadcast carrying the response bundle,
 * and share responses as a WECHAT_SHARE broadcast carrying a success flag, then finishes the
 * activity.
 */
package com.zalvidor.shentu.shaonianst3.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.UnifiedPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Created in onCreate only when MINI_PROGRAM_TAG is false; it parses each incoming intent and
	 * calls back into this activity.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (MainApplication.MINI_PROGRAM_TAG){
			finish();
			UnifiedPay.sendTag(this);
		} else{
			api = WXAPIFactory.createWXAPI(this, GlobalStatus.WechatAPPID, false);
			api.handleIntent(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just delivered to
        // this already running activity.
        setIntent(intent);
		api.handleIntent(intent, this);	
	}

	@Override
	public void onReq(BaseReq req) 
	{
		Log.d("cocos2dx", "WXEntryActivity on new intent");
	}

	@Override
	public void onResp(BaseResp resp)
	{		
		Log.d("cocos2dx", "onResp type = " + String.valueOf(resp.getType()));
		Log.d("cocos2dx", "onResp code = " + String.valueOf(resp.errCode));		
		Log.d("cocos2dx", "onResp err  = " + resp.errStr);

		// Only types 1 and 2 are routed on; any other response is logged above and otherwise
		// ignored.
		switch (resp.getType())
		{
			case 1: // auth response
				SendAuth.Resp authResp = (SendAuth.Resp)resp;
				onAuthResp(authResp);
				break;
			case 2: // send message to WeChat response
				onSendMsgToWX(resp);
				break;
			default:
				break;
		}
	}
	
	private void onAuthResp(SendAuth.Resp resp)
	{
		Log.d("cocos2dx", "onAuthResp");
		Intent intent = new Intent();
		
		intent.setAction("com.zalvidor.shentu.Intent.WECHAT_AUTH");
		intent.addCategory("wechat_auth");
		// Restricting the broadcast to this app's package means only receivers inside this app get
		// the auth response.
		intent.setPackage(getPackageName());
		
		Bundle bundle = new Bundle();
		// The SDK writes the response fields into the bundle, so the receiver reads the auth
		// result from the intent extras.
		resp.toBundle(bundle);
		intent.putExtras(bundle);
		
		sendBroadcast(intent);
		finish();
	}
	
	private void onSendMsgToWX(BaseResp resp)
	{
		Intent intent = new Intent();
		
		intent.setAction("com.zalvidor.shentu.Intent.WECHAT_SHARE");
		intent.addCategory("wechat_share");
		
		Bundle bundle = new Bundle();
		
		boolean ret = false;
		// Any error code other than ERR_OK, including a user cancel, is reported as false.
		switch(resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		
		bundle.putBoolean("wechat_share", ret);
		intent.putExtras(bundle);
		
		sendBroadcast(intent);
		finish();
	}	
}
