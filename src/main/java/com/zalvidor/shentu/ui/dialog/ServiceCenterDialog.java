/*
 * Shows contact details read from the OEMServerList singleton under the keys "qq", "wx" and
 * "mainurl". It handles four buttons: close, open a chat through the mqqwpa URI, and copy either
 * the website or the "wx" value to the clipboard through PlatformSDK. Each action reads the value
 * again at click time rather than using the text on screen. Problems are reported as toasts, and
 * only when the current activity is a MainActivity.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.Tools;

public class ServiceCenterDialog extends BaseDialog implements View.OnClickListener{		
	
	public ServiceCenterDialog(Context context) {
		super(context, R.style.DialogNoTitle);	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.st_dialog_service_center, null);
        setContentView(layout);					           
        
        TextView textQQ = (TextView)findViewById(R.id.TextQQ);  
        // The three values are read once here, so the labels keep what the list held when the
        // dialog was created.
        textQQ.setText(OEMServerList.getInstance().getMapInfo("qq"));
        
        TextView textWX = (TextView)findViewById(R.id.TextWechat);  
        textWX.setText(OEMServerList.getInstance().getMapInfo("wx"));
        
        TextView textWeb = (TextView)findViewById(R.id.TextWebsite);  
        textWeb.setText(OEMServerList.getInstance().getMapInfo("mainurl"));
        
        Button btClose = (Button) findViewById(R.id.BtnCloseContactUs);			
        btClose.setOnClickListener(this);
        
        Button btAddQQ = (Button) findViewById(R.id.BtnAddQQ);			
        btAddQQ.setOnClickListener(this);
        
        Button btCopyWeb= (Button) findViewById(R.id.BtnCopyWebsite);			
        btCopyWeb.setOnClickListener(this);
        
        Button btCopyWx = (Button) findViewById(R.id.BtnCopyWx);			
        btCopyWx.setOnClickListener(this);
	}		
	
	/**
	 * Makes no window changes, unlike the other dialogs' versions of this method.
	 */
	public void setDialogWindowAttr() {		           
	}	
			
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.BtnCloseContactUs) {
			dismiss();
		} else if (id == R.id.BtnAddQQ) {
			String qqStr = OEMServerList.getInstance().getMapInfo("qq");
			// The null check comes first so isEmpty is never called on null. Only a non-empty
			// value that passes Tools.isNumeric builds a chat URI; anything else falls to the
			// toast in the else branch.
			if (null != qqStr && !qqStr.isEmpty() && Tools.isNumeric(qqStr)) {
				try {
					Activity activity = MainApplication.getInstance().getCurrentActivity();
					// With no current activity the click does nothing and shows no toast.
					if (null != activity) {
				        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + OEMServerList.getInstance().getMapInfo("qq");
				        // startActivity throws ActivityNotFoundException when no installed app
				        // handles the mqqwpa scheme; the catch below turns that into a toast.
				        activity.startActivity(new Intent(Intent.ACTION_VIEW ,Uri.parse(url)));//跳转到聊天界面
				    }			
				} catch(Exception e) {					
					e.printStackTrace();
					Activity activity = MainApplication.getInstance().getCurrentActivity();
					if (null != activity && activity instanceof MainActivity) {
						((MainActivity)activity).showToast("您还未安装QQ哦");
					}
				}
			} else {
				Activity activity = MainApplication.getInstance().getCurrentActivity();
				if (null != activity && activity instanceof MainActivity) {
					((MainActivity)activity).showToast("QQ格式不对");
				}
			}
		} else if (id == R.id.BtnCopyWebsite) {
			String website = OEMServerList.getInstance().getMapInfo("mainurl");
			// Only a non-null, non-empty website is copied; otherwise a toast is shown instead.
			if (null != website && !website.isEmpty()) {
				PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(), website);
			} else {
				Activity activity = MainApplication.getInstance().getCurrentActivity();
				if (null != activity && activity instanceof MainActivity) {
					((MainActivity)activity).showToast("网站地址为空");
				}
			}					
		} else if (id == R.id.BtnCopyWx) {
			String wx = OEMServerList.getInstance().getMapInfo("wx");
			// Follows the same rule as the website: an empty or missing "wx" value shows a toast
			// instead of copying.
			if (null != wx && !wx.isEmpty()) {
				PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(), wx);
			} else {
				Activity activity = MainApplication.getInstance().getCurrentActivity();
				if (null != activity && activity instanceof MainActivity) {
					((MainActivity)activity).showToast("没有微信公众号");
				}
			}
		}
	}
	
	@Override
	public void dismiss() {		
		super.dismiss();		
	}
}
