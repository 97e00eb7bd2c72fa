package com.zentania.sdk.example;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zentania.sdk.Zentania;
import com.zentania.sdk.ZentaniaMiniApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the SDK example: {@code mvn -q test -Dtest=SdkExampleStart}. Robolectric stands for the device; this class
 * only does the host's part (starts the activity and the services the SDK asks for, runs the loopers), then prints
 * the SDK's mini-apps and windows and saves them as target/sdk-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SdkExampleStart {
	private static final HashMap<String, ServiceController<?>> services = new HashMap<>();
	private static final ArrayList<ActivityController<?>> activities = new ArrayList<>();

	@Test
	public void run() throws Exception {
		Activity host = Robolectric.buildActivity(ExampleHost.class).setup().get();
		runHost();
		for (ZentaniaMiniApp app : Zentania.getInstance(host).getAllMiniApps()) {
			System.out.println("mini-app " + app.getAppId() + " \"" + app.contentTitle
					+ "\" badge " + app.notificationBadgeNumber);
		}
		for (View window : sdkWindows(host)) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			System.out.println("window " + window.getClass().getName() + " at " + lp.x + "," + lp.y + " size "
					+ window.getWidth() + "x" + window.getHeight() + (window.getVisibility() == View.VISIBLE ? "" : " hidden"));
		}
		for (Notification n : shadowOf((NotificationManager) host.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		File png = screenshot(host, new File("target/sdk-example.png"));
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	/** The host's part: starts what the SDK asked Android to start and runs the main looper until nothing is left. */
	public static void runHost() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowChoreographer.setPaused(true); // frames come with the clock, as on a device
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				ServiceController<?> controller = services.get(name);
				if (controller == null) {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, controller);
				}
				controller.withIntent(intent).startCommand(0, round);
			}
			while ((intent = app.getNextStartedActivity()) != null) {
				ActivityController<?> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
				// FLAG_ACTIVITY_SINGLE_TOP: an intent for the class of the activity on top goes to its onNewIntent
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null
						&& top.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					top.pause().newIntent(intent).resume();
				} else {
					if (top != null) {
						top.pause().stop();
					}
					activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
				}
			}
			// finished activities go, and the one under them comes back
			boolean topGone = false;
			while (!activities.isEmpty() && activities.get(activities.size() - 1).get().isFinishing()) {
				activities.remove(activities.size() - 1).pause().stop().destroy();
				topGone = true;
			}
			if (topGone && !activities.isEmpty()) {
				activities.get(activities.size() - 1).restart().resume();
			}
		}
	}

	/** Destroys the services and activities started by {@link #runHost()} (as the end of the process would). */
	public static void stopHost() {
		for (ServiceController<?> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		for (ActivityController<?> controller : activities) {
			controller.pause().stop().destroy();
		}
		activities.clear();
	}

	/** The windows the SDK added (all but the activities' own). */
	public static List<View> sdkWindows(Activity host) {
		ShadowWindowManagerImpl wm = Shadow.extract(host.getSystemService(Activity.WINDOW_SERVICE));
		List<View> windows = new ArrayList<>();
		for (View view : wm.getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				windows.add(view);
			}
		}
		return windows;
	}

	static File screenshot(Activity host, File file) throws Exception {
		DisplayMetrics dm = host.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		host.getWindow().getDecorView().draw(canvas);
		for (View window : sdkWindows(host)) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) {
				continue;
			}
			int x = (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? dm.widthPixels - window.getWidth() - lp.x : lp.x;
			int y = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? dm.heightPixels - window.getHeight() - lp.y : lp.y;
			canvas.save();
			canvas.translate(x, y);
			window.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
