package com.zentania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import com.zentania.sdk.example.ExampleHost;
import com.zentania.sdk.example.SdkExampleStart;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextFilterTest {
	static final String LAUNCHER = "com.example.launcher";
	private final Application app = RuntimeEnvironment.getApplication();
	private ExampleHost host;

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER;
		home.activityInfo.name = LAUNCHER + ".Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		setTop(LAUNCHER);
		host = Robolectric.buildActivity(ExampleHost.class).setup().get();
		SdkExampleStart.runHost();
	}

	@After
	public void tearDown() throws Exception {
		SdkExampleStart.stopHost();
		resetSingletons();
	}

	static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { Zentania.class, MiniAppManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private void setTop(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private boolean shown(long appId) throws Exception {
		Field f = MiniAppManager.class.getDeclaredField("apps");
		f.setAccessible(true);
		return ((Map<Long, MiniAppRecord>) f.get(MiniAppManager.getInstance(app))).get(appId).inBubble;
	}

	private long addListed(ApplicationFilterList list, String pkg) {
		list.addFilter(pkg);
		ZentaniaMiniApp miniApp = new ZentaniaNotificationMiniApp(app, ExampleHost.Content.class);
		miniApp.applicationFilterList = list;
		return Zentania.getInstance(app).addMiniApp(miniApp);
	}

	private void screen(boolean on) throws Exception {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
		app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		SdkExampleStart.runHost();
	}

	@Test
	public void homeMiniAppFollowsTheLauncher() throws Exception {
		assertTrue(shown(host.homeId));
		setTop("com.example.other");
		SdkExampleStart.runHost();
		assertFalse(shown(host.homeId));
		setTop(LAUNCHER);
		SdkExampleStart.runHost();
		assertTrue(shown(host.homeId));
	}

	@Test
	public void blackAndWhiteLists() throws Exception {
		long black = addListed(new ZentaniaApplicationFilterList.BlackList(), "com.black");
		long white = addListed(new ZentaniaApplicationFilterList.WhiteList(), "com.white");
		setTop("com.black");
		SdkExampleStart.runHost();
		assertFalse(shown(black));
		assertFalse(shown(white));
		setTop("com.white");
		SdkExampleStart.runHost();
		assertTrue(shown(black));
		assertTrue(shown(white));
	}

	@Test
	public void screenOffStopsFollowingAndScreenOnResumes() throws Exception {
		screen(false);
		setTop("com.example.other");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm()); // the watchdog tick
		SdkExampleStart.runHost();
		assertTrue(shown(host.homeId));
		screen(true);
		assertFalse(shown(host.homeId));
	}

	@Test
	public void removingTheLastFilteredMiniAppStopsTheService() throws Exception {
		Zentania.getInstance(app).removeMiniApp(host.homeId);
		SdkExampleStart.runHost();
		assertEquals(ZentaniaContextService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private MiniAppRecord record(ApplicationFilterList list, String... filters) {
		MiniAppRecord record = new MiniAppRecord();
		record.miniApp = new ZentaniaMiniApp();
		record.miniApp.applicationFilterList = list;
		list.packageFilters.addAll(Arrays.asList(filters));
		ContextUtils.resolvePackages(app, record);
		return record;
	}

	@Test
	public void resolvePackagesExpandsTheContextualNames() {
		MiniAppRecord record = record(new ZentaniaApplicationFilterList.WhiteList(),
				ZentaniaApplicationFilterList.CONTEXTUAL_HOME_SCREEN, ZentaniaApplicationFilterList.CONTEXTUAL_BROWSER,
				ZentaniaApplicationFilterList.CONTEXTUAL_MY_APPLICATION, "com.plain");
		assertEquals(Arrays.asList(LAUNCHER, "com.android.chrome", "com.android.browser", app.getPackageName(), "com.plain"),
				record.trackedPackages);
	}

	@Test
	public void isAllowedFollowsTheListType() {
		MiniAppRecord white = record(new ZentaniaApplicationFilterList.WhiteList(), "com.a");
		MiniAppRecord black = record(new ZentaniaApplicationFilterList.BlackList(), "com.a");
		assertTrue(ContextUtils.isAllowed(app, white, "com.a", null));
		assertFalse(ContextUtils.isAllowed(app, white, "com.b", null));
		assertFalse(ContextUtils.isAllowed(app, black, "com.a", null));
		assertTrue(ContextUtils.isAllowed(app, black, "com.b", null));
		MiniAppRecord other = record(new ApplicationFilterList(), "com.a");
		other.miniApp.applicationFilterList.listType = ApplicationFilterList.FilterListType.TYPE_CUSTOM;
		assertTrue(ContextUtils.isAllowed(app, other, "com.b", null));
		other.miniApp.applicationFilterList.listType = ApplicationFilterList.FilterListType.TYPE_DEFAULT;
		assertFalse(ContextUtils.isAllowed(app, other, "com.a", null));
	}
}
