/*
 * Drives the three server-list layouts of MainActivity against the served copy of the
 * update-server files. Before each start, the groupstyle value in the served OemServerList.xml is
 * rewritten to choose the layout. Recent logins are seeded by writing RecentLoginServerList.xml
 * into the app's files directory before the app starts, so the screens read them when they load.
 * Each test picks rows, presses buttons and checks the selection left in GlobalStatus, the toasts
 * and the alerts. Most tests end by checking that the start button opens the download dialog and
 * requests UpdateInfo.xml from the server.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.AppRunner.click;
import static com.zalvidor.shentu.AppRunner.edit;
import static com.zalvidor.shentu.AppRunner.expectAlert;
import static com.zalvidor.shentu.AppRunner.press;
import static com.zalvidor.shentu.AppRunner.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.adapter.RecentLoginListAdapter;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.ToastUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server-list screens of groupstyle 1, 2 and 3 and their dialogs, as a player uses them. */
public class ServerListScreensTest extends ServedAppTest {
	/**
	 * Every groupstyle entry with a one-digit value is rewritten to the given style, so value="3"
	 * becomes value="1" for start("1", ...). A value of two or more digits does not match the
	 * pattern and is left as it was.
	 */
	private View start(String groupstyle, int screenId) throws Exception {
		File list = new File(dir, "shentu/OemServerList.xml");
		String text = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
		Files.write(list.toPath(), text.replaceAll("\"groupstyle\" value=\"\\d\"", "\"groupstyle\" value=\"" + groupstyle + "\"")
				.getBytes(StandardCharsets.UTF_8));
		// The list file is rewritten before this call because the app reads it while starting from
		// its splash screen; an edit made after the start would not reach the screen being
		// checked.
		start();
		return expectScreen(screenId);
	}

