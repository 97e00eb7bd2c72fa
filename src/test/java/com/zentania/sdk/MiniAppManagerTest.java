package com.zentania.sdk;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zentania.sdk.example.ExampleHost;
import com.zentania.sdk.example.SdkExampleStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiniAppManagerTest {
	private Application app;
	private ExampleHost host;
	private Zentania zentania;

	@Before
	public void startExample() throws Exception {
		newProcess();
		app = RuntimeEnvironment.getApplication();
		host = Robolectric.buildActivity(ExampleHost.class).setup().get();
		SdkExampleStart.runHost();
		zentania = Zentania.getInstance(host);
	}

	// what a new process starts without: the singletons and the services' static state
	@After
	public void newProcess() throws Exception {
		SdkExampleStart.stopHost();
		set(Zentania.class, "instance", null);
		set(MiniAppManager.class, "instance", null);
		set(ZentaniaAppService.class, "started", false);
		set(ZentaniaContextService.class, "running", false);
	}

	@Test
	public void addShowsBubbleWithBadgeAndShowOpensContent() throws Exception {
		assertEquals(2, zentania.getAllMiniApps().size());
		assertEquals("News", zentania.getMiniApp(host.newsId).contentTitle);
		assertEquals(3, zentania.getMiniAppNotificationBadge(host.newsId));
		assertEquals(2, new MiniAppDatabase(app).getAllMiniApps().size());
		assertEquals(3, get(ui(), "iconLayer", "badgeNumber"));
		assertEquals(true, get(ui(), "iconLayer", "badgeVisible"));

		zentania.showMiniApp(host.newsId);
		Intent started = shadowOf(app).peekNextStartedActivity();
		assertEquals(host.newsId, started.getLongExtra(Zentania.Consts.APP_ID, 0));
		SdkExampleStart.runHost();
		assertTrue(ui().isSidebarOpen());
		assertEquals(host.newsId, zentania.getVisibleAppId());
	}

	@Test
	public void notifyShowsNewBadgeAndTooltip() throws Exception {
		ZentaniaNotificationHelper helper = zentania.buildNotification(host.newsId).incrementBadge().setContentText("2 new stories");
		assertEquals(3, zentania.getMiniAppNotificationBadge(host.newsId));
		assertTrue(helper.buildAndNotify());
		SdkExampleStart.runHost();
		assertEquals(4, zentania.getMiniAppNotificationBadge(host.newsId));
		assertEquals(4, get(ui(), "iconLayer", "badgeNumber"));
		assertEquals("2 new stories", get(ui(), "bubbleLayer", "text"));

		ZentaniaMiniApp read = zentania.getMiniApp(host.newsId);
		read.notificationBadgeNumber = 0;
		assertTrue(zentania.updateMiniApp(host.newsId, read));
		assertEquals(false, get(ui(), "iconLayer", "badgeVisible"));
		assertEquals(0, new MiniAppDatabase(app).getMiniAppById(host.newsId).miniApp.notificationBadgeNumber);
	}

	@Test
	public void removeTakesBubbleAndRowsAway() throws Exception {
		zentania.removeMiniApp(host.newsId);
		assertNull(zentania.getMiniApp(host.newsId));
		assertEquals(1, new MiniAppDatabase(app).getAllMiniApps().size());
		assertTrue(SdkExampleStart.sdkWindows(host).isEmpty());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		long id = zentania.addMiniApp(new ZentaniaNotificationMiniApp(app, ExampleHost.Content.class));
		((View) get(ui(), "closeButton")).performClick();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(Zentania.Consts.USER_REMOVED_MINI_APP, broadcasts.get(0).getAction());
		assertEquals(id, broadcasts.get(0).getLongExtra(Zentania.Consts.APP_ID, 0));

		zentania.removeAllMiniApps();
		assertTrue(zentania.getAllMiniApps().isEmpty());
		assertTrue(new MiniAppDatabase(app).getAllMiniApps().isEmpty());
	}

	@Test
	public void freshProcessRestoresPersistentAndHomeMiniApps() throws Exception {
		newProcess();
		zentania = Zentania.getInstance(app);
		assertEquals(1, zentania.getAllMiniApps().size());
		assertEquals(host.homeId, zentania.getAllMiniApps().get(0).getAppId());
		assertEquals(1, new MiniAppDatabase(app).getAllMiniApps().size());
	}

	private ZentaniaMainUI ui() throws Exception {
		return (ZentaniaMainUI) get(MiniAppManager.getInstance(app), "mainUI");
	}

	private static Object get(Object target, String... path) throws Exception {
		for (String name : path) {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			target = field.get(target);
		}
		return target;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
