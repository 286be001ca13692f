/*
 * Presents the user agreement, rendered from HTML held by Config, and records acceptance through
 * SharedPreference. Accepting stores the flag, dismisses the dialog and asks MainActivity to
 * refresh its UI. Closing instead asks MainActivity to show an OK_EXIT alert and leaves this
 * dialog open. When the agreement was already accepted, the dialog is set up for reading only.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.activity.MainActivity;

public class UserProtocolDialog extends BaseDialog implements View.OnClickListener{		
	
	public UserProtocolDialog(Context context) {
		super(context, R.style.DialogNoTitle);	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.st_dialog_userprotocol, null);
        setContentView(layout);					           
        
        TextView textContent = (TextView)findViewById(R.id.TextUserAgreement); 
        // Html.fromHtml parses the stored markup, so tags in the agreement render as formatting
        // rather than as literal text.
        textContent.setText(Html.fromHtml(Config.getInstance().getUserProtocol()));
        
        Button btnAgreeUserProtocol = (Button) findViewById(R.id.BtnAcceptUserProtocol);			
        btnAgreeUserProtocol.setOnClickListener(this);
        
        Button btClose = (Button) findViewById(R.id.BtnCloseProtocol);			
        btClose.setOnClickListener(this);
        
        // If the flag is already set, the close button is hidden (INVISIBLE keeps its layout
        // space) and the accept button is relabelled. With no current activity the check is
        // skipped, and both buttons keep their layout defaults.
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (null != activity) {
			if (SharedPreference.getInstance().getAccptUserProtocol(activity)) {
				btClose.setVisibility(View.INVISIBLE);
				btnAgreeUserProtocol.setText("确定");
			}        	
        }
	}		
	
	public void setDialogWindowAttr() {		           
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.image55));
	}	
			
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.BtnAcceptUserProtocol) {
			// 接受用户协议
			SharedPreference.getInstance().setAcceptUserProtocol(MainApplication.getInstance().getCurrentActivity(), true);
			dismiss();
			
			Activity activity = MainApplication.getInstance().getCurrentActivity();
			if (null != activity && activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity)activity;	
				mainActivity.updateUI();
			}
		} else if (id == R.id.BtnCloseProtocol) {
			// This branch never dismisses the dialog; it only requests the OK_EXIT confirmation,
			// and nothing happens if the current activity is not a MainActivity.
			Activity activity = MainApplication.getInstance().getCurrentActivity();
			if (null != activity && activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity)activity;						
				mainActivity.showAlertDialog(Constants.AlertDialogType.OK_EXIT, "您确定要拒绝用户协议吗？拒绝后将直接退出客户端，无法进入游戏哦");
			}
		}
	}
	
	@Override
	public void dismiss() {		
		super.dismiss();		
	}		
}
