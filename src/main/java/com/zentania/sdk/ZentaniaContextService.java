/*
 * This started service sets itself up once, then keeps a refresh cycle going. A main-looper
 * handler runs every 4 seconds, and each run re-arms a 10-second alarm that starts this service
 * again with the refresh extra. A refresh start or a system restart re-scans tracked apps while
 * the screen is on, dispatches analytics, and stops the service once no apps remain. Other starts
 * pass their extras to the running-apps manager. Screen broadcasts pause and resume tracking, and
 * onDestroy tears it all down.
 */
package com.zentania.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Service to handle contextual running apps.
 * 
 */
public final class ZentaniaContextService extends Service {

	private static final int NOTIFICATION_ID = 7116613;
	/**
	 * Boolean extra that marks a start as a periodic refresh, set true on the alarm's intent.
	 */
	private static final String IAP_EXTRA = "iap";
	private static boolean serviceStopped = false;
	/**
	 * Guards the check-and-set of running so setUp runs once until tearDown clears the flag.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Whether the service has been set up
	 */
	private static boolean running = false;
	
	private BroadcastReceiver screenReceiver;
	/**
	 * Starts as true and changes only after ScreenStateReceiver confirms the state with
	 * PowerManager.
	 */
	private boolean screenOn = true;

	private ContextHandler handler;
	/**
	 * Tag on every posted runnable, so cancelAlarm can drop them all in one call.
	 */
	private final Object handlerToken = new Object();
	private RunningAppsManager contextManager;
	private Context context;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (LOCK) {
			if(!running) {
				running = true;
				logEvent("<49>");
				setUp();
			}
		}
	
		// A null intent means the system restarted the sticky service, and it takes the refresh
		// path like an alarm start.
		if (intent == null || intent.getBooleanExtra(IAP_EXTRA, false)) {
			if (screenOn)
				contextManager.refreshTrackedApps();
			AnalyticsDispatcher.dispatch(context);	
			//If null, then it is service restarted
			if (intent == null) {
				logEvent("<50>");
			} else if (intent.getBooleanExtra(IAP_EXTRA, false)) {
				logEvent("<51>");
			} else {
				logEvent("<52>");
			}
			// With nothing left to track, the service stops and asks not to be restarted.
			if (contextManager.hasNoApps()) {
		        stopSelf();
				return Service.START_NOT_STICKY;
			}
		} else {
			logEvent("<53>");
			contextManager.handleMessage(intent.getExtras());
		}
		return Service.START_STICKY;
	}

	private void setUp() {
		context = this.getApplicationContext();
		// Bound to the main looper, so refresh ticks run on the UI thread.
		if (handler == null)
			handler = new ContextHandler(Looper.getMainLooper());

		contextManager = new RunningAppsManager(context);
		
		//Register screen lock/unlock events
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenStateReceiver();
		// Registered on the application context, which is the same context tearDown unregisters
		// from.
		this.context.registerReceiver(screenReceiver, screenStateFilter);
		Logger.startForeground(this, NOTIFICATION_ID);

		//Setup alarm
		Intent refreshIntent = new Intent(this, ZentaniaContextService.class);
		refreshIntent.setPackage(context.getPackageName());
		refreshIntent.putExtra(IAP_EXTRA, true);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent, so each setAlarm replaces the pending alarm
		// instead of adding another.
		this.alarmIntent = PendingIntent.getService(context, 0, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Has to come after handler and alarmIntent are set, because postRefresh uses both.
		scheduleAlarm();

		serviceStopped = false;
	}
	
	/**
	 * Timers are cancelled before anything else is released, so no tick re-arms the alarm
	 * mid-shutdown, and running is cleared last so the next start repeats setUp.
	 */
	private void tearDown() {
		cancelAlarm();
		stopForeground(true);
		stopSelf();
		if (handler != null)
			handler.shutdown();
		handler = null;
		if (screenReceiver != null)
			context.unregisterReceiver(screenReceiver);
		screenReceiver = null;
		if(contextManager != null)
			contextManager.clearAll();
		running = false;
		serviceStopped = true;
	}

	@Override
	public void onDestroy() {
		logEvent("<54>");
		tearDown();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		logEvent("<55>");
		super.onCreate();
	}

	/**
	 * Cancels first so only one chain of handler ticks is ever pending.
	 */
	private void scheduleAlarm() {
		cancelAlarm();
		logEvent("<56>");
		postRefresh();
	}

	private void cancelAlarm() {
		logEvent("<57>");
		if (handler != null)
			handler.cancelAll(handlerToken);
		if (alarmManager != null && alarmIntent != null)
			alarmManager.cancel(alarmIntent);
	}

	/**
	 * Each tick pushes the alarm out again: at 0 s it is set for 10 s, at 4 s for 14 s, and so on.
	 * The alarm therefore fires only if the ticks stop for 10 seconds.
	 */
	private void postRefresh() {
		setAlarm();
		if (handler != null)
			handler.scheduleDelayed(new Runnable() {
				@Override
				public void run() {
					postRefresh();
				}
			}, 4000, handlerToken);
	}

	private void setAlarm() {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Next cycle.
		long triggerAtMillis = System.currentTimeMillis()
				+ 10000L;
		// An RTC alarm does not wake the device, so while the device sleeps it waits until the
		// device next wakes.
		manager.set(AlarmManager.RTC, triggerAtMillis, alarmIntent);
	}
	
	void logEvent(String code){
			Logger.log("<58>",code);
	}
	
	class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context stateContext, Intent intent) {
			// After tearDown nulls the receiver, late broadcasts are ignored.
			if(screenReceiver == null){
				logEvent("<59>");
				return;
			}
			String action = null;
			if(intent != null && intent.getAction() != null)
				action = intent.getAction();
        	if(action != null){
        		logEvent("<60>" + action);
        		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        			logEvent("<61>");
        			PowerManager powerManager = 
        	                (PowerManager) getSystemService(POWER_SERVICE);
        			// Checks the real screen state, so a stale SCREEN_OFF broadcast does not stop
        			// tracking.
        			if (!powerManager.isScreenOn()){
        				screenOn = false;
        				contextManager.stop();
        			}else
        				logEvent("<62>");
        		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
        			logEvent("<63>");
        			PowerManager powerManager = 
        	                (PowerManager) getSystemService(POWER_SERVICE);
        			// Tracking resumes only if the screen is actually on when the broadcast
        			// arrives.
        			if (powerManager.isScreenOn()){
        				screenOn = true;
        				contextManager.resume();
        			}else
        				logEvent("<64>");
        		}
        	}	
		}
	}
}
