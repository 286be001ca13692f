/*
 * Shows two download progress rows, each with two title labels, a percentage text and a progress
 * bar. onCreate looks up all eight views once. update then writes every title and both values in a
 * single call, so callers pass the full state each time rather than one changed field.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.shentu.R;

public class DownloadDialog extends BaseDialog{
	private TextView mTextProgress1 = null;
	private TextView mTextProgress2 = null;
	private TextView mTextTitle1 = null;
	private TextView mTextTitle2 = null;
	private TextView mTextTitle3 = null;
	private TextView mTextTitle4 = null;
	private ProgressBar mProgressBar1 = null;
	private ProgressBar mProgressBar2 = null;
	
	public DownloadDialog(Context context) {		
		super(context, R.style.DialogNoTitle);		
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// 设置Dialog显示界面
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_download, null);
		setContentView(layout);		          
        
		mTextTitle1 = (TextView)findViewById(R.id.TextTitle1);
		mTextTitle2 = (TextView)findViewById(R.id.TextTitle2);
		mTextTitle3 = (TextView)findViewById(R.id.TextTitle3);
		mTextTitle4 = (TextView)findViewById(R.id.TextTitle4);

		mTextProgress1 = (TextView)findViewById(R.id.TextProcess1);
		mTextProgress2 = (TextView)findViewById(R.id.TextProcess2);		
        
 	    // The percentage texts TextProcess1 and TextProcess2 pair with progressBar3 and
 	    // progressBar4 respectively.
 	    mProgressBar1 = (ProgressBar)findViewById(R.id.progressBar3);
 	    mProgressBar2 = (ProgressBar)findViewById(R.id.progressBar4);
	}				
	
	public void setDialogWindowAttr() {		           
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1850600016));
	}	
	
	/**
	 * Has no null checks, so it must only run after onCreate has filled the view fields; before
	 * that it throws NullPointerException.
	 */
	public void update(String title1, String title2, int value1, String title3, String title4, int value2) { 
		mTextTitle1.setText(title1);
		mTextTitle2.setText(title2);
		mTextTitle3.setText(title3);
		mTextTitle4.setText(title4);
		// The text shows the raw int, e.g. 45 shows "45%" and 120 shows "120%".
		String text = value1 + "%";
        mTextProgress1.setText(text);     
        text = value2 + "%";
        mTextProgress2.setText(text);        
        // ProgressBar.setProgress clamps to the range 0 to the bar's max, so the bar can stop
        // short of what the text says.
        mProgressBar1.setProgress(value1);
        mProgressBar2.setProgress(value2);
	}
	
	@Override
	public void dismiss() {		
		super.dismiss();
	}	
}
