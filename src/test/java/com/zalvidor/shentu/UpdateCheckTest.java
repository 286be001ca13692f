/*
 * Covers MainActivity's start-up check: client version, native .so, the unpacking of res.zip and
 * the loading of OemServerList.xml. Each test edits, corrupts or removes files in the served copy
 * before calling start(). Outcomes are read from the screen that appears, the alert's type and
 * message, the Cocos2dxPrefsFile preferences, local files and the server's per-path counts.
 * start() is called more than once in several tests, and the app's local files and preferences
 * carry over between those calls. This is how caching and skipped work are checked.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.AppRunner.click;
import static com.zalvidor.shentu.AppRunner.edit;
import static com.zalvidor.shentu.AppRunner.expectAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.RC4;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The update check of MainActivity and DownloadManager, against small update-server folders. */
public class UpdateCheckTest extends ServedAppTest {
	private static final String SO = "/so/armeabi-v7a/libcocos2dcpp.so";

	@Test
	public void upToDateFetchesTheSoUnzipsResOnceAndShowsTheListsStyle() throws Exception {
		// The served list uses style 3 by default; this edit switches the first start to style 1.
		edit(served("shentu/OemServerList.xml"), "\"groupstyle\" value=\"3\"", "\"groupstyle\" value=\"1\"");
		start();
		expectScreen(R.id.LayoutSingleServerList);

		// After the fetch, the .so's MD5 matches the expected one, and the preferences record its
		// version, name, size, MD5 and the res_unzip flag.
		File so = new File(SoInfo.getInstance().getSoPath());
		assertEquals(SoInfo.getInstance().getMD5(), MD5Util.getFileMD5(so));
		SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Activity.MODE_PRIVATE);
		assertEquals("1", prefs.getString("so_version", ""));
		assertEquals("1.0.1", prefs.getString("so_name", ""));
		assertEquals(String.valueOf(so.length()), prefs.getString("so_size", ""));
		assertEquals(SoInfo.getInstance().getMD5(), prefs.getString("so_md5", ""));
		assertEquals("1", prefs.getString("res_unzip", ""));
		File setting = new File(activity.getFilesDir(), "res/GameStartSetting.xml");
		assertTrue(setting.exists());

