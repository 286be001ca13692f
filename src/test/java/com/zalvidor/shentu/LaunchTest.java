/*
 * Starts the app against served update files and checks that it reaches the single server list
 * screen.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.SoInfo;

import java.io.File;

import org.junit.Test;

public class LaunchTest extends ServedAppTest {

	@Test
	public void startFromLogoReachesTheServedServerList() throws Exception {
		start();
		View screen = expectScreen(R.id.LayoutSingleServerList3);
		ListView groups = screen.findViewById(R.id.ListViewLeftBottom);
		// The served list gives two groups on the left and selects server 101, and the SoInfo path
		// must hold a non-empty file.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals(101, GlobalStatus.sServerID);
		assertTrue(new File(SoInfo.getInstance().getSoPath()).length() > 0);
	}
}
