package com.zentania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.zentania.sdk.example.ExampleHost;
import com.zentania.sdk.example.SdkExampleStart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ActivityDelegateTest {

	public static class Content extends ZentaniaActivities.Activity {
		int requestCode, resultCode;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
		}
	}

	public static class Second extends ZentaniaActivities.ListActivity {
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private long appId;

	@Before
	public void setUp() throws Exception {
		ContextFilterTest.resetSingletons();
		// the open sidebar redraws on every frame: run frames only when the clock moves
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		appId = Robolectric.buildActivity(ExampleHost.class).setup().get().newsId;
		SdkExampleStart.runHost();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		SdkExampleStart.stopHost();
		ContextFilterTest.resetSingletons();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Shows the mini-app and starts the content activity the manager asked for. */
	private Activity showMiniApp() {
		Zentania.getInstance(app).showMiniApp(appId);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return start(ExampleHost.Content.class, intent);
	}

	private ZentaniaMainUI mainUI() throws Exception {
		Field field = MiniAppManager.class.getDeclaredField("mainUI");
		field.setAccessible(true);
		return (ZentaniaMainUI) field.get(MiniAppManager.getInstance(app));
	}

	private boolean sidebarOpen() throws Exception {
		return mainUI().isSidebarOpen();
	}

	private android.view.View mainUIView(String name) throws Exception {
		Field field = ZentaniaMainUI.class.getDeclaredField(name);
		field.setAccessible(true);
		return (android.view.View) field.get(mainUI());
	}

	private boolean headerBackShown() throws Exception {
		return mainUIView("backButton").getVisibility() == android.view.View.VISIBLE;
	}

	@Test
	public void showMiniAppStartsContentWithItsIdThatReplacesTheLoadingLabel() throws Exception {
		ZentaniaHost content = (ZentaniaHost) showMiniApp();
		assertTrue(content.isStartedByZentania());
		assertEquals(appId, content.getZentaniaAppId());
		assertEquals(appId, Zentania.getInstance(app).getVisibleAppId());
		assertNull(mainUIView("loadingView").getParent());
	}

	@Test
	public void reopeningAfterCloseReusesTheContentOnTop() throws Exception {
		Zentania.getInstance(app).showMiniApp(appId);
		SdkExampleStart.runHost();
		MiniAppManager.getInstance(app).hideSidebar();
		SdkExampleStart.runHost();
		Zentania.getInstance(app).showMiniApp(appId);
		SdkExampleStart.runHost();
		assertTrue(sidebarOpen());
		assertEquals(1, ActivityDelegate.getStackDepth(appId));
		assertFalse(headerBackShown());
	}

	@Test
	public void secondActivityStacksAndBackAtRootClosesSidebar() throws Exception {
		Activity first = showMiniApp();
		first.startActivity(new Intent(first, Second.class));
		Second second = start(Second.class, shadowOf(app).getNextStartedActivity());
		assertEquals(appId, second.getZentaniaAppId());
		assertTrue(ViewUtils.canGoBack(appId));
		assertTrue(headerBackShown());

		second.onBackPressed();
		assertTrue(second.isFinishing());
		assertFalse(ViewUtils.canGoBack(appId));

		assertTrue(sidebarOpen());
		first.onBackPressed();
		assertFalse(first.isFinishing());
		assertFalse(sidebarOpen());
	}

	@Test
	public void moveTaskToBackClosesSidebarInsteadOfLeaving() throws Exception {
		Activity content = showMiniApp();
		assertTrue(content.moveTaskToBack(true));
		assertFalse(sidebarOpen());
		assertFalse(content.isFinishing());
		assertFalse(shadowOf(content).isTaskMovedToBack());
		SdkExampleStart.runHost(); // the sidebar slides out, and the content leaves with it
		assertTrue(shadowOf(content).isTaskMovedToBack());
	}

	@Test
	public void headerBackFinishesTopActivityThenClosesSidebar() throws Exception {
		Activity first = showMiniApp();
		Second second = start(Second.class, new Intent(app, Second.class).putExtra(Zentania.Consts.APP_ID, appId));
		mainUIView("backButton").performClick();
		assertTrue(second.isFinishing());
		assertTrue(sidebarOpen());
		MiniAppManager.getInstance(app).navigateBack();
		assertFalse(first.isFinishing());
		assertFalse(sidebarOpen());
	}

	@Test
	public void activityNotStartedByZentaniaIsPlain() {
		Content plain = start(Content.class, new Intent(app, Content.class));
		assertFalse(plain.isStartedByZentania());
		Dialog dialog = new Dialog(plain);
		int type = dialog.getWindow().getAttributes().type;
		plain.makeDialogZentaniaCompatible(dialog);
		assertEquals(type, dialog.getWindow().getAttributes().type);
		plain.onBackPressed();
		assertTrue(plain.isFinishing());
	}

	@Test
	public void dialogMadeCompatibleShowsAsOverlay() {
		ZentaniaHost content = (ZentaniaHost) showMiniApp();
		Dialog dialog = new Dialog((Activity) content);
		content.makeDialogZentaniaCompatible(dialog);
		assertEquals(ViewUtils.getOverlayWindowType(), dialog.getWindow().getAttributes().type);
		dialog.show();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void startActivityForResultKeepsAppIdAndResultComesBack() {
		Content content = start(Content.class, new Intent(app, Content.class).putExtra(Zentania.Consts.APP_ID, appId));
		content.startActivityForResult(new Intent(content, Second.class), 7);
		ShadowActivity.IntentForResult request = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(7, request.requestCode);
		assertEquals(appId, request.intent.getLongExtra(Zentania.Consts.APP_ID, -1));
		shadowOf(content).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(7, content.requestCode);
		assertEquals(Activity.RESULT_OK, content.resultCode);
	}
}