	/** Recent logins as RecentLoginServerList.xml keeps them: id, name, id, name... */
	private void writeRecent(String... idsAndNames) throws Exception {
		// The arguments come in id/name pairs, and an odd count makes idsAndNames[i + 1] throw
		// ArrayIndexOutOfBoundsException. Every item carries Res="resource2", the resource type
		// that expectServer requires, and its other attributes are left empty. Any earlier file of
		// the same name is replaced.
		StringBuilder xml = new StringBuilder("<root><group name=\"RecentAgentlist\">");
		for (int i = 0; i < idsAndNames.length; i += 2) {
			xml.append("<item GameID=\"\" GroupName=\"\" StartTime=\"\" GroupDir=\"\" OEMUrl=\"\" ServerID=\"")
					.append(idsAndNames[i]).append("\" ServerName=\"").append(idsAndNames[i + 1]).append("\" Res=\"resource2\"/>");
		}
		xml.append("</group></root>");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RecentLoginServerList.xml");
		Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each row view is built fresh through getView with no view to reuse, so the titles reflect
	 * the adapter's current data rather than what is drawn on screen; a row without a TextTitle
	 * view would throw NullPointerException.
	 */
	private static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) item.findViewById(R.id.TextTitle)).getText().toString());
		}
		return titles;
	}

	/**
	 * performItemClick with a null view and an id equal to the position calls the list's
	 * item-click listener directly; idling the main looper then runs any work that listener
	 * posted, so the caller sees its effect.
	 */
	private static void pick(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only toasts shown with a custom view match, and only when that view's TextMessage view holds
	 * exactly this text; plain text toasts are not found.
	 */
	private static boolean toasted(String text) {
		return ShadowToast.showedCustomToast(text, R.id.TextMessage);
	}

	/** Start begins the UPDATEINFO step with the download dialog. */
	private void expectUpdateStarted(View screen, int startId) {
		// The download dialog must already be showing right after the press. The wait then allows
		// up to 30000 ms for the server to count at least one request for UpdateInfo.xml.
		press(screen, startId);
		assertTrue(shown(DownloadDialog.class) != null);
		AppRunner.idleUntil(() -> server.count("/official/UpdateInfo.xml") > 0, 30000);
	}

	/**
	 * These three GlobalStatus fields hold the current selection; every server in these tests uses
	 * resource2.
	 */
	private static void expectServer(int id, String name) {
		assertEquals(id, GlobalStatus.sServerID);
		assertEquals(name, GlobalStatus.sServerName);
		assertEquals("resource2", GlobalStatus.sResourceType);
	}

	@Test
	public void style1ListsGroupsServersAndRecentLoginsAndStarts() throws Exception {
		// Entry 999 is not one of the served servers and is used below as the merged-away recent
		// server; 102 is a served server.
		writeRecent("999", "合并服", "102", "神途2服");
		View screen = start("1", R.id.LayoutSingleServerList);
		AdapterView<?> recent = screen.findViewById(R.id.ListViewLeft);
		AdapterView<?> groups = screen.findViewById(R.id.ListViewCenter);
		AdapterView<?> servers = screen.findViewById(R.id.ListViewRight);
		assertEquals(asList("合并服", "神途2服"), titles(recent));
		// With recent logins present, style 1 selects the first recent entry on load, here 999.
		assertEquals(999, GlobalStatus.sServerID);
		assertEquals(asList("神途一区", "神途二区"), titles(groups));

		// Picking a group lists its servers and selects the first one, so group 1 gives 201.
		pick(groups, 1);
		assertEquals(asList("神途二区1服", "神途二区2服"), titles(servers));
		expectServer(201, "神途二区1服");
		pick(servers, 1);
		expectServer(202, "神途二区2服");
		pick(groups, 0);
		pick(recent, 1);
		expectServer(102, "神途2服");
		// a tap on the first group a second after its last tap picks it too
		Thread.sleep(1100);
		// The 1100 ms sleep keeps this tap from counting together with the earlier tap on the same
		// group. It therefore selects the group's first server, 101.
		pick(groups, 0);
		assertEquals(asList("神途1服", "神途2服"), titles(servers));
		expectServer(101, "神途1服");

		// four quick taps on the first group list the test server
		for (int i = 0; i < 4; i++) {
			// These calls run back to back with no sleep, unlike the tap above, and together add
			// the test server as a third row.
			pick(groups, 0);
		}
		assertEquals(asList("神途1服", "神途2服", "测试服"), titles(servers));

		CheckBox box = screen.findViewById(R.id.CheckBoxUserProtocol);
		// With the box unchecked, pressing start shows the agreement toast instead of starting.
		box.setChecked(false);
		press(screen, R.id.BtnStartGame2);
		assertTrue(toasted("请勾选同意下方的服务协议，才可进入游戏哦"));
		box.setChecked(true);
		// Zeroing sServerID makes the next press report that no server is chosen.
		GlobalStatus.sServerID = 0;
		press(screen, R.id.BtnStartGame2);
		assertTrue(toasted("请先选择一个游戏版本"));
		// After the toast record is cleared, ToastUtil.Long shows the same text directly, and the
		// check confirms it produces the same custom toast that toasted looks for.
		ShadowToast.reset();
		new ToastUtil(activity).Long("请先选择一个游戏版本").show();
		assertTrue(toasted("请先选择一个游戏版本"));

		// a recent server merged away: the alert, and it leaves the recent list
		pick(recent, 0);
		// Starting with recent entry 999 shows a NULL-type alert. OK closes it, and the entry is
		// then dropped, leaving only 102.
		press(screen, R.id.BtnStartGame2);
		click(expectAlert(AlertDialogType.NULL, "该区已经被合并至其他区"), R.id.BtnOk);
		assertEquals(asList("神途2服"), titles(recent));

		// A served server from group 0, 101, is chosen before starting, since the merged-away
		// entry cannot start.
		pick(servers, 0);
		expectUpdateStarted(screen, R.id.BtnStartGame2);
	}

	@Test
	public void style2ListsGroupsBesideTheirServersAndStarts() throws Exception {
		// No recent logins are seeded here, and style 2 shows the first group's servers at once
		// with 101 selected.
		View screen = start("2", R.id.LayoutSingleServerList2);
		AdapterView<?> groups = screen.findViewById(R.id.ListViewCenter);
		AdapterView<?> servers = screen.findViewById(R.id.ListViewRight);
		assertEquals(asList("神途一区", "神途二区"), titles(groups));
		assertEquals(asList("神途1服", "神途2服"), titles(servers));
		expectServer(101, "神途1服");

		pick(groups, 1);
		assertEquals(asList("神途二区1服", "神途二区2服"), titles(servers));
		expectServer(201, "神途二区1服");
		pick(servers, 1);
		expectServer(202, "神途二区2服");

		CheckBox box = screen.findViewById(R.id.CheckBoxUserProtocol);
		box.setChecked(false);
		press(screen, R.id.BtnStartGame2);
		assertTrue(toasted("请勾选同意下方的服务协议，才可进入游戏哦"));
		box.setChecked(true);
		// With the box checked again, the press goes on to the update step.
		expectUpdateStarted(screen, R.id.BtnStartGame2);
	}

	@Test
	public void style3ListsRecentLoginsGroupsEditionsAndStarts() throws Exception {
		// The grid keeps the order written here (102, 999, 101), and the notice labels it as
		// recent logins.
		writeRecent("102", "神途2服", "999", "合并服", "101", "神途1服");
		View screen = start("3", R.id.LayoutSingleServerList3);
		AdapterView<?> groups = screen.findViewById(R.id.ListViewLeftBottom);
		AdapterView<?> servers = screen.findViewById(R.id.GridViewServer);
		TextView notice = screen.findViewById(R.id.textNotice);
		assertEquals(asList("神途一区", "神途二区"), titles(groups));
		assertEquals(asList("神途2服", "合并服", "神途1服"), titles(servers));
		expectServer(102, "神途2服");
		assertEquals("最近登录", notice.getText().toString());
		// Picking by grid position selects the third recent entry, 101.
		pick(servers, 2);
		expectServer(101, "神途1服");

		// Picking a group replaces the grid with that group's servers and shows the group's name
		// in the notice.
		pick(groups, 1);
		assertEquals(asList("神途二区1服", "神途二区2服"), titles(servers));
		expectServer(201, "神途二区1服");
		assertEquals("神途二区", notice.getText().toString());
		// BtnRecentLogin brings back the recent grid and selects its first entry again.
		press(screen, R.id.BtnRecentLogin);
		assertEquals(asList("神途2服", "合并服", "神途1服"), titles(servers));
		expectServer(102, "神途2服");

		// a recent server merged away: the alert, and it leaves the recent grid
		pick(servers, 1);
		// The merged-away entry 999 gives the alert, and after OK the grid keeps 102 and 101 in
		// their order.
		press(screen, R.id.BtnStartGame3);
		click(expectAlert(AlertDialogType.NULL, "该区已经被合并至其他区"), R.id.BtnOk);
		assertEquals(asList("神途2服", "神途1服"), titles(servers));

		// five quick taps on the screen list the test server
		for (int i = 0; i < 5; i++) {
			// Five ACTION_DOWN events, all at time 0 and point (10, 10), go straight to the
			// layout's onTouchEvent. Afterwards the grid shows the first group's two servers plus
			// the test server rather than the recent entries.
			screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		}
		assertEquals(asList("神途1服", "神途2服", "测试服"), titles(servers));

		// an edition page shows under its title; its tip shows until it is read
		View tip0 = screen.findViewById(R.id.imageTip0);
		assertEquals(View.VISIBLE, tip0.getVisibility());
		// Btn0 opens the first edition page; reading it hides tip0 while tip1 stays visible.
		press(screen, R.id.Btn0);
		assertEquals("开合区计划", ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.textContent)).getText().toString().contains("欢迎来到神途一区"));
		assertEquals(View.INVISIBLE, tip0.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageTip1).getVisibility());
		pick(groups, 1);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageTip2).getVisibility());

		expectUpdateStarted(screen, R.id.BtnStartGame3);
	}

	@Test
	public void onlyTestServersListNoGroupAndRecentGroupsKeepTheirServers() throws Exception {
		// Changing clientno from 0 to 1 in the served list leaves the style 3 group list with no
		// rows.
		edit(new File(dir, "shentu/OemServerList.xml"), "clientno=\"0\"", "clientno=\"1\"");
		View screen = start("3", R.id.LayoutSingleServerList3);
		assertEquals(0, ((AdapterView<?>) screen.findViewById(R.id.ListViewLeftBottom)).getAdapter().getCount());

		// The adapter is built directly, and group 1's children are added before group 0's; each
		// group then keeps only its own children.
		RecentLoginListAdapter adapter = new RecentLoginListAdapter(activity);
		adapter.addChildItem(1, asList("神途二区1服"));
		adapter.addChildItem(0, asList("神途1服", "神途2服"));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("神途二区1服", adapter.getChild(1, 0));
	}

	@Test
	public void userProtocolAndServiceCentre() throws Exception {
		// The protocol has not been accepted in this fresh run, so the style 3 screen comes up
		// with UserProtocolDialog shown over it.
		View screen = start("3", R.id.LayoutSingleServerList3);
		UserProtocolDialog protocol = shown(UserProtocolDialog.class);
		String agreement = ((TextView) protocol.findViewById(R.id.TextUserAgreement)).getText().toString();
		assertTrue(agreement, agreement.contains("游戏用户服务协议"));

		// refusing asks first; Cancel returns to the protocol
		click(protocol, R.id.BtnCloseProtocol);
		// Refusing opens an OK_EXIT alert. Cancel there keeps the app running and leaves the
		// protocol dialog showing.
		click(expectAlert(AlertDialogType.OK_EXIT, "拒绝用户协议"), R.id.BtnCancel);
		assertFalse(AppRunner.exited());
		assertTrue(protocol.isShowing());
		// accepting saves it and refreshes the screen without asking again
		click(protocol, R.id.BtnAcceptUserProtocol);
		// Accepting writes the flag through SharedPreference and closes the dialog.
		assertTrue(SharedPreference.getInstance().getAccptUserProtocol(activity));
		assertEquals(null, shown(UserProtocolDialog.class));

		// Btn4 opens the service-centre dialog, filled from the served list's QQ, WeChat and
		// website values.
		press(screen, R.id.Btn4);
		ServiceCenterDialog centre = shown(ServiceCenterDialog.class);
		assertEquals("12345678", ((TextView) centre.findViewById(R.id.TextQQ)).getText().toString());
		assertEquals("shentu_gm", ((TextView) centre.findViewById(R.id.TextWechat)).getText().toString());
		assertEquals("http://127.0.0.1:8090/", ((TextView) centre.findViewById(R.id.TextWebsite)).getText().toString());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		click(centre, R.id.BtnCopyWebsite);
		assertEquals("http://127.0.0.1:8090/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(centre, R.id.BtnCopyWx);
		assertEquals("shentu_gm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The QQ button starts an activity whose URI carries the QQ number as its uin parameter.
		click(centre, R.id.BtnAddQQ);
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345678",
				shadowOf(activity).getNextStartedActivity().getData().toString());

		// a list with no website or WeChat and a QQ that is not a number
		File list = new File(dir, "shentu/OemServerList.xml");
		// Each edit replaces text in the served list: a QQ value that is not a number, an empty
		// WeChat value, and no mainurl entry. The restart below reads the edited list, so each
		// button shows a toast instead of acting.
		edit(list, "value=\"12345678\"", "value=\"qq12345\"");
		edit(list, "value=\"shentu_gm\"", "value=\"\"");
		edit(list, "<data name=\"mainurl\" value=\"http://127.0.0.1:8090/\"/>", "");
		screen = start("3", R.id.LayoutSingleServerList3);
		press(screen, R.id.Btn4);
		centre = shown(ServiceCenterDialog.class);
		click(centre, R.id.BtnCopyWebsite);
		assertTrue(toasted("网站地址为空"));
		click(centre, R.id.BtnCopyWx);
		assertTrue(toasted("没有微信公众号"));
		click(centre, R.id.BtnAddQQ);
		assertTrue(toasted("QQ格式不对"));
	}
}
