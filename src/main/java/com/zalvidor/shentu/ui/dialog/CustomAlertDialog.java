/*
 * Shows a two-button confirmation dialog with a text message and reports which button was pressed
 * to the DialogManager singleton. Each report carries the alert type last passed to setAlertType,
 * so the manager can tell which prompt was answered. Callers set the type, content and button
 * labels on the same instance that is shown.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DialogManager;

public class CustomAlertDialog extends BaseDialog implements View.OnClickListener{		
	private TextView mTextContent;
	/**
	 * Starts as NULL, so a click before setAlertType reports Constants.AlertDialogType.NULL to the
	 * manager.
	 */
	private Constants.AlertDialogType mAlertType = Constants.AlertDialogType.NULL;
		
	public CustomAlertDialog(Context context) {
		super(context, R.style.DialogNoTitle);		
	}	
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_custom_alert, null);
		setContentView(layout);
		
		mTextContent = (TextView)findViewById(R.id.TextContent);		
		
		Button btnCancel = (Button) findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(this);		
		Button btnOk = (Button) findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(this);
		
	}		
			
	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1850600016));
	}	
	
	/**
	 * Looks the buttons up on every call, so it needs the content view that onCreate sets; called
	 * earlier, findViewById finds no button.
	 */
	public void setOkAndCancelBtnText(String okStr, String cancelStr) {
		Button btnOk = (Button) findViewById(R.id.BtnOk);
		btnOk.setText(okStr);
		
		Button btnCancel = (Button) findViewById(R.id.BtnCancel);
		btnCancel.setText(cancelStr);
	}
	
	/**
	 * Ignored if called before onCreate has found the text view, and the text is not kept for
	 * later.
	 */
	public void setContent (String content) {
		if (null != mTextContent) {
			mTextContent.setText(content);
		}
	}
	
	public void setAlertType(Constants.AlertDialogType alertType) {
		mAlertType = alertType;
	}
	
	@Override
	public void onClick(View v) {		
		int id = v.getId();
		if (id == R.id.BtnCancel) {
			// Hides the window instead of dismissing the dialog, then forwards the click with the
			// current alert type.
			hide();
			DialogManager.getInstance().clickAlertDialogCancel(mAlertType);				
		} else if (id == R.id.BtnOk) {
			hide();
			DialogManager.getInstance().clickAlertDialogOK(mAlertType);
		}
	}
	
	@Override
	public void dismiss() {		
		super.dismiss();		
	}

}
