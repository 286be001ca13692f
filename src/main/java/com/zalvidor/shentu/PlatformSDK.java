/*
 * Static bridge of values and helpers for native code. init stores the activity and subscribes a
 * PhoneSignalState listener to signal-strength changes. The setters keep the latest battery level
 * and charging flag in static fields for native reads.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.shentu.broadcastReceiver.PhoneSignalState;

/**
 * 游戏native层读取的平台接口
 */
public class PlatformSDK {
	static Activity sActivity = null;
	/** 电量，native层读取 */
	static int sBatteryLevel = 0;
	/** 是否在充电，native层读取 */
	static boolean sBatteryIsCharging = false;

	public static void init(Activity activity) {
		sActivity = activity;
		// 监听手机信号强度
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each call registers a new listener with the telephony service, and none is removed here.
		telephonyManager.listen(new PhoneSignalState(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public static void setBatteryLevel(int level) {
		sBatteryLevel = level;
	}

	public static void setBatteryIsCharging(boolean isCharging) {
		sBatteryIsCharging = isCharging;
	}

	/** 复制文本到剪贴板 */
	public static void setPasteboardText(Activity activity, String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current primary clip with a plain-text item labelled "text".
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
