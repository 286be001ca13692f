/*
 * Shows a dialog with one explanatory text label, which onCreate inflates and setExplain fills,
 * with a background drawable applied by setDialogWindowAttr.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.R;

public class LoadingDialog extends BaseDialog {	
	private TextView mTextExplain = null;
	
	public LoadingDialog(Context context) {		
		super(context, R.style.DialogNoTitle);		
	}	
  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_progress, null);
        setContentView(layout);		        
        
        mTextExplain = (TextView)findViewById(R.id.TextExplain);         	
	}			
	
	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400078));
	}	
	
	public void setExplain(String info) {
		// Before onCreate the label is null, so the call does nothing and the text is not
		// remembered. It has to be repeated once the dialog has been created.
		if (null == mTextExplain)
			return;
		
		mTextExplain.setText(info);
	}
				
	@Override
	public void dismiss() {		
		super.dismiss();		
	}
}
