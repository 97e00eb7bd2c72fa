package com.peldavio.feeds;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldavio.feeds.ObservablescrollView.PreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import topstories.TopStoriesServer;

/** The feeds app's start: mvn -q test -Dtest=FeedsStart [-Dtaps=swipe,swipe,explore,0,back] [-Dlaunch=again] [-Dserver=off] */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FeedsStart {
	static TopStoriesServer server;

	static TopStoriesServer server() throws Exception {
		if (server == null) {
			server = new TopStoriesServer(new File("stubs/topstories"));
		}
		return server;
	}

	/** Points the app at url and clears what DashBoard and PreferencesManager keep from an earlier launch. */
	static void reset(boolean notFirstTime, String url) throws Exception {
		Field f = PreferencesManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		DashBoard.myGridList.clear();
		DashBoard.myGridListMedia.clear();
		PreferencesManager prefs = PreferencesManager.instance(RuntimeEnvironment.getApplication());
		prefs.setIsNotFirstTime(notFirstTime);
		prefs.getDefaultSharedPreferences().edit().putString(PreferencesManager.TOP_STORIES_URL, url).commit();
	}

	static DashBoard launch() {
		DashBoard a = Robolectric.buildActivity(DashBoard.class).setup().get();
		settle();
		return a;
	}

	static boolean pump(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Waits for the loading dialog to go, then a little longer for images. */
	static void settle() {
		pump(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		long end = System.currentTimeMillis() + 500;
		pump(() -> System.currentTimeMillis() > end);
	}

	static List<View> views(View v, Predicate<View> p) {
		List<View> found = new ArrayList<>();
		if (v.isShown() && v.getGlobalVisibleRect(new Rect()) && p.test(v)) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) v).getChildAt(i), p));
		}
		return found;
	}

	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View v : views(root, v -> v instanceof TextView && ((TextView) v).length() > 0)) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	static GridView grid(DashBoard a) {
		return a.findViewById(R.id.gridView);
	}

	static void tap(DashBoard a, String step) {
		Dialog d = ShadowDialog.getLatestDialog();
		boolean dialogShown = d instanceof AlertDialog && d.isShowing() && !(d instanceof ProgressDialog);
		if (step.equals("back")) {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (step.equals("home")) {
			shadowOf(a).clickMenuItem(android.R.id.home);
		} else if (step.equals("swipe")) {
			ViewPager pager = a.findViewById(R.id.pager);
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		} else if (step.equals("scroll")) {
			a.findViewById(R.id.scroll).scrollBy(0, 300);
		} else if (step.matches("\\d+") && dialogShown) {
			shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(step));
		} else if (step.matches("\\d+")) {
			GridView g = grid(a);
			int n = Integer.parseInt(step);
			g.performItemClick(g.getChildAt(n - g.getFirstVisiblePosition()), n, 0);
		} else {
			int id = a.getResources().getIdentifier(step, "id", a.getPackageName());
			List<View> v = views(a.getWindow().getDecorView(), x -> x.getId() == id);
			if (v.isEmpty()) {
				shadowOf(a).clickMenuItem(id);
			} else {
				v.get(0).performClick();
			}
		}
		settle();
	}

	static void show(DashBoard a, String step, int n) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		System.out.println("== " + n + " " + step + (a.isFinishing() ? " (finished)" : "") + "\n" + String.join("\n", texts(root)));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			System.out.println("-- dialog:\n" + String.join("\n", texts(dv)));
			c.drawARGB(128, 0, 0, 0);
			c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		Intent started = shadowOf(a).getNextStartedActivity();
		if (started != null) {
			System.out.println("-- started: " + started + " " + started.getExtras());
		}
		new File("target/feeds-start").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/feeds-start/step" + n + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void run() throws Exception {
		String url = server().url(TopStoriesServer.HOME);
		if ("off".equals(System.getProperty("server"))) {
			server.stop();
		}
		reset("again".equals(System.getProperty("launch")), url);
		DashBoard a = launch();
		show(a, "launch", 0);
		String[] taps = System.getProperty("taps", "").split(",");
		for (int n = 0; n < taps.length; n++) {
			if (!taps[n].isEmpty()) {
				tap(a, taps[n].trim());
				show(a, taps[n], n + 1);
			}
		}
		ImageLoader.getInstance().destroy();
	}
}
