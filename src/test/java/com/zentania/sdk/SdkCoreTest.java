package com.zentania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<String>();

	private void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Records what a layer tells its listener, with the layer's position at that moment. */
	private AnimatedLayer.Listener recorder() {
		return new AnimatedLayer.Listener() {
			public void onMoveStart(AnimatedLayer l) { heard.add("moveStart"); }
			public void onMoveEnd(AnimatedLayer l) { heard.add("moveEnd " + l.getLayerX() + "," + l.getLayerY()); }
			public void onPropertyStart(AnimatedLayer l, int id) { }
			public void onPropertyEnd(AnimatedLayer l, int id) { }
			public void onPositionChanged(AnimatedLayer l, int x, int y) { }
			public void onSizeChanged(AnimatedLayer l, int w, int h) { }
			public void onVisibilityChanged(AnimatedLayer l, boolean visible) { }
			public void onTagChanged(AnimatedLayer l, String tag, int id) { }
		};
	}

	private Runnable note(final String what) {
		return new Runnable() {
			public void run() { heard.add(what); }
		};
	}

	@Test
	public void fadeLayerFadesToTheAskedAlphaOverTheDuration() {
		FadeLayer dim = new FadeLayer(app, ContextHandler.create());
		dim.setListener(recorder());
		dim.setLayerAlpha(0);
		dim.setLayerVisibility(View.VISIBLE);

		dim.fadeTo(120, 200);
		advance(100);
		dim.update(true);
		assertTrue("half way: " + dim.getAlpha(), dim.getAlpha() > 0 && dim.getAlpha() < 120);

		advance(120);
		dim.update(true);
		assertEquals(120, dim.getAlpha());
	}

	@Test
	public void bubbleLayerReachesPositionAndAlphaOverTheDurationWhileTheListenerHearsTheMove() {
		BubbleLayer balloon = new BubbleLayer(app, ContextHandler.create());
		balloon.setListener(recorder());
		balloon.setViewSize(480, 800);
		balloon.setText("Hello");
		balloon.setLayerAlpha(0);
		balloon.setLayerVisibility(View.VISIBLE);
		balloon.moveTo(100, 200);
		assertEquals(100, balloon.getLayerX());

		balloon.animateAlphaTo(255, 200, new Action(ContextHandler.create()) {
			@Override
			void perform() {
				heard.add("faded");
			}
		});
		balloon.animators.get(AnimatedLayer.PropertyId.PROPERTY_X).prepare().setTarget(300).start(200, null);
		balloon.animators.get(AnimatedLayer.PropertyId.PROPERTY_Y).prepare().setTarget(400).start(200, null);
		advance(100);
		balloon.update(true);
		advance(0);
		assertTrue("x half way: " + balloon.getLayerX(), balloon.getLayerX() > 100 && balloon.getLayerX() < 300);
		assertTrue("alpha half way: " + balloon.getAlpha(), balloon.getAlpha() > 0 && balloon.getAlpha() < 255);
		assertTrue(heard.contains("moveStart"));
		assertTrue(heard.toString(), !heard.toString().contains("moveEnd"));

		advance(120);
		balloon.update(true);
		advance(0);
		assertEquals(Arrays.asList(300, 400, 255), Arrays.asList(balloon.getLayerX(), balloon.getLayerY(), balloon.getAlpha()));
		assertTrue(heard.toString(), heard.contains("moveEnd 300,400") && heard.contains("faded"));

		balloon.animators.get(AnimatedLayer.PropertyId.PROPERTY_X).prepare().setTarget(0).start(200, null);
		advance(0);
		balloon.release();
		advance(250);
		balloon.update(true);
		advance(0);
		assertEquals(0, balloon.getLayerX());
	}

	@Test
	public void contextHandlerCancelsByTokenKeepsTheLastUniquePostAndStopsAfterShutdown() {
		ContextHandler handler = ContextHandler.create();
		Object token = new Object();
		handler.postDelayed(note("cancelled"), 50, token);
		handler.post(note("plain"));
		handler.cancel(token);
		handler.postUnique(note("first"), "relayout");
		handler.postUnique(note("second"), "relayout");
		advance(100);
		assertEquals(Arrays.asList("plain", "second"), heard);

		handler.shutdown();
		handler.post(note("late"));
		advance(10);
		assertEquals(2, heard.size());
	}

	private MiniAppRecord record(ZentaniaMiniApp miniApp, long id) {
		MiniAppRecord record = new MiniAppRecord();
		record.miniApp = miniApp;
		record.miniApp.appId = id;
		record.appId = id;
		return record;
	}

	@Test
	public void homeMiniAppFromAnIntentIsKeptAsAHomeApp() {
		MiniAppDatabase db = new MiniAppDatabase(app);
		db.save(record(new ZentaniaHomeMiniApp(app, new Intent(app, Activity.class)), 1));
		db.save(record(new ZentaniaNotificationMiniApp(app, new Intent(app, Activity.class)), 2));

		assertEquals(1, db.deleteUnlistedMiniApps());
		List<MiniAppRecord> kept = db.getPersistentAndHomeMiniApps();
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).miniApp instanceof ZentaniaHomeMiniApp);
		assertEquals(Arrays.asList(ZentaniaApplicationFilterList.CONTEXTUAL_HOME_SCREEN),
				kept.get(0).miniApp.applicationFilterList.packageFilters);
	}

	@Test
	public void savedRecordDropsClearedValuesAndLoadsMissingDatesAsNull() {
		MiniAppDatabase db = new MiniAppDatabase(app);
		MiniAppRecord record = record(new ZentaniaHomeMiniApp(app, Activity.class), 5);
		record.miniApp.when = new Date(1000);
		record.dateAdded = new Date(2000);
		db.save(record);

		record.miniApp.when = null;
		record.dateAdded = null;
		record.miniApp.applicationFilterList.clearFilters();
		db.save(record);

		MiniAppRecord loaded = db.getMiniAppById(5);
		assertNull(loaded.miniApp.when);
		assertNull(loaded.dateAdded);
		assertNull(loaded.dateLastNotified);
		assertNull(loaded.miniApp.applicationFilterList);
	}

	@Test
	public void readsWaitingOnAWriteOpenTheDatabaseThatTheWriteClosed() throws Exception {
		final MiniAppDatabase db = new MiniAppDatabase(app);
		final MiniAppRecord home = record(new ZentaniaHomeMiniApp(app, Activity.class), 7);
		db.save(home);
		final List<Object> read = Collections.synchronizedList(new ArrayList<Object>());
		Thread byId = new Thread(() -> {
			try { read.add(db.getMiniAppById(7).appId); } catch (RuntimeException e) { read.add(e); }
		});
		Thread homes = new Thread(() -> {
			try { read.add(db.getPersistentAndHomeMiniApps().size()); } catch (RuntimeException e) { read.add(e); }
		});
		Field lock = MiniAppDatabase.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			byId.start();
			homes.start();
			while (byId.getState() != Thread.State.BLOCKED || homes.getState() != Thread.State.BLOCKED) {
				Thread.sleep(5);
			}
			db.save(home);
		}
		byId.join();
		homes.join();
		assertEquals(new HashSet<Object>(Arrays.asList(7L, 1)), new HashSet<Object>(read));
	}
}
