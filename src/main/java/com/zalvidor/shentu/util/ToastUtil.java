/*
 * Wraps one Toast with a centered custom view inflated from toast_view and writes messages into
 * its TextMessage view. The setters and duration methods return this so calls can chain, as in new
 * ToastUtil(ctx).Short("Saved").show(). The text and duration must be set before show, which only
 * displays the current state.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;

public class ToastUtil {

	private Toast mToast;
	private Context mContext;
	private  TextView TextMessage;
	public ToastUtil(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_view, null);
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(layout);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		TextMessage = (TextView) layout.findViewById(R.id.TextMessage);
	}

	public void setMessage(String str){
		TextMessage.setText(str);
	}
	public ToastUtil setMessageColor(int color){
		if (TextMessage!=null){
			TextMessage.setTextColor(color);
		}
		return this;
	}
	public ToastUtil setBackgroudColor(int color){
		if (TextMessage != null) {
			TextMessage.setBackgroundColor(color);
		}
		return this;
	}
	public ToastUtil setBackgroundImg(int resourceId){
		if (TextMessage != null) {
			TextMessage.setBackgroundResource(resourceId);
		}
		return this;
	}
	public ToastUtil Short(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			// mToast is already set by the constructor, so this branch reuses the custom view and
			// changes only its text and duration.
			setMessage(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		return this;
	}

	public ToastUtil Long(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		} else {
			setMessage(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		return this;
	}

	public ToastUtil IndefiniteDuration(String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, duration);
		} else {
			setMessage(msg);
			// duration goes straight to Toast, which takes LENGTH_SHORT or LENGTH_LONG.
			mToast.setDuration(duration);
		}
		return this;
	}
	
	public ToastUtil show() {
		mToast.show();
		return this;
	}
	
	public Toast getToast() {
		return mToast;
	}
	
	public void cancel() {
		// Hides the toast if it is showing, or drops it if it is still queued.
		mToast.cancel();
	}

}
