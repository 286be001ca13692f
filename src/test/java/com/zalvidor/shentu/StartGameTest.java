/*
 * Shows the style 3 list from the served files, presses its start button and follows the resource
 * update, the saved settings and the hand-over to AppActivity. Robolectric only records the
 * started intent, so expectGame starts AppActivity itself. Downloads are checked through the files
 * written under the app's files directory and the server's per-path request counts. Loaded native
 * libraries are checked through the test process's /proc/self/maps. The tests also cover a file
 * that is bad on every URL, the non-wifi prompt, the library fetched for the test server, and the
 * game activity's battery and pay-result handling.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.AppRunner.click;
import static com.zalvidor.shentu.AppRunner.expectAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** From a server list's start button: resource updates, saved settings, the game's activity. */
public class StartGameTest extends ServedAppTest {
	/**
	 * A count of 1 for this path after two starts shows that the second start did not fetch
	 * map.zip again.
	 */
	private static final String MAP = "/official/full/resource2/map.zip";

	private View showList() throws Exception {
		start();
		return expectScreen(R.id.LayoutSingleServerList3);
	}

	private void pressStart(View screen) {
		AppRunner.press(screen, R.id.BtnStartGame3);
	}

	/** Waits for the game's activity to be started, and starts it as the system would. */
	private AppActivity expectGame() {
		// A one-element array lets the polling lambda keep the intent it found.
		Intent[] started = new Intent[1];
		AppRunner.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000);
		assertEquals(AppActivity.class.getName(), started[0].getComponent().getClassName());
		// MainActivity finishes itself when it hands over to the game.
		assertTrue(activity.isFinishing());
		return AppRunner.startActivity(AppActivity.class, started[0]);
	}

	private File local(String path) {
		return new File(activity.getFilesDir(), path);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Whether the process has loaded the library. */
	private boolean loaded(String path) throws Exception {
		// The library counts as loaded when its canonical path appears anywhere in the memory-map
		// text of the test process. This needs a system with /proc/self/maps.
		return read(new File("/proc/self/maps")).contains(new File(path).getCanonicalPath());
	}

	@Test
	public void startFetchesChangedFilesSavesSettingsAndRunsTheGame() throws Exception {
		View screen = showList();
		File setting = local("res/GameStartSetting.xml");
		// The local setting file is edited before start is pressed; the checks below read the same
		// file again after the start has written its entries.
		Files.write(setting.toPath(), read(setting).replace("value=\"0\" desc=\"读取方式\"", "value=\"2\" desc=\"读取方式\"").getBytes(StandardCharsets.UTF_8));
		pressStart(screen);
		AppActivity game = expectGame();

		// Once every file is fetched, the local full.txt matches the served md5 list byte for
		// byte.
		assertEquals(read(new File(dir, "official/md5/full.txt")), read(local("resource2/full.txt")));
		assertEquals(read(new File(dir, "extra/101/filllist.txt")), read(local("extra/101/filllist.txt")));
		assertTrue(local("resource2/Setting/Version.xml").exists());
		assertTrue(local("extra/101/notice.txt").exists());
		assertTrue(local("resource2/ui/readme.txt").exists());
		// ui.zip is gone while its readme.txt exists, which shows it was unpacked and removed;
		// map.zip stays as a zip.
		assertFalse(local("resource2/ui.zip").exists());
		assertTrue(local("resource2/map.zip").exists());
		// A normal server never requests TestSoVersion.xml.
		assertEquals(0, server.count("/testso/TestSoVersion.xml"));

		assertTrue(read(setting).contains("name=\"m_Package\" value=\"com.zalvidor.shentu.shaonianst3\""));
		assertTrue(read(setting).contains("name=\"m_ResourceType\" value=\"2\""));
		assertTrue(read(local("res/Setting/ServerList.xml")).contains("value=\"神途1服|127.0.0.1|9002|101\""));
		// parseXml reloads the singleton from the file before its first entry is read.
		RecentLoginServerList.getInstance().parseXml();
		assertEquals("101", RecentLoginServerList.getInstance().getArrayList().get(0).get("ServerID"));
		assertTrue(read(local("RecentLoginServerList.xml")).contains("AppID=\"wx_shentu_1\""));

		assertTrue(loaded(SoInfo.getInstance().getSoPath()));
		assertTrue(loaded("target/native/libfmod.so"));
		assertEquals(game, PlatformSDK.sActivity);

		// the next start fetches nothing
		pressStart(showList());
		expectGame();
		assertEquals(1, server.count(MAP));
		assertEquals(1, server.count("/extra/101/extra/101/notice.txt"));
	}

	@Test
	public void aFileWrongOnEveryUrlKeepsWhatWasFetchedAndTheRetryFetchesTheRest() throws Exception {
		// Flipping the lowest bit of the first byte keeps the file's size but changes its contents
		// and hash.
		File map = new File(dir, MAP);
		byte[] good = Files.readAllBytes(map.toPath());
		byte[] bad = good.clone();
		bad[0] ^= 1;
		Files.write(map.toPath(), bad);
		pressStart(showList());

		CustomAlertDialog alert = expectAlert(AlertDialogType.RETRY_DOWNLOAD, "");
		// full.txt lists only the files fetched and checked so far and leaves out map.zip. The
		// retry therefore fetches only map.zip, giving counts of 2 for MAP and 1 for Version.xml.
		String list = read(local("resource2/full.txt"));
		assertTrue(list.contains("/resource2/Setting/Version.xml|"));
		assertTrue(list.contains("/resource2/ui.zip|"));
		assertFalse(list.contains("/resource2/map.zip|"));
		Files.write(map.toPath(), good);
		click(alert, R.id.BtnOk);
		expectGame();
		assertEquals(2, server.count(MAP));
		assertEquals(1, server.count("/official/full/resource2/Setting/Version.xml"));
	}

	@Test
	public void offWifiTheFilesSizeIsAskedFirst() throws Exception {
		View screen = showList();
		// Wifi is turned off only after the list shows, so only the resources' size is asked, and
		// OK goes on to the game.
		AppRunner.setWifi(false);
		pressStart(screen);
		click(expectAlert(AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态"), R.id.BtnOk);
		expectGame();
		assertEquals(1, server.count(MAP));
	}

	@Test
	public void aTestServerFetchesTheTestSoThatTheGameLoads() throws Exception {
		View screen = showList();
		// Five touches add the test server as grid position 2; selecting it and starting records
		// test library version "1".
		for (int i = 0; i < 5; i++) {
			screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		}
		AdapterView<?> servers = screen.findViewById(R.id.GridViewServer);
		servers.performItemClick(null, 2, 2);
		pressStart(screen);
		expectGame();

		assertEquals("1", SharedPreference.getInstance().getTestSoVersion(activity));
		assertTrue(loaded(TestSoInfo.getInstance().getSoPath()));
	}

	@Test
	public void theGameHearsTheBatteryAndPayResults() throws Exception {
		showList();
		// libstub.so is copied over the game library's path, and AppActivity is started directly
		// without any update step.
		Files.copy(Paths.get("target/native/libstub.so"), Paths.get(SoInfo.getInstance().getSoPath()),
				StandardCopyOption.REPLACE_EXISTING);
		AppActivity game = AppRunner.startActivity(AppActivity.class, new Intent(activity, AppActivity.class));

		// The battery intent says level 42 of scale 100 and charging; idling the looper delivers
		// it to the game's receiver.
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, PlatformSDK.sBatteryLevel);
		assertTrue(PlatformSDK.sBatteryIsCharging);

		// a device whose signal text is short
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSignalStrength(new SignalStrength() {
			@Override
			public String toString() {
				return "SignalStrength: 99 0";
			}
		});

		// Each pair holds a response code and the first cocos2dx log line it must produce. Codes
		// 01 and 03 add the error code and the message on further lines, and the unknown code 99
		// logs its raw fields.
		String[][] results = {{"00", "交易状态:成功"}, {"02", "交易状态:取消"}, {"01", "交易状态:失败\n错误码:E1原因:msg"},
				{"03", "交易状态:未知\n原因:msg"}, {"99", "respCode=99\nrespMsg=msg"}};
		for (String[] result : results) {
			ResponseParams params = new ResponseParams();
			params.respCode = result[0];
			params.errorCode = "E1";
			params.respMsg = "msg";
			// The log is cleared each round, so get(0) is this result's first line.
			ShadowLog.clear();
			game.onIpaynowTransResult(params);
			assertEquals(result[1], ShadowLog.getLogsForTag("cocos2dx").get(0).msg);
		}
	}
}
