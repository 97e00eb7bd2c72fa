package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A mini-application shown on the home screen.
 * <br/><br>
 * A white-list filter is used with {@link ZentaniaApplicationFilterList#CONTEXTUAL_HOME_SCREEN} as the element in it. These filters only show the mini-application when the current application is on the white-list.
 * If a match is found between the current application and an item on the white list, the mini-application is shown.
 * 
 * @see ZentaniaMiniApp
 * @see ZentaniaNotificationMiniApp
 */
public class ZentaniaHomeMiniApp extends ZentaniaMiniApp{

	/**
	 * Constructs new Home mini-application object.
	 * @param appContext The context of the application
	 * @param contentIntent The target content activity for the mini-application
	 */
	public ZentaniaHomeMiniApp(Context appContext, Intent contentIntent) {
		super(appContext, contentIntent,6);
		initHomeFilter();
	}

	/**
	 * Constructs new ZentaniaHomeMiniApp object.
	 * @param appContext The context of the application
	 * @param zentaniaActivityClass The class name which extends from any of the {@link ZentaniaActivities} for this mini-application to be shown.
	 */
	public ZentaniaHomeMiniApp(Context appContext, String zentaniaActivityClass){
		super(appContext, zentaniaActivityClass,6);
		initHomeFilter();
	}

	/**
	 * Constructs new ZentaniaHomeMiniApp object.
	 * @param appContext The context of the application
	 * @param zentaniaActivityClass The activity class reference which extends from any of the {@link ZentaniaActivities} for this mini-application to be shown.
	 */
	public ZentaniaHomeMiniApp(Context appContext, Class<?> zentaniaActivityClass){
		super(appContext, zentaniaActivityClass,6);
		initHomeFilter();
	}
	
	ZentaniaHomeMiniApp() {}
	
	ZentaniaHomeMiniApp(ZentaniaMiniApp source) {
		super(source);
	}
		
	private void initHomeFilter() {
		  ZentaniaApplicationFilterList.WhiteList whiteList = new ZentaniaApplicationFilterList.WhiteList();
		  whiteList.addFilter(ZentaniaApplicationFilterList.CONTEXTUAL_HOME_SCREEN);
		  this.applicationFilterList = whiteList;
	}

	/**
	 * Allow or Disallow user to dismiss the Mini-app. Default property is dismissable. 
	 * @param dismissible {@link Boolean} Determines whether the the Mini-app can be dismissed
	 */
	public void allowUserToDismiss(boolean dismissible) {
		this.dismissible = dismissible;
	}
}
