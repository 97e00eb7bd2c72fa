package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A notification style mini-application type. Use this class to
 * create a mini-application that behaves like a notification. 
 *
 */
public final class ZentaniaNotificationMiniApp extends ZentaniaMiniApp
{
	/**
	 * Constructs new notification mini-app object.
	 * @param appContext The context of the application
	 * @param contentIntent The target content activity for the mini-application
	 */
	public ZentaniaNotificationMiniApp(Context appContext, Intent contentIntent) {
		super(appContext, contentIntent,2);
		this.notificationBadgeNumber = 1; // by default starts with 1.
	}
	
	/**
	 * Constructs new notification mini-app object.
	 * @param appContext The context of the application
	 * @param intentClazz The content intent class name.
	 */
	public ZentaniaNotificationMiniApp(Context appContext, String intentClazz) {
		super(appContext, intentClazz,2);
		this.notificationBadgeNumber = 1; // by default starts with 1.
	}
	
	public ZentaniaNotificationMiniApp(Context appContext, Class<?> intentClazz) {
		super(appContext, intentClazz,2);
		this.notificationBadgeNumber = 1; // by default starts with 1.
	}

	ZentaniaNotificationMiniApp() {}
	
	ZentaniaNotificationMiniApp(ZentaniaMiniApp miniApp) {
		super(miniApp);
	}
	
}
