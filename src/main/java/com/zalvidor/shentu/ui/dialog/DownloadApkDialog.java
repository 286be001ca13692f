/*
 * Shows one percentage label for an APK download. onCreate starts it at "0%" and setProcess
 * updates it. setDialogWindowAttr sets the background and a window size scaled from fixed base
 * dimensions by the device scale factors.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.DeviceUtil;

public class DownloadApkDialog extends BaseDialog {
	private TextView mTextProcess = null;	
	
	public DownloadApkDialog(Context context) {		
		super(context, R.style.DialogNoTitle);
		// onCreate reads mContext to obtain the layout inflater.
		mContext = context;
	}	    	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_download_apk, null);
        setContentView(layout);
        
        mTextProcess = (TextView)findViewById(R.id.TextProcess);
        mTextProcess.setText("0%");        	
	}		
	
	public void setDialogWindowAttr() {		           
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400079));
		// The int casts truncate, so with both scale factors at 1.5 the window is 1786 by 356
		// pixels (356.99999999999996 becomes 356).
		getWindow().setLayout((int)(1190.8*DeviceUtil.getScaleWidth()), (int)(237.99999999999997*DeviceUtil.getScaleHeight()));
	}				

	public void setProcess(int value) {
		// Before onCreate the label is null and the update is dropped.
		if (null == mTextProcess)
			return;

		// Zero and negative values show "0%"; values above 100 are not clamped, so 150 shows
		// "150%".
		if (value <= 0) {
			mTextProcess.setText("0%");			
		} else {
			mTextProcess.setText(String.valueOf(value) + "%");
		}
	}
	
	@Override
	public void dismiss() {		
		super.dismiss();		
	}	
}
