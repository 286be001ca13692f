/*
 * Captures the screen's pixel size and density from the display metrics and derives scale factors
 * against a fixed base of 1794x1080 pixels at density 2.0. Callers read the results through static
 * fields and getters, which hold their defaults until init runs with a non-null context.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

	public static final float sBaseDensity = 2.0f; //基准显示密度
	private static final int sBaseWidth = 1794;   //基准（横坐标）
	private static final int sBaseHeight = 1080;   //基准（纵坐标）

	private static float sScaleWidth = 1.0f;   //宽度缩放比例
	private static float sScaleHeight = 1.0f;   //高度缩放比例

	public static int sPixelWidth = 1280;   //横屏时宽屏像素
	public static int sPixelHeight = 720;   //横屏时窄屏像素
	public static float sScaleDensity = 1.0f;
	private static float sDensity = 0; //显示密度

	//初始化
	public static void init(Context context){
		if(context != null){
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			sPixelWidth = displayMetrics.widthPixels;
			sPixelHeight = displayMetrics.heightPixels;
			sDensity = displayMetrics.density;
			// For example, a density of 3.0 gives sScaleDensity 3.0 / 2.0 = 1.5.
			sScaleDensity = sDensity/sBaseDensity;
			// A 1920-pixel-wide screen gives 1920 / 1794 ≈ 1.07.
			sScaleWidth = (float)displayMetrics.widthPixels / (float)sBaseWidth;
			sScaleHeight = (float)displayMetrics.heightPixels / (float)sBaseHeight;
			Tools.log("sDensity = " + sDensity + " pixel width = " + sPixelWidth + " pixel height = " + sPixelHeight);
		}
	}

	public static float getScaleWidth(){
		return sScaleWidth;
	}

	public static float getScaleHeight(){
		return sScaleHeight;
	}

	/**
	 * Divides by sDensity, which stays 0 until init has run with a non-null context.
	 */
	public static float pxTodp(int px){
		return (px / sDensity);
	}

}
