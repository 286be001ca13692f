// Stand-in for the SwiftPass (swiftfintech) payment SDK's UnifiedPay: hands the mini-program
// result back, here only consuming the flag.
package com.swiftfintech.pay.activity;

import android.content.Context;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;

public class UnifiedPay {
	public static void sendTag(Context context) {
		MainApplication.MINI_PROGRAM_TAG = false;
		Log.d("UnifiedPay", "sendTag: mini program result consumed");
	}
}
