/*
 * Main game activity built on Cocos2dxActivity: before the engine starts, it chooses and loads the
 * native game library, then sets up the screen, battery monitoring, audio and platform services.
 * The library path comes from SoInfo, or from TestSoInfo when the current OEM server's client
 * number is not "0". It falls back to a fixed path under the writable directory when the chosen
 * path is empty, a directory or missing, and records the result in crash-report user data. The
 * navigation bar is kept hidden by re-applying immersive flags on resume, on focus gain and on
 * every system UI visibility change. Payment results from activity results and the Ipaynow
 * callback are only logged.
 */
package com.zalvidor.shentu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.BangcleDelegate;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.broadcastReceiver.BatteryReceiver;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.util.Tools;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity implements ReceivePayResult{
	/**
	 * Shared handler used to post mHideRunnable; it is set in onCreate before the visibility
	 * listener that uses it is installed.
	 */
	private static Handler sHandler;
	/**
	 * Static reference to the latest instance, assigned in onCreate.
	 */
	private static AppActivity activity;
	private BatteryReceiver batteryReceiver;
	Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideNavigationBar();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tools.log("AppActivity create");
		try{
			String path = SoInfo.getInstance().getSoPath();
			String md5 = SoInfo.getInstance().getMD5();
			String cpuType = SoInfo.getInstance().getCpuType();
			// A null or empty SoInfo path falls back to the default armeabi-v7a library under the
			// writable path.
			if(path == null || path.equals("")){
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
				
			}
			Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
			// A server whose client number is anything but "0" switches to TestSoInfo's path, MD5
			// and CPU type; if no server matches the ID, the SoInfo values stay.
			if(curServer != null && !curServer.getClientNo().equals("0")){
				path = TestSoInfo.getInstance().getSoPath();
				md5 = TestSoInfo.getInstance().getMD5();
				cpuType = TestSoInfo.getInstance().getCpuType();
			}
			
			Tools.log("path = " + path);
			//判断是否存在
			File f = new File(path);
			// A directory or missing file at the chosen path is replaced by the default path,
			// while cpuType and md5 keep the values chosen above.
			if(f.isDirectory() || !f.exists()){
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
				
				f = new File(path);
			}
			
			Tools.log("path = " + path);
			// Both branches record the same CPU type and MD5; only the soPath text says whether
			// the file was found.
			if(f.exists()){
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so exist " + path);
			}else{
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so not exist " + path);
			}
			
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
			System.loadLibrary("amr-codec");
			// System.load takes an absolute file path, whereas loadLibrary above takes a bare
			// library name resolved from the app's library directories.
			System.load(path);
		}catch(Exception e){
			Tools.printExceptionInfo(e);
		}
		//禁止休眠
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The engine's own onCreate runs only after the library step and the keep-screen-on flag.
		super.onCreate(savedInstanceState);
		CrashReport.setAppChannel(this, ServerList.getInstance().getMapValue("m_AgentID"));
		// Set after the library step regardless of its outcome.
		MainApplication.getInstance().setLoadSo(true);
		//电池广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(batteryReceiver, filter);
		
		activity = this;
        sHandler = new Handler();
        // Posting defers the first hide until the message queue runs it after onCreate returns.
        sHandler.post(mHideRunnable);
        UIChangeListener();
        
        FMOD.init(this);
        
        //PlatformSDK 初始化
        PlatformSDK.init(this);
        MainApplication.getInstance().addActivity(this);
        
        //加壳
        BangcleDelegate.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		// Releases FMOD and the battery receiver before the engine's own teardown.
		FMOD.close();
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		hideNavigationBar();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	public void UIChangeListener()
    {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Any visibility change, such as the bars coming back after a swipe, re-applies
                // the hidden state through the handler rather than inside the callback.
                sHandler.post(mHideRunnable);
            }
        });
    }

    public void hideNavigationBar()
    {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // hide navigation bar
        }
        else
        {
            // Below KitKat, LOW_PROFILE is added to dim whatever system bars remain.
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            hideNavigationBar();
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the base Activity key
        // handling is skipped.
        return false;
    }
	
	public static boolean isWifiConnected() {
        boolean bRet = false;
        // Uses the inherited static getContext(); with no context, or no Wi-Fi network info, the
        // result is false.
        Context context = getContext();
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo == null) {
                bRet = false;
            } else {
                bRet = wifiInfo.isConnected();
            }
        }
        return bRet;
    }
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Tools.log("onActivityResult requestCode = " + requestCode);
		Tools.log("onActivityResult resultCode = " + resultCode);
		// With no result intent the method returns early, so the superclass never sees this
		// result.
		if (data == null) {
			return;
		}
		String respCode = data.getStringExtra("resultCode");
		// Only a resultCode extra equal to "success", ignoring case, counts as paid; a missing or
		// empty extra counts as not paid.
		if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
			Tools.log("wechat pay success");
		}else{
			Tools.log("wechat not pay");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String errorMsg = responseParams.respMsg;

		StringBuilder temp = new StringBuilder();
		// respCode 00 means success, 02 cancel, 01 failure with error code and reason, and 03
		// unknown with reason; any other code is logged raw with its message.
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
		} else if (respCode.equals("02")) {
			temp.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n").append("错误码:")
					.append(errorCode).append("原因:" + errorMsg);
		} else if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n").append("原因:" + errorMsg);
		} else {
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		
		Tools.log(temp.toString());
	}
}
