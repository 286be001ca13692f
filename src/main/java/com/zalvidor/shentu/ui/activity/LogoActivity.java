/*
 * Splash screen that shows the logo image full-screen for about two seconds, then moves on to
 * MainActivity. A daemon Timer fires a task after 2000 ms. The task cancels the timer, parses the
 * config through Config, starts MainActivity with CLEAR_TOP and asks MainApplication to finish
 * this activity. Key presses return false without base handling while it waits.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.ui.PictureView;
import com.zalvidor.shentu.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends Activity{
	
	private PictureView mPictureView;
	private Timer mTimer = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Intent launchIntent = getIntent();
        String action = launchIntent.getAction();
        if(Intent.ACTION_VIEW.equals(action)){
            launchIntent.getData();
        }
        
        MainApplication.getInstance().addActivity(this);
        mPictureView = new PictureView(this, R.drawable.zalvidor_logo);
        setContentView(mPictureView);
        // Runs on the timer's background thread, so the config parse and the activity start happen
        // off the UI thread.
        TimerTask  task = new TimerTask() {
			@Override
			public void run() {
				// Cancelling first stops the 1000 ms repeat, so the switch to MainActivity happens
				// only once.
				mTimer.cancel();
				Config.getInstance().parseXml(LogoActivity.this);
				Intent intent = new Intent(LogoActivity.this, MainActivity.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intent);
	        	MainApplication.getInstance().finishActivity(LogoActivity.this);
			}
		};
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);
        // The first run comes after 2000 ms; the 1000 ms period never takes effect because the
        // task cancels the timer on its first run.
        mTimer.schedule(task, 2000L, 1000);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Tools.log("logo activity onConfigurationChanged");
	}
	

	@Override
    protected void onDestroy() {
		super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returns false for every key without calling the superclass.
	    return false;
	}
}