		// the next start shows style 2, and neither fetches the .so nor unzips res.zip again
		setting.delete();
		edit(served("shentu/OemServerList.xml"), "\"groupstyle\" value=\"1\"", "\"groupstyle\" value=\"2\"");
		start();
		expectScreen(R.id.LayoutSingleServerList2);
		assertEquals(1, server.count(SO));
		assertFalse(setting.exists());
	}

	@Test
	public void aFailedUnzipOfResAsksToTryAgain() throws Exception {
		// a file stands where res.zip's folder goes
		File res = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
		// A zero-byte file named res occupies the path of the folder, so unpacking fails with
		// UNZIP_RES's ordinal in the alert. After the file is deleted, OK retries and creates
		// res/GameStartSetting.xml.
		Files.write(res.toPath(), new byte[0]);
		start();
		CustomAlertDialog alert = expectAlert(AlertDialogType.CONTINUE, "错误码：" + ErrorCode.UNZIP_RES.ordinal());
		assertTrue(res.delete());
		click(alert, R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertTrue(new File(res, "GameStartSetting.xml").exists());
	}

	@Test
	public void aNewerClientIsOfferedAndItsApkInstalled() throws Exception {
		// Raising verCode from 1 to 2 makes the client offer a new apk; the served apk is four
		// bytes, which the installed file's length must match.
		edit(served("shentu/ClientVersion.xml"), "<verCode>1</verCode>", "<verCode>2</verCode>");
		Files.write(served("shentu/shentu.apk").toPath(), new byte[] {'P', 'K', 3, 4});
		start();

		click(expectAlert(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端"), R.id.BtnOk);
		Intent[] install = new Intent[1];
		AppRunner.idleUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(4, new File(install[0].getData().getPath()).length());
		// After handing the apk to the installer, the app exits within 10000 ms.
		AppRunner.idleUntil(AppRunner::exited, 10000);
	}

	@Test
	public void aFailedApkOrSoDownloadContinuesToTheList() throws Exception {
		// the apk's URL answers 404: CONTINUE goes on to the .so and the list
		edit(served("shentu/ClientVersion.xml"), "<verCode>1</verCode>", "<verCode>2</verCode>");
		start();
		click(expectAlert(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端"), R.id.BtnOk);
		click(expectAlert(AlertDialogType.CONTINUE, "下载最新客户端失败"), R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);

		// a newer .so that no URL serves, with the good one of that start kept
		edit(served("shentu/ClientVersion.xml"), "<verCode>2</verCode>", "<verCode>1</verCode>");
		// The .so version is raised and the served .so deleted, so no URL serves it; the good .so
		// from the previous start lets CONTINUE go on to the list.
		edit(served("so/SoVersion.xml"), "<soVerCode>1</soVerCode>", "<soVerCode>2</soVerCode>");
		assertTrue(served(SO).delete());
		start();
		click(expectAlert(AlertDialogType.CONTINUE, "下载最新程序文件失败"), R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
	}

	@Test
	public void aBadSoIsTriedOnEveryUrlThenContinuedOrRetried() throws Exception {
		byte[] good = Files.readAllBytes(served(SO).toPath());
		byte[] bad = good.clone();
		// The last byte is flipped in both served copies, and soUrl lists two bases separated by
		// ';'. Each is tried once in order, so each path counts 1.
		bad[bad.length - 1] ^= 1;
		Files.write(served(SO).toPath(), bad);
		Files.createDirectories(served("so2/armeabi-v7a").toPath());
		Files.write(served("so2/armeabi-v7a/libcocos2dcpp.so").toPath(), bad);
		edit(served("so/SoVersion.xml"), "<soUrl>http://127.0.0.1:8090/so/</soUrl>",
				"<soUrl>http://127.0.0.1:8090/so/;http://127.0.0.1:8090/so2/</soUrl>");

		// no .so was ever fetched: the last one is taken as good, CONTINUE goes on to the list
		start();
		click(expectAlert(AlertDialogType.CONTINUE, "下载最新程序文件失败"), R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertEquals(1, server.count(SO));
		assertEquals(1, server.count("/so2/armeabi-v7a/libcocos2dcpp.so"));

		// a last .so of another size was recorded: RETRY_DOWNLOAD with the error code, and OK fetches again
		SharedPreference.getInstance().setSoSize(activity, "1");
		start();
		CustomAlertDialog alert = expectAlert(AlertDialogType.RETRY_DOWNLOAD, "错误码：" + ErrorCode.SO_MD5.ordinal());
		Files.write(served(SO).toPath(), good);
		click(alert, R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertEquals(SoInfo.getInstance().getMD5(), MD5Util.getFileMD5(new File(SoInfo.getInstance().getSoPath())));
	}

	@Test
	public void deadUrlsFallBackToTheNextUrlTheCacheOrARetry() throws Exception {
		// A dead URL is put first in the soVersionUrl list. After success, both it and the real
		// URL are counted once, so the dead one was tried before the next.
		edit(served("shentu/ClientVersion.xml"), "<soVersionUrl>",
				"<soVersionUrl>http://127.0.0.1:8090/dead/SoVersion.xml;");
		File clientVersion = served("shentu/ClientVersion.xml");
		File moved = new File(dir, "ClientVersion.moved");
		// Renaming the served ClientVersion.xml makes its URL fail while the file is kept for
		// later.
		assertTrue(clientVersion.renameTo(moved));

		// no cache: RETRY_DOWNLOAD with CLIENT_VERSION_DOWN's code; OK tries again, and shows the alert again while it fails
		start();
		String code = "错误码：" + ErrorCode.CLIENT_VERSION_DOWN.ordinal();
		click(expectAlert(AlertDialogType.RETRY_DOWNLOAD, code), R.id.BtnOk);
		CustomAlertDialog alert = expectAlert(AlertDialogType.RETRY_DOWNLOAD, code);
		assertTrue(moved.renameTo(clientVersion));
		click(alert, R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertEquals(1, server.count("/dead/SoVersion.xml"));
		assertEquals(1, server.count("/so/SoVersion.xml"));

		// with the cached ClientVersion.xml of that start: CONTINUE, and OK goes on
		assertTrue(clientVersion.delete());
		start();
		click(expectAlert(AlertDialogType.CONTINUE, "加载版本文件失败"), R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertEquals(null, AppRunner.shownAlert());
	}

	@Test
	public void encryptedEmptyAndCachedServerLists() throws Exception {
		File list = served("shentu/OemServerList.xml");
		String key = "iUevgrbXn6A6SA6nVsvP6BbURNCJU2nWqTn95tHnwsMv86BS6AXHRn6KrNvj6gpKWYyIQtJ3ZbvK";
		// The list is encrypted with RC4.RC4Base, then written as "YPK1" followed by the Base64 of
		// the result. The two groups shown prove the app read this form.
		byte[] encrypted = RC4.RC4Base(Files.readAllBytes(list.toPath()), key);
		Files.write(list.toPath(), ("YPK1" + Base64.getEncoder().encodeToString(encrypted)).getBytes());
		start();
		expectScreen(R.id.LayoutSingleServerList3);
		ListView groups = activity.findViewById(R.id.ListViewLeftBottom);
		assertEquals(2, groups.getAdapter().getCount());

		// a dead list URL loads the list cached by that start
		assertTrue(list.delete());
		start();
		expectScreen(R.id.LayoutSingleServerList3);

		// a list with no server
		Files.write(list.toPath(), "<root><data name=\"groupstyle\" value=\"3\"/></root>".getBytes());
		start();
		expectAlert(AlertDialogType.RETRY_DOWNLOAD, "错误码： " + ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal());
	}

	@Test
	public void offWifiTheSoSizeAndThenTheResourcesSizeAreAsked() throws Exception {
		// With wifi off from the start, the first DOWNLOAD_NEXT asks about the .so's size, and OK
		// fetches the .so once.
		AppRunner.setWifi(false);
		start();
		click(expectAlert(AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态"), R.id.BtnOk);
		expectScreen(R.id.LayoutSingleServerList3);
		assertEquals(1, server.count(SO));

		// the start button then asks for the resources' size
		activity.findViewById(R.id.BtnStartGame3).performClick();
		// After the .so prompt, pressing start asks again before fetching the resources.
		expectAlert(AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态");
	}

	@Test
	public void alertButtonsCloseOrExitByType() throws Exception {
		start();
		expectScreen(R.id.LayoutSingleServerList3);
		DialogManager dialogs = DialogManager.getInstance();
		// Every alert type is paired with both buttons, except OK on the three types whose OK
		// continues an update flow.
		for (AlertDialogType type : AlertDialogType.values()) {
			for (int button : new int[] {R.id.BtnOk, R.id.BtnCancel}) {
				boolean handedOn = button == R.id.BtnOk && (type == AlertDialogType.DOWNLOAD_NEXT
						|| type == AlertDialogType.RETRY_DOWNLOAD || type == AlertDialogType.CONTINUE);
				if (handedOn) {
					continue; // the update flows above press these
				}
				// Robolectric's record of killed processes is cleared before each case, so each
				// exit check reads only this click's outcome.
				ShadowProcess.clearKilledProcesses();
				dialogs.showAlertDialog(type, "x");
				click(AppRunner.shownAlert(), button);
				// Only NULL with either button and OK_EXIT with Cancel close without exiting.
				// Every other case must exit, and every case must leave no alert showing.
				boolean closes = type == AlertDialogType.NULL || (type == AlertDialogType.OK_EXIT && button == R.id.BtnCancel);
				assertEquals(type + " " + button, !closes, AppRunner.exited());
				assertEquals(null, AppRunner.shownAlert());
			}
		}
		// The exiting cases leave the activity finishing.
		assertTrue(activity.isFinishing());
	}
}
