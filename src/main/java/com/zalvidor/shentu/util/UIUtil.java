/*
 * Looks up resource IDs by name and type in the app's own package, decodes a raw image resource
 * into a BitmapDrawable, and loads a string by name. Every lookup yields 0 for a null context, and
 * getIdentifier also returns 0 when no resource matches, so callers must check for 0 before using
 * an ID.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class UIUtil {
	public static int getLayoutId(Context context, String layoutName) {
		int layoutId = 0;
		if (context != null) {
			layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		}
		return layoutId;
	}

	public static int getViewId(Context context, String viewName) {
		int viewId = 0;
		if (context != null) {
			viewId = context.getResources().getIdentifier(viewName, "id", context.getPackageName());
		}
		return viewId;
	}

	public static int getDrawableId(Context context, String imageName) {
		int imageId = 0;
		if (context != null) {
			imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		}
		return imageId;
	}

	public static int getStringId(Context context, String stringName) {
		int stringId = 0;
		if (context != null) {
			stringId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
		}
		return stringId;
	}
	
	public static int getColorId(Context context, String colorName) {
		int colorId = 0;
		if (context != null) {
			colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
		}
		return colorId;
	}

	public static int getStyleId(Context context, String styleName) {
		int colorId = 0;
		if (context != null) {
			colorId = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
		}
		return colorId;
	}

	public static BitmapDrawable getBitMap(Context cxt,int iamgeID){
		BitmapDrawable bitmapDrawable=null;
		if (cxt!=null) {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel and drops alpha, which halves memory compared with
			// ARGB_8888; the purgeable flags only matter on older Android releases.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap bm = null;
			//得到图片
			try (InputStream is = cxt.getResources().openRawResource(iamgeID)) {
				//解码图片
				bm = BitmapFactory.decodeStream(is, null, opt);
			} catch (IOException e) {
				Tools.printExceptionInfo(e);
			}

			// If decoding fails, bm stays null and the drawable is still created without a bitmap.
			bitmapDrawable = new BitmapDrawable(cxt.getResources(), bm);
		}
		return  bitmapDrawable;
	}

	public static String getString(Context context, String key) {
		String s = "";
		if (context != null) {
			int stringId = getStringId(context, key);
			// An unknown name gives ID 0, which getString rejects with
			// Resources.NotFoundException.
			s = context.getResources().getString(stringId);
		}
		return s;
	}
}
