package com.zentania.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * This is the main class of the Zentania SDK.
 * You must have a single object of this class, that must be used to interact with the SDK.
 *
 */
public final class Zentania
{
	private static final Object INSTANCE_LOCK = new Object();

	private static Zentania instance = null;
	private Context context;
	
	private CrashRecorder tracker;
	private MiniAppValidator validator;
	private MiniAppManager miniAppManager;
	
	// General SDK constants
	public static class Consts
	{
		/**
		 * Name of the package of the contextual application. This is supplied if the user 
		 * started the application by navigating from other application.
		 */
		public static final String CONTEXT_PACKAGE = "com.zentania.sdk.contextPackage";
		
		/**
		 * When the user removes mini-application from the screen, broadcast with this intent action is sent. The broadcast
		 * has an extra containing the mini-application ID that was removed. 
		 */
		public static final String USER_REMOVED_MINI_APP = "com.zentania.sdk.USER_REMOVED_MINI_APP";
		
		/**
		 * Key of the mini-application ID passed with the intent.
		 */
		public static final String APP_ID = "com.zentania.sdk.APP_ID";
	}
	
	private Zentania(Context context)
	{
		super();
		this.context = context.getApplicationContext();
		CrashHandlerInstaller.install(this.context, true);
		tracker = CrashRecorder.getInstance(this.context);
		
		this.validator = new MiniAppValidator(this.context);
		this.validator.checkEnvironment();
		showApiKeyNotification();
		this.miniAppManager = MiniAppManager.getInstance(this.context, false, true);
	}
	
	private void showApiKeyNotification() {
		if(ApiKeyChecker.isKeyValid(context))		return;
		
		// show an ongoing notification after a short delay when the api key is missing or invalid
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Notification n = null;
				String tickerText = null;
				String title = null;
				
				if(ApiKeyChecker.isKeyInvalid(context)) {
					// invalid api key
					tickerText = "Running zentania with an invalid api key. Contact support@sdk-vendor.example to get a valid key";
					title = "Invalid Zentania API key";				
				} else {
					// no api key
					tickerText = "Running zentania without a api key. Contact support@sdk-vendor.example to get a valid key";
					title = "Missing Zentania API key";
				}
				
				String message = null;
				try {
					int appNameId = context.getApplicationInfo().labelRes;
					message = context.getString(appNameId); 
				} catch (Exception e) {
					// no prob
					message = null;
				}
				if(TextUtils.isEmpty(message)) message = context.getPackageName();
				
				message += " - Contact support@sdk-vendor.example to get a valid api key";
				
				// open the api key page in browser						
				Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sdk-vendor.example/api-key"));
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
				
				
				if (Build.VERSION.SDK_INT < 11) {
					n = new Notification(android.R.drawable.ic_dialog_alert, tickerText, System.currentTimeMillis());
					n.setLatestEventInfo(context, title, message, contentIntent);
				} else if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16) {
					// Notification.Builder works only from 3.0
					final Notification.Builder builder = new Notification.Builder(context);
					builder.setContentTitle(title)
							.setContentText(message)
							.setTicker(tickerText)
							.setContentIntent(contentIntent)
							.setSmallIcon(android.R.drawable.ic_dialog_alert);
					n = builder.getNotification();
				} else if(Build.VERSION.SDK_INT >= 16) {
					// build big text
					n = new Notification.BigTextStyle(
						new Notification.Builder(context)
							.setContentTitle(title)
							.setContentText(message)
							.setTicker(tickerText)
							.setContentIntent(contentIntent)
							.setSmallIcon(android.R.drawable.ic_dialog_alert)).bigText(message).build();
				}
				
