/*
 * A Dialog with a theme that keeps its context, so subclasses can load bitmap drawables through
 * UIUtil.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.zalvidor.shentu.util.UIUtil;

public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BitmapDrawable getBitMap(int imageID) {
		return UIUtil.getBitMap(mContext, imageID);
	}
}
