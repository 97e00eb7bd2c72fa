package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * This class is used to hold information for a single mini-application.
 * Objects of this class can be filled with information, and passed to
 * the Zentania instance in order to add mini-applications
 *
 * You may use two different classes instead of using this class directly
 *
 * <ol>
 * <li>{@link ZentaniaNotificationMiniApp} - To create a notification style mini-app</li>
 * <li>{@link ZentaniaHomeMiniApp} - To create a home screen mini-app</li>
 * </ol>
 *
 * @see ZentaniaNotificationMiniApp
 * @see ZentaniaHomeMiniApp
 *
 */
public class ZentaniaMiniApp
{
	/**
	 * Default {@link ZentaniaMiniApp} constructor.
	 */
	ZentaniaMiniApp() {

	}

	/**
	 * Initializes a {@link ZentaniaMiniApp} object. Generally the object belongs to one of its subclasses {@link ZentaniaHomeMiniApp} and {@link ZentaniaNotificationMiniApp}.
	 * @param context The context in which the mini-application's activated activity is taking place
	 * @param contentIntent The target content activity for the mini-application
	 * @param type Type of mini-application.
	 */
	ZentaniaMiniApp(Context context, Intent contentIntent, int type) {
		initialize(context, contentIntent, type);
	}

	/**
	 * Initializes a ZentaniaMiniApp object. Generally the object belongs to one of its subclasses {@link ZentaniaHomeMiniApp} and {@link ZentaniaNotificationMiniApp}.
	 * @see #ZentaniaMiniApp(Context, Intent, int)
	 */
	ZentaniaMiniApp(Context context, Class<?> intentClass, int type) {
		initialize(context, new Intent(context, intentClass), type);
	}

	ZentaniaMiniApp(Context context, String intentClass, int type) {
		Class<?> activityClass = null;
		try {
			activityClass = Class.forName(intentClass);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		initialize(context, new Intent(context, activityClass), type);
	}

	/**
	 * Constructs a copy of the given original mini-app.
	 */
	ZentaniaMiniApp(ZentaniaMiniApp original) {
		appId = original.appId;
		activityClassName = original.activityClassName;
		if (original.contentIntent != null) {
			contentIntent = new Intent(original.contentIntent);
		}
		if (original.icon != null) {
			icon = original.icon.clone();
		}
		bubbleBackgroundColor = original.bubbleBackgroundColor;
		if (original.contentExtras != null) {
			contentExtras = new Bundle(original.contentExtras);
		}
		packageName = original.packageName;
		miniAppType = original.miniAppType;

		// Notification data
		notificationBadgeNumber = original.notificationBadgeNumber;
		contentTitle = original.contentTitle;
		contentText = original.contentText;
		notificationText = original.notificationText;
		if (original.when != null) {
			when = new Date(original.when.getTime());
		}
		notificationPriority = original.notificationPriority;
		notificationDefaults = original.notificationDefaults;
		notificationFlags = original.notificationFlags;
		if (original.sound != null) {
			sound = original.sound.buildUpon().build();
		}
		if (original.vibratePattern != null) {
			vibratePattern = original.vibratePattern.clone();
		}
		ledColor = original.ledColor;
		persistent = original.persistent;
		dismissible = original.dismissible;
		if (original.applicationFilterList != null) {
			try {
				applicationFilterList = original.applicationFilterList
						.getClass().newInstance();
				applicationFilterList.listType = original.applicationFilterList.listType;

				for (String filter : original.applicationFilterList.packageFilters) {
					applicationFilterList.packageFilters.add(filter);
				}
			} catch (IllegalAccessException e) {

			} catch (InstantiationException e) {

			}

		}
		filterType = original.filterType;
	}

	void initialize(Context context, Intent intent, int type) {
		packageName = context.getPackageName();
		activityClassName = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		miniAppType = type;
		try {
			this.contentTitle = context.getString(context.getApplicationInfo().labelRes);
		} catch (Exception e) {
			this.contentTitle = "";
		}
		this.contentIntent = new Intent(intent);
		this.contentIntent.setPackage(packageName);
	}

	/**
	 * An image that is shown in the bottom of the mini-application.
	 * @param iconData PNG format image data in byte array.
	 * @return ZentaniaMiniApp object
	 */
	public ZentaniaMiniApp setIcon(byte[] iconData) {
		icon = iconData;
		return this;
	}
	
	/**
	 * An image that is shown in the bottom of the mini-application.
	 * @param iconBitmap The icon image
	 * @return ZentaniaMiniApp object
	 */
	public ZentaniaMiniApp setIcon(Bitmap iconBitmap) {
		return setIcon(Logger.toPng(iconBitmap));
	}
	
	/**
	 * An image that is shown in the bottom of the mini-application.
	 * @param resourceID The resource id of the icon image to use
	 * @param context The context in which you are supplying the bitmap
	 * @return ZentaniaMiniApp object
	 */
	@SuppressWarnings("deprecation")
	public ZentaniaMiniApp setIcon(Context context, int resourceID) {
		try
		{
			Bitmap bitmap = ((BitmapDrawable)context.getResources().getDrawable(resourceID)).getBitmap();																		
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,stream);
			icon = stream.toByteArray();
			return this;
		}
		catch (Resources.NotFoundException ex)
		{
			throw new ZentaniaException(
					"Mini app icon not found - Does your application has an icon?");
		}
	}
	
