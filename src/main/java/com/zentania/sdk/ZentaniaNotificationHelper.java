package com.zentania.sdk;

import android.content.Context;

import java.util.Date;

/**
 * Convenience class to build a {@link ZentaniaMiniApp} notification
 * 
 *
 */
public class ZentaniaNotificationHelper {
	
	private ZentaniaMiniApp miniApp;
	private Context context;
	
	ZentaniaNotificationHelper(ZentaniaMiniApp app, Context context) {
		this.miniApp = app;
		this.context = context;
	}
	
	/**
	 * Adds one to the current notification count showing in the miniapp
	 * @return {@link ZentaniaNotificationHelper}
	 */
	public ZentaniaNotificationHelper incrementBadge() {
		miniApp.notificationBadgeNumber++;
		return this;
	}
	
	/**
	 * The summary text to show within the bubble.
	 * 
	 * @param aContentText The summary text
	 */	
	public ZentaniaNotificationHelper setContentText(CharSequence aContentText) {
		this.miniApp.contentText = aContentText.toString();
		return this;
	}
	
	/**
	 * The text to show in the toolbar when the mini-application is tapped and the
     * panel is shown.
     *
     * @param aText The toolbar  text
     */
	public ZentaniaNotificationHelper setNotificationText(CharSequence aText) {
		this.miniApp.notificationText = aText.toString();
		return this;
	}
	
	/**
     * The time that should be shown for the notification.
     */
	public ZentaniaNotificationHelper setWhen(final Date date)
	{
		this.miniApp.when = new Date(date.getTime());
		return this;
	}
	
	/**
	 * Builds the notification being constructed and notifies it
	 * @return <code>true</code> - if the notification was notified.
	 */
	public boolean buildAndNotify() {
		MiniAppManager manager = MiniAppManager.getInstance(context);
		return manager.updateMiniApp(miniApp.appId, miniApp, true);
	}
}
