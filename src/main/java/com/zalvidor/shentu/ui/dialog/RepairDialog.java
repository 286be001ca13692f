/*
 * Creates a dialog that sets no content view of its own. setDialogWindowAttr gives it a background
 * and a window sized from fixed base dimensions multiplied by the device scale factors.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.DeviceUtil;

public class RepairDialog extends BaseDialog implements View.OnClickListener {				
	
	public RepairDialog(Context context) {
		super(context, R.style.DialogNoTitle);		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onClick(View v) {
	}
			
	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1850600016));
		// With both scale factors at 0.5 the window is 517 by 319 pixels; the int casts drop any
		// fraction.
		getWindow().setLayout((int)(1034.0F*DeviceUtil.getScaleWidth()), (int)(638.0F*DeviceUtil.getScaleHeight()));
	}		
				
	public void startRepair() {				
	}
			
	@Override
	public void dismiss() {		
		super.dismiss();		
	}
	
}
