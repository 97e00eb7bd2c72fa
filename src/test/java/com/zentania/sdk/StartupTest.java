package com.zentania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.zentania.sdk.example.ExampleHost;

import example.sdkvendor.AnalyticsReceiver;
import example.sdkvendor.CrashReportReceiver;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();

	@Before
	public void setUp() throws Exception {
		ContextFilterTest.resetSingletons();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
	}

	@After
	public void tearDown() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		ContextFilterTest.resetSingletons();
	}

	private String keyNotificationTitle() {
		Zentania.getInstance(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(34050);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void missingKeyNotification() {
		assertEquals("Missing Zentania API key", keyNotificationTitle());
	}

	@Test
	public void refusedKeyNotification() {
		Bundle metaData = new Bundle();
		metaData.putString(ApiKeyChecker.META_DATA_API_KEY, "some-key");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("Invalid Zentania API key", keyNotificationTitle());
	}

	@Test
	public void uncaughtExceptionIsRecordedReportedAndHandedOn() throws Exception {
		Zentania.getInstance(app);
		Thread thread = new Thread(() -> new ZentaniaNotificationMiniApp(app, "no.such.Activity"));
		thread.start();
		thread.join();
		assertTrue(handedOn.get().getCause() instanceof ClassNotFoundException);
		assertEquals(1, ShadowLog.getLogsForTag(AnalyticsReceiver.TAG).stream()
				.filter(l -> l.msg.contains("t=exception") && l.msg.contains("no.such.Activity")).count());
		assertTrue(ShadowLog.getLogsForTag(CrashReportReceiver.TAG).get(0).msg.contains("ZentaniaMiniApp.<init>"));
	}

	@Test
	public void invalidMiniAppsAreRefused() {
		Zentania zentania = Zentania.getInstance(app);
		try {
			zentania.addMiniApp(new ZentaniaFilteredMiniApp(app, ExampleHost.Content.class));
			fail("filtered mini-app without filter added");
		} catch (ZentaniaException e) {
			assertTrue(zentania.getAllMiniApps().isEmpty());
		}
		long id = zentania.addMiniApp(new ZentaniaNotificationMiniApp(app, ExampleHost.Content.class));
		try {
			zentania.updateMiniApp(id, new ZentaniaMiniApp());
			fail("mini-app without content intent taken");
		} catch (ZentaniaException e) {
			assertEquals(ExampleHost.Content.class.getName(), zentania.getMiniApp(id).activityClassName);
		}
	}
}
