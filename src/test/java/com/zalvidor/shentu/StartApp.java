/*
 * Starts the app from its splash screen without setting up any server of its own. It waits up to
 * 60000 ms for a server-list layout to become visible, then runs the main looper one more second.
 * It then prints that layout's visible texts and draws the whole window into a PNG. Native
 * graphics and the fixed 1280x720 dp landscape configuration make the drawn bitmap hold real
 * pixels of that size.
 */
package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the host's part only. The stand-in update server must already serve
 * target/update-server on 127.0.0.1:8090 (see README). Prints what the server list shows and
 * saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRunner.setWifi(true);
		MainActivity activity = AppRunner.startFromLogo();
		// A one-element array lets the polling lambda hand the found layout back, since a lambda
		// cannot assign a local variable.
		View[] shown = new View[1];
		AppRunner.idleUntil(() -> (shown[0] = visibleServerList(activity)) != null, 60000);
		// The extra second on the main looper lets work posted while the list was shown run before
		// its texts are read and drawn.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		System.out.println("== server list ==");
		print(shown[0]);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	static View visibleServerList(MainActivity activity) {
		// The parent of LayoutSingleServerList is taken as the container of the list layouts, and
		// its first VISIBLE child is returned. The result is null while none is visible, which
		// keeps idleUntil polling; a visible layout under a different parent is not found.
		ViewGroup layouts = (ViewGroup) activity.findViewById(R.id.LayoutSingleServerList).getParent();
		for (int i = 0; i < layouts.getChildCount(); i++) {
			if (layouts.getChildAt(i).getVisibility() == View.VISIBLE) {
				return layouts.getChildAt(i);
			}
		}
		return null;
	}

	private static void print(View view) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
		// containers never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
