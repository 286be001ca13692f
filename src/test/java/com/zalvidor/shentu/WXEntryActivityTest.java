/*
 * Exercises the WeChat callback activity under Robolectric: each test starts it with an intent
 * whose extras use the keys IWXAPI.handleIntent reads, then inspects what the application
 * broadcast. Broadcasts pile up across activities within a test, so checks read the newest one.
 * The second test sets the static mini-program flag first and expects it cleared with nothing
 * broadcast.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.swiftfintech.pay.MainApplication;
import com.zalvidor.shentu.shaonianst3.wxapi.WXEntryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WeChat's callback activity broadcasts auth and share results. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Type 1 is an auth response and 2 a share message; code and state are read only for type 1,
	 * so shares simply carry them unused.
	 */
	private static Intent callback(int type, int errCode) {
		return new Intent().putExtra("wx_type", type).putExtra("wx_errcode", errCode)
				.putExtra("wx_code", "CODE1").putExtra("wx_state", "login");
	}

	private static Intent lastBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing was broadcast, which is why the
		// no-broadcast test checks the list directly.
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	public void authAndShareResponsesAreBroadcast() {
		ActivityController<WXEntryActivity> controller =
				Robolectric.buildActivity(WXEntryActivity.class, callback(1, 0)).setup();
		Intent auth = lastBroadcast();
		assertEquals("com.zalvidor.shentu.Intent.WECHAT_AUTH", auth.getAction());
		assertTrue(auth.hasCategory("wechat_auth"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), auth.getPackage());
		assertEquals("CODE1", auth.getStringExtra("wx_code"));
		assertTrue(controller.get().isFinishing());

		// onNewIntent handles a second callback the same way
		controller.newIntent(callback(2, 0));
		Intent share = lastBroadcast();
		assertEquals("com.zalvidor.shentu.Intent.WECHAT_SHARE", share.getAction());
		assertTrue(share.getBooleanExtra("wechat_share", false));

		// ErrCode -2 is ERR_USER_CANCEL, so a cancelled share must broadcast false.
		Robolectric.buildActivity(WXEntryActivity.class, callback(2, -2)).setup();
		// Defaulting to true makes a missing extra fail too.
		assertFalse(lastBroadcast().getBooleanExtra("wechat_share", true));
	}

	@Test
	public void aMiniProgramPaymentHandsItsTagBack() {
		// Set before setup so the flag is already raised while the activity handles the callback.
		MainApplication.MINI_PROGRAM_TAG = true;
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, callback(1, 0)).setup().get();
		assertTrue(activity.isFinishing());
		assertFalse(MainApplication.MINI_PROGRAM_TAG);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
