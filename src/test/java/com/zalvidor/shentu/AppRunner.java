package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.ui.activity.LogoActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** Does the host's part: starts the app from its launcher activity and runs the main looper. */
public class AppRunner {
	/**
	 * Each class keeps its instance in a static field of its own type. reset nulls these fields,
	 * so the next getInstance builds a fresh object.
	 */
	private static final String[] SINGLETONS = {
			"manager.DownloadManager", "manager.DialogManager", "manager.DataManager", "util.DownloadUtil",
			"db.Config", "db.AppInfo", "db.OEMServerList", "db.SoInfo", "db.TestSoInfo", "db.UpdateInfo",
			"db.ServerList", "db.GameStartSetting", "db.RecentLoginServerList", "db.SharedPreference", "db.AgentList"};

	/** Forgets what an earlier test left in the app's singletons and global status. */
	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName("com.zalvidor.shentu." + name);
			for (Field field : type.getDeclaredFields()) {
				// Only fields of the class's own type are cleared; other static state stays.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// GlobalStatus fields are plain statics outside the loop above, so they are set back one
		// by one.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sServerName = "";
		GlobalStatus.sGameID = "";
		GlobalStatus.sResourceType = "resource2";
		GlobalStatus.sGroupAppID = "";
		GlobalStatus.sEnterGame = false;
	}

	/** A copy of the stand-in update server's files, for a test to change. */
	public static File copyUpdateServer(File dir) throws IOException {
		// Resolved against the working directory, so the served tree must already be there when
		// tests run.
		Path source = Paths.get("target/update-server");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The path under the source root, so the copy keeps the same layout. The walk
				// visits a directory before its contents, so each target directory exists before
				// files go in.
				Path target = dir.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return dir;
	}

	/** The device is on wifi (or on a mobile network). */
	public static void setWifi(boolean wifi) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		// The app sees one connected network of this type.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
		// The deadline is real time. The looper advances 50 ms of shadow time per round, and the
		// short sleep lets background threads post their results back.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The splash screen's timer starts MainActivity, which the host then builds. */
	public static MainActivity startFromLogo() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		// The timer runs on the main looper. The intent is captured inside the condition because
		// getNextStartedActivity takes it off the queue.
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
		// Robolectric does not start the next activity itself, so it is built here from the
		// captured intent.
		return startActivity(MainActivity.class, started[0]);
	}

	/** The last dialog of the type that is showing, or null. */
	public static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searched newest first so the latest dialog of the type wins. Dismissed dialogs remain in
		// the shown list, hence the isShowing check.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	/** The alert dialog that is showing, or null. */
	public static CustomAlertDialog shownAlert() {
		return shown(CustomAlertDialog.class);
	}

	/** Waits for an alert, checks its type and that its text holds the given words. */
	public static CustomAlertDialog expectAlert(AlertDialogType type, String words) throws Exception {
		idleUntil(() -> shownAlert() != null, 30000);
		CustomAlertDialog alert = shownAlert();
		// mAlertType is private, so it is read by reflection.
		Field field = CustomAlertDialog.class.getDeclaredField("mAlertType");
		field.setAccessible(true);
		assertEquals(type, field.get(alert));
		String text = ((TextView) alert.findViewById(R.id.TextContent)).getText().toString();
		assertTrue(text, text.contains(words));
		return alert;
	}

	public static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		// Idles the main looper so work posted by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void press(View screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the app ended its process. */
	public static boolean exited() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** Replaces text in a served file. */
	public static void edit(File file, String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Fails when the text is absent, so an edit that matches nothing cannot pass silently.
		assertTrue(file + " lacks " + from, text.contains(from));
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	public static <T extends android.app.Activity> T startActivity(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
