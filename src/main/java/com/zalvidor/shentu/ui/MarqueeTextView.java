/*
 * TextView that, when enabled, scrolls a single line as a marquee by being selected and reporting
 * focus. When disabled it stays single-line and cuts off with a trailing ellipsis.
 */
package com.zalvidor.shentu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：一行放不下时滚动显示
 */
public class MarqueeTextView extends TextView {
	private boolean mMarqueeEnable = false;

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMarqueeEnable(boolean enable) {
		mMarqueeEnable = enable;
		setSingleLine(true);
		setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
		// A limit of -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
		setSelected(enable);
	}

	// 不用获得焦点也滚动
	@Override
	public boolean isFocused() {
		// When the marquee is disabled, this reports the view's real focus state.
		return mMarqueeEnable || super.isFocused();
	}
}