				if (n != null) {
					// ongoing, cannot be cleared by the user
					n.flags = Notification.FLAG_ONGOING_EVENT;
				
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(34050, n);
				}
			}
		}, 500);
	}

	/**
	 * Returns the single Zentania instance, creating it on first use.
	 * @param context The application context 
	 * @return The initialized Zentania instance
	 */
	public static Zentania getInstance(Context context)
	{
		synchronized (INSTANCE_LOCK)
		{
			if (instance == null)
			{
				instance = new Zentania(context);
			}
		}
		return instance;
	}

	/**
	 * Add a mini-application to the view. The method adds a single mini-app to the view.
	 * Each mini-app describes how it should be viewed and what code should activate the
	 * user when tapping the mini-app. 
	 *
	 * @param miniApp The mini-application to add
	 * @return The application ID, which can later be used in order to modify and remove
	 * the mini-application ({@link #updateMiniApp(long, ZentaniaMiniApp)}, {@link #removeMiniApp(long)}).
	 */
	public long addMiniApp(ZentaniaMiniApp miniApp)
	{                
		validator.validateNew(miniApp);
		validator.validate(miniApp);
		
		tracker.trackEvent("Developer", "Add MiniApp", String.valueOf(miniApp.miniAppType), true);
		return miniAppManager.addMiniApp(miniApp);
	}
	
	/**
	 * Remove mini-application.
	 * @param miniAppId The ID of the mini-application you'd like to remove.
	 */
	public void removeMiniApp(long miniAppId)
	{
		miniAppManager.removeMiniApp(miniAppId, true, false);
	}
	
	/**
	 * Remove all mini-applications from the screen.
	 */
	public void removeAllMiniApps()
	{    
		miniAppManager.removeAllMiniApps();
	}
	
	/**
	 * Show a mini-application.
	 */
	public void showMiniApp(long miniAppId)
	{	
		miniAppManager.showMiniApp(miniAppId);
	}
	
	/**
	 * Get a collection of mini-apps currently shown on the screen.
	 * @return A collection of ZentaniaMiniApp objects
	 */
	public ArrayList<ZentaniaMiniApp> getAllMiniApps()
	{
		return miniAppManager.getAllMiniApps();
	}
	
	/**
	 * 
	 * @param miniAppId - Mini app ID 
	 * @return The number of notifications shown in the bubble
	 */
	public int getMiniAppNotificationBadge(long miniAppId)
	{
		return miniAppManager.getBadgeNumber(miniAppId);
	}
	
	/**
	 * Retrieve the mini-application data.
	 * @param miniAppId the ID of the mini application, returned when it was added
	 * to the view.
	 * @return The mini-application object
	 */
	public ZentaniaMiniApp getMiniApp(long miniAppId)
	{
		return miniAppManager.getMiniApp(miniAppId);
	}
	
	/**
	 * Update a mini-application.
	 * @param miniAppId The ID of the mini-application to be updated
	 * @param miniApp The mini-application object describing how the mini-application should look like from this point on
	 * @return true if updated
	 */
	public boolean updateMiniApp(long miniAppId, ZentaniaMiniApp miniApp)
	{
		validator.validate(miniApp);
		return miniAppManager.updateMiniApp(miniAppId, new ZentaniaMiniApp(miniApp), false);
	}
	
	/**
	 * Update a mini-application and update its notification.
	 * @param miniAppId The ID of the mini-application to be updated
	 * @param miniApp The mini-application object describing how the mini-application should look like from this point on
	 * @return true if updated
	 */
	public boolean updateMiniAppAndNotify(long miniAppId, ZentaniaMiniApp miniApp)
	{
		validator.validate(miniApp);
		return miniAppManager.updateMiniApp(miniAppId, new ZentaniaMiniApp(miniApp), true);
	}
	
	/**
	 * Used to build a mini app notification, using a helper class <b>{@link ZentaniaNotificationHelper}</b>. The actual mini app will change 
	 * only after  {@link ZentaniaNotificationHelper#buildAndNotify()} is called. 
	 * 
	 * @param miniAppId - Mini app ID
	 * @return <b>{@link ZentaniaNotificationHelper}</b> object, or null if there is no such mini app
	 */
	public ZentaniaNotificationHelper buildNotification(long miniAppId)
	{
		ZentaniaMiniApp tApp = miniAppManager.getMiniApp(miniAppId);
		if(tApp != null)
			return new ZentaniaNotificationHelper(tApp, context);
		else
			return null;
	}
	
	/**
	 * Get the current visible background's mini application ID.
	 * @return The mini-application ID
	 */
	public long getVisibleAppId()
	{
		return miniAppManager.getVisibleAppId();
	}	
}
