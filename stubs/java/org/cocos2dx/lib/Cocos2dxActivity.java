// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no GL view, no native game,
// only a plain page saying the engine stand-in is running.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		//替身界面:一个文字提示
		FrameLayout layout = new FrameLayout(this);
		TextView text = new TextView(this);
		text.setText("Cocos2d-x 引擎替身");
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	public static Context getContext() {
		return sContext;
	}
}
