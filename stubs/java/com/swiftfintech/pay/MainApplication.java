// Stand-in for the SwiftPass (swiftfintech) payment SDK's MainApplication: only the mini-program flag.
package com.swiftfintech.pay;

public class MainApplication {
	//true: 小程序支付回来, 待交还结果; 替身里只有测试会置 true
	public static boolean MINI_PROGRAM_TAG = false;
}