	/**
	 * Activity intent that should be activated when the mini-application is tapped.
	 * 
	 * @param contentIntent Activity intent to be launched when the mini-application is tapped
	 * @return ZentaniaMiniApp object
	 */
	public ZentaniaMiniApp setContentIntent(Intent contentIntent) {
		this.contentIntent = new Intent(contentIntent);
		this.activityClassName = contentIntent.getComponent() == null ? null : contentIntent.getComponent().getClassName();
		this.contentIntent.setPackage(packageName);
		return this;
	}
	
	/**
	 * Always return a clone of the 'contentIntent'.
	 * 
	 * @return A clone of the 'contentIntent'.
	 */
	public Intent getContentIntent() {
		return new Intent(this.contentIntent);
	}

	/**
	 * Get the resulted application ID of this mini-application.
	 * @return The application ID of this mini-application
	 */
	public long getAppId() {
		return appId;
	}

	void logEvent(String code) {
		Logger.log("<341>", code);
	}

	/*
	 * ***************** FIELDS
	 * **********************************************************************
	 */

	/**
	 * Color to be used in the bubble background, painted behind the mini-app icon.
	 */
	public int bubbleBackgroundColor = 0; 
	
	
	/**
	 * An image that is shown in the bottom of the mini-application.
	 * @see #setIcon(byte[])
	 * @see #setIcon(Bitmap)
	 * @see #setIcon(Context, int)
	 */
	public byte[] icon = null;

	/**
	 * The mini-application is not removable, it will be forced to return to the screen if the user tries to remove the mini-application.
	 */
	boolean persistent = false;
	
	/**
	 * <b>true</b> if the mini-application is dismissible by the user.
	 */
	boolean dismissible = true;
	
	/**
	 * Extra data that can be supplied with the content intent.
	 */
	@Deprecated
	Bundle contentExtras;
	
	/**
	 * Mini-application Application ID.
	 */
	long appId;
	
	/**
	 * Name of the application package of the mini-application.
	 */
	String packageName;
	
	/**
	 * Content Intent's activity class name as specified by {@link #setContentIntent(Intent)}.
	 * This field is initialized along with the content intent setting.
	 */
	String  activityClassName;
	
	/**
	 * Activity intent that should be activated when the mini-application is tapped.
	 * <p><b>Do not set this field explicitly, but use {@link #setContentIntent(Intent)} or leave it
	 * as is.</b>
	 * @see #setContentIntent(Intent)
	 * @see #getContentIntent()
	 */
	Intent contentIntent;
	
	/**
	 * The application filter list for the mini-application.<br/><br/>
	 * The list can be either {@link ZentaniaApplicationFilterList.BlackList} or {@link ZentaniaApplicationFilterList.WhiteList}.
	 */
	ApplicationFilterList applicationFilterList;
	
	/**
	 * Type of the mini-application.
	 */
	int miniAppType;
	
	/**
	 * Filter type of this mini-app.
	 */
	int filterType;
	
	/*
	 *  **************************** NOTIFICATION FIELDS
	 * ******************************************
	 */
	
	/**
	 * Summary text of mini-app shown within bubble. 
	 * <br/> 
	 */
	public CharSequence contentText;
	
	/**
	 * The title to show within the bubble and expanded panel.
	 * <br/>
	 * the default value is application's name.<br/>
	 * <br/>		
	 */
	public CharSequence contentTitle;
	
	/**
	 * The text to show in the tool-bar when the mini-application is tapped and the
     * panel is shown.<br/><br/>
     * <br/>
     */
	public CharSequence notificationText;
	
	/**
	 * The number of notifications shown in the bubble.
	 * <br/>
     */
	public int notificationBadgeNumber;
	
	/**
	 * The time of the notification.
	 * <br/>
     */
	public Date when;
	
	int notificationPriority;
	
	int notificationDefaults;
	
	int notificationFlags; 
	Uri sound;
	
	/**
	 * A long that goes through the sequence: [sleep time, buzz time, sleep time, buzz time] &hellip;
     */
	long[] vibratePattern;
	
	/**
	 * Color in which led are to be blinking.
	 * <br/>
	 */
	int ledColor;
		
	private static final boolean DEBUG = false;
	
}
