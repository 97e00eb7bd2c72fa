package com.zentania.sdk;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentania.sdk.example.ExampleHost;
import com.zentania.sdk.example.SdkExampleStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay as the example host drives it: bubble, sidebar, menus, panels and the Back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class OverlayUiTest {
	private ExampleHost host;
	private Zentania zentania;

	@Before
	public void startHost() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		ContextFilterTest.resetSingletons();
		host = Robolectric.buildActivity(ExampleHost.class).setup().get();
		SdkExampleStart.runHost();
		zentania = Zentania.getInstance(host);
		// the example's home mini-app shows only over the launcher: a second plain one makes the menus hold two
		ZentaniaMiniApp second = new ZentaniaNotificationMiniApp(host, ExampleHost.Content.class);
		second.contentTitle = "Second";
		zentania.addMiniApp(second);
		advance(1000);
	}

	@After
	public void stopHost() throws Exception {
		SdkExampleStart.stopHost();
		ContextFilterTest.resetSingletons();
	}

	// The overlay redraws on every frame while it animates; with the choreographer paused, each step runs one frame.
	private static void advance(long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private View window(String className) {
		ShadowWindowManagerImpl wm = Shadow.extract(host.getSystemService(WindowManager.class));
		for (View view : wm.getViews()) {
			if (view.getClass().getName().endsWith(className)) {
				return view;
			}
		}
		return null;
	}

	private View find(String name) {
		return window("$SidebarView").findViewById(ViewIdRegistry.idFor(name));
	}

	private boolean sidebarOpen() {
		return ((WindowManager.LayoutParams) window("$SidebarView").getLayoutParams()).x == 0;
	}

	private long downTime;

	private void touch(View view, int action, float rawX, float rawY) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, rawX, rawY, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		advance(action == MotionEvent.ACTION_UP ? 1000 : 300);
	}

	private void tapBubble() {
		View bubble = window("$BubbleView");
		float half = bubble.getLayoutParams().width / 2f;
		touch(bubble, MotionEvent.ACTION_DOWN, half, half);
		touch(bubble, MotionEvent.ACTION_UP, half, half);
	}

	private void dragBubble(int x, int y) {
		View bubble = window("$BubbleView");
		float half = bubble.getLayoutParams().width / 2f;
		touch(bubble, MotionEvent.ACTION_DOWN, half, half);
		touch(bubble, MotionEvent.ACTION_MOVE, x, y - 40);
		touch(bubble, MotionEvent.ACTION_MOVE, x, y);
		touch(bubble, MotionEvent.ACTION_UP, x, y);
	}

	private void back() {
		window("$SidebarView").dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		advance(1000);
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void bubbleTapOpensSidebarWhoseButtonsSwitchAndClose() throws Exception {
		View bubble = window("$BubbleView");
		float half = bubble.getLayoutParams().width / 2f;
		touch(bubble, MotionEvent.ACTION_DOWN, half, half);
		MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, half, half, 0);
		bubble.dispatchTouchEvent(up);
		up.recycle();
		advance(100);
		// halfway through the slide, the sidebar's snapshot is already in sight
		PanelLayer panel = (PanelLayer) field(field(MiniAppManager.getInstance(host), "mainUI"), "panelLayer");
		int right = panel.getLayerX() + (Integer) field(panel, "offsetX") + ((android.graphics.Bitmap) field(panel, "bitmap")).getWidth();
		assertTrue(right > 0);
		advance(1000);
		assertTrue(sidebarOpen());
		TextView title = (TextView) find("zentania_title");
		assertEquals(View.VISIBLE, find("zentania_btnCloseMiniApp").getVisibility());
		ViewGroup nav = (ViewGroup) find("zentania_navMenu");
		int shown = nav.getChildCount();
		assertTrue(shown >= 2);
		for (int i = 0; i < shown; i++) {
			CharSequence appTitle = ((MiniAppRecord) nav.getChildAt(i).getTag()).miniApp.contentTitle;
			if (!appTitle.equals(title.getText())) {
				nav.getChildAt(i).performClick();
				advance(1000);
				assertEquals(appTitle, title.getText());
			}
		}

		int count = zentania.getAllMiniApps().size();
		find("zentania_btnCloseMiniApp").performClick();
		advance(1000);
		assertEquals(count - 1, zentania.getAllMiniApps().size());
		assertEquals(shown - 1, nav.getChildCount());
	}

	@Test
	public void menuOpensAndClosesAndItsAltButtonShowsSettingsThatBackClosesBeforeTheSidebar() throws Exception {
		tapBubble();
		View menuButton = find("zentania_btnMenu");
		touch(menuButton, MotionEvent.ACTION_DOWN, 1, 1);
		ViewGroup menu = (ViewGroup) window("MenuView");
		assertNotNull(menu);
		assertEquals(((ViewGroup) find("zentania_navMenu")).getChildCount(), ((ViewGroup) menu.getChildAt(0)).getChildCount());
		touch(menuButton, MotionEvent.ACTION_DOWN, 1, 1);
		assertNull(window("MenuView"));

		touch(menuButton, MotionEvent.ACTION_DOWN, 1, 1);
		((ViewGroup) find("zentania_altMenu")).getChildAt(0).performClick();
		advance(1000);
		assertNull(window("MenuView"));
		ViewGroup appsArea = (ViewGroup) find("zentania_apps_area");
		SettingsPanel settings = null;
		for (int i = 0; i < appsArea.getChildCount(); i++) {
			if (appsArea.getChildAt(i) instanceof SettingsPanel) {
				settings = (SettingsPanel) appsArea.getChildAt(i);
			}
		}
		assertNotNull(settings);
		MiniAppManager.getInstance(host).onFullScreenChanged(true); // as the layout reports a full-screen app
		boolean fullScreen = SettingsPreferences.getInstance(host).isFullScreenEnabled();
		toggles(settings).get(0).performClick();
		assertEquals(!fullScreen, SettingsPreferences.getInstance(host).isFullScreenEnabled());
		assertEquals(!fullScreen, field(window("$BubbleView"), "isTapAllowed"));

		back();
		assertNull(settings.getParent());
		assertTrue(sidebarOpen());
		back();
		assertFalse(sidebarOpen());
	}

	private static java.util.List<ToggleSwitch> toggles(View view) {
		java.util.List<ToggleSwitch> found = new java.util.ArrayList<>();
		if (view instanceof ToggleSwitch) {
			found.add((ToggleSwitch) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(toggles(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	@Test
	public void draggedBubbleDocksAtTheNearerEdgeAndKeepsItsPlaceAfterARestart() throws Exception {
		dragBubble(100, 300);
		WindowManager.LayoutParams bubble = (WindowManager.LayoutParams) window("$BubbleView").getLayoutParams();
		assertEquals(0, bubble.x);
		PreferenceStore store = new PreferenceStore("uprf", host);
		assertEquals(-1, store.getInt("uiprf4", 1));
		assertEquals(300f / host.getResources().getDisplayMetrics().heightPixels, store.getFloat("uiprf3", 0), 0.01f);

		zentania.removeAllMiniApps();
		stopHost();
		startHost();
		bubble = (WindowManager.LayoutParams) window("$BubbleView").getLayoutParams();
		assertEquals(0, bubble.x);
		assertEquals(300 - bubble.height / 2, bubble.y, 2);
	}

	@Test
	public void bubbleDroppedOnTheDismissPointRemovesItsMiniApp() {
		int width = host.getResources().getDisplayMetrics().widthPixels;
		int height = host.getResources().getDisplayMetrics().heightPixels;
		int count = zentania.getAllMiniApps().size();
		dragBubble(width / 2, (int) (height * 0.85f));
		assertEquals(count - 1, zentania.getAllMiniApps().size());
	}
}
