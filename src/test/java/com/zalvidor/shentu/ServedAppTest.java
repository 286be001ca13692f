package com.zalvidor.shentu;

import android.view.View;

import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against its own copy of the stand-in update server's files, served on 127.0.0.1:8090. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedAppTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected UpdateServer server;
	protected File dir;
	protected MainActivity activity;

	@Before
	public void serve() throws Exception {
		AppRunner.reset();
		AppRunner.setWifi(true);
		dir = AppRunner.copyUpdateServer(temp.newFolder());
		server = new UpdateServer(dir);
	}

	@After
	public void stopServing() {
		server.stop();
	}

	protected File served(String path) {
		return new File(dir, path);
	}

	/** Starts the app from its splash screen, as a new process would. */
	protected MainActivity start() throws Exception {
		AppRunner.reset();
		activity = AppRunner.startFromLogo();
		return activity;
	}

	/** Waits until MainActivity shows the screen. */
	protected View expectScreen(int screenId) {
		View screen = activity.findViewById(screenId);
		AppRunner.idleUntil(() -> screen.getVisibility() == View.VISIBLE, 30000);
		return screen;
	}
}
