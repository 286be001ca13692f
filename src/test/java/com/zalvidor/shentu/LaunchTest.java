package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private UpdateServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		AppRunner.setWifi(true);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void startFromLogoReachesTheServedServerList() throws Exception {
		server = new UpdateServer(new File("target/update-server"));
		MainActivity activity = AppRunner.startFromLogo();

		View screen = activity.findViewById(R.id.LayoutSingleServerList3);
		AppRunner.idleUntil(() -> screen.getVisibility() == View.VISIBLE, 30000);
		ListView groups = screen.findViewById(R.id.ListViewLeftBottom);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals(101, GlobalStatus.sServerID);
		assertTrue(new File(SoInfo.getInstance().getSoPath()).length() > 0);
	}
}
