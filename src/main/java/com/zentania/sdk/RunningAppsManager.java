package com.zentania.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Browser;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RunningAppsManager {

	private final static int POLL_INTERVAL_MS = 500;
	private final Object lock = new Object();
	private final Hashtable<Long, MiniAppRecord> trackedApps = new Hashtable<Long, MiniAppRecord>();
	private int activeCount = 0;

	private final ArrayList<String> hostActivityNames = new ArrayList<String>();
	private String lastPackageName = null;
	private Runnable pollRunnable;
	private boolean polling = false;
	private boolean started = false;

	private BrowserBookmarksObserver browserBookmarksObserver = null;
	private ProviderObserver providerObserver = null;
	private Context context;
	private Intent serviceIntent;
	ContextHandler handler;

	String lastUserValue = null;
	private BroadcastReceiver packageReceiver;

	RunningAppsManager(Context ctx) {
		this.context = ctx;
        this.handler = new ContextHandler(Looper.getMainLooper());
		this.serviceIntent = new Intent(this.context, ZentaniaContextService.class);
		this.createCallbacks();
	}

	@Override
	protected void finalize() throws Throwable {
		this.logMessage("<38>");

		// Stop package observer
		this.unregisterPackageReceiver();

		// Stop handler thread
		if (this.handler != null) {
			this.handler.shutdown();
			this.handler = null;
		}

		super.finalize();
	}

	boolean hasNoApps() {
		return trackedApps.isEmpty();
	}

	void addApp(final MiniAppRecord app) {
		this.logMessage("<39>");

		if (ContextUtils.hasFilter(app)) {
			ContextUtils.resolvePackages(this.context, app);
			this.updateTracked(app);
			if (!this.trackedApps.isEmpty()) {
				this.started = true;
				this.startPolling();
			}

			if (ZentaniaAppFilter.class.isAssignableFrom(app.miniApp.applicationFilterList.getClass())) {
				this.activeCount++;

				if (this.activeCount == 1) {
					// Register content observers
					this.context.getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, true, this.browserBookmarksObserver);
					this.context.getContentResolver().registerContentObserver(ZentaniaProviderContract.CONTENT_URI, true, this.providerObserver);
					this.logMessage("<40>");
					this.lastUserValue = Logger.queryUserValue(this.context);
				}
			}
		}

	}

	void removeApp(long appId) {
		this.logMessage("<41>");

		if (trackedApps.containsKey(appId) && ContextUtils.hasFilter(trackedApps.get(appId))) {
			if (ZentaniaAppFilter.class.isAssignableFrom(this.trackedApps.get(appId).miniApp.applicationFilterList.getClass())) {
				this.activeCount--;

				if (this.activeCount == 0) {
					// Unregister content observers
					this.context.getContentResolver().unregisterContentObserver(browserBookmarksObserver);
					this.context.getContentResolver().unregisterContentObserver(providerObserver);
					this.logMessage("<42>");
				}
			}

			synchronized (trackedApps) {
				trackedApps.remove(appId);
			}
		}

		if (trackedApps.isEmpty()) {
			this.started = false;
			this.stopPolling();
			this.context.stopService(serviceIntent);
		}
	}

	void refreshTrackedApps() {
		MiniAppRecord app;
		Enumeration<Long> e = trackedApps.keys();
		while (e.hasMoreElements()) {
			final long id = e.nextElement().longValue();
			app = trackedApps.get(id);
			ContextUtils.resolvePackages(this.context, app);
			this.updateTracked(app);
		}
		if (!this.trackedApps.isEmpty()) {
			this.startPolling();
		}
	}

	private void updateTracked(MiniAppRecord app) {
		synchronized (this.trackedApps) {
			if (app.trackedPackages != null && app.trackedPackages.size() > 0) {
				trackedApps.put(app.miniApp.appId, app);
			} else {
				trackedApps.remove(app.miniApp.appId);
			}
		}
	}

	private void createCallbacks() {
		this.pollRunnable = new Runnable() {
        		public void run() {
        			try {
        				ComponentName topActivity = Logger.getTopActivity(RunningAppsManager.this.context);
        				if (topActivity != null) {
        					final String packageName = topActivity.getPackageName(), topClass = topActivity.getClassName();
        					if(!TextUtils.equals(packageName, RunningAppsManager.this.lastPackageName)
        							&& !RunningAppsManager.this.isHostActivity(topClass)) {
        						// Ready to be processed
        						RunningAppsManager.this.lastPackageName = packageName;
        						notifyPackageChanged(packageName);
        					}
                    	}

                    	// Refresh package within fixed delay
        			    if(RunningAppsManager.this.started && RunningAppsManager.this.polling) {
        				    RunningAppsManager.this.handler.scheduleDelayed(RunningAppsManager.this.pollRunnable, POLL_INTERVAL_MS, RunningAppsManager.this.lock);
        			    }
        			} catch (Exception e) {
        				ErrorLogger.report(RunningAppsManager.this.context, e);
        				e.printStackTrace();
        			}
        		}
        	};

        // Create two observers for application filter
        this.browserBookmarksObserver = new BrowserBookmarksObserver();
        this.providerObserver = new ProviderObserver();
	}

	// Check List Filters for Mini App Package Name
	private void onUserValueChanged() {
		ComponentName topActivity = Logger.getTopActivity(this.context);
		if (topActivity != null) {
			this.notifyPackageChanged(topActivity.getPackageName());
		}
	}

	private void notifyPackageChanged(String foregroundPackage) {
		Enumeration<Long> e = this.trackedApps.keys();
		while (e.hasMoreElements()) {
			final long id = e.nextElement().longValue();
			if(ContextUtils.isAllowed(this.context, this.trackedApps.get(id), foregroundPackage, this.lastUserValue)) {
				this.notifyApp(id, foregroundPackage);
			} else {
				this.dropApp(id);
			}
		}
	}

	private boolean isHostActivity(String className) {
		synchronized (this.hostActivityNames) {
        	for (String name : hostActivityNames) {
        		if (name.equals(className)) {
        			return true;
        		}
        	}
        	return false;
		}
	}

	private void startPolling() {
		if (!this.polling) {
			this.logMessage("<43>");
			this.reloadHostActivityNames();
			registerPackageReceiver();
			this.polling = true;
			this.handler.schedule(this.pollRunnable, this.lock); // register handler
		}
	}

	private void stopPolling() {
		if (this.polling) {
			this.logMessage("<44>");
			this.polling = false;
			this.handler.cancelAll(this.lock); // remove handler
			this.unregisterPackageReceiver();
		}
	}

	private void registerPackageReceiver() {
		this.packageReceiver = new BroadcastReceiver() {
    
    		public void onReceive(Context context, Intent intent) {
        		RunningAppsManager.this.reloadHostActivityNames();
        		RunningAppsManager.this.refreshTrackedApps();
    		}
    
    	};
    
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        this.context.registerReceiver(this.packageReceiver, filter);
	}
	
	void unregisterPackageReceiver() {
        // Release package observer
        try {
            if (this.packageReceiver != null) {
                this.context.unregisterReceiver(this.packageReceiver);
                this.packageReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // Already unregistered
        }
	}

	private void reloadHostActivityNames() {
		synchronized (this.hostActivityNames) {
			this.hostActivityNames.clear();
        	this.hostActivityNames.addAll(Logger.loadHostActivityNames(context));
		}
	}

	// Clear out all mini-apps and their notifiers
	void removeAllApps(){
		this.logMessage("<45>");
		ArrayList<Long> appsToRemove = new ArrayList<Long>();
		synchronized (this.trackedApps) {
			for (Long appId : this.trackedApps.keySet()) {
				appsToRemove.add(appId);
			}
			for (Long appId : appsToRemove) {
				this.removeApp(appId);
			}
		}
	}

	void resume() {
		if (this.started) {
			this.startPolling();
		}
	}

	void stop() {
		this.stopPolling();
	}

	void clearAll() {
		ContextUtils.clearAll(this.context);
	}

	void notifyApp(long appId, String foregroundPackage) {
		ContextUtils.notifyApp(this.context, appId, foregroundPackage, this.lastUserValue);
	}

	void dropApp(long appId) {
		ContextUtils.dropApp(this.context, appId);
	}

	void handleMessage(android.os.Bundle data){
		// Only accept messages in right format
		if (data != null) {
			switch (data.getInt("com.zentania.sdk.p42", 0)) {
				case 601:
					this.addApp(this.parseAppInfo(data));
					break;
				case 602:
					this.removeApp(data.getLong("com.zentania.sdk.p1"));
					break;
				case 603:
					this.removeAllApps();
					break;
				default:
					this.logMessage("<46>");
					break;
			}

		} else {
			this.logMessage("<47>");
		}
	}

	private MiniAppRecord parseAppInfo(Bundle data) {
		MiniAppRecord app = new MiniAppRecord();
		app.miniApp.appId = data.getLong("com.zentania.sdk.p1");
		app.taskId = data.getLong("com.zentania.sdk.p1");
		int type = data.getInt("com.zentania.sdk.p16", 0);

		// Specify the list type object and its package array
		switch (type) {
			case ApplicationFilterList.FilterListType.TYPE_WHITE_LIST:
				app.miniApp.applicationFilterList = new ZentaniaApplicationFilterList.WhiteList();
				break;
			case ApplicationFilterList.FilterListType.TYPE_BLACK_LIST:
				app.miniApp.applicationFilterList = new ZentaniaApplicationFilterList.BlackList();
				break;
			case ApplicationFilterList.FilterListType.TYPE_CUSTOM:
				app.miniApp.applicationFilterList = new AllowAllFilterList();
				break;
			case ApplicationFilterList.FilterListType.TYPE_DEFAULT:
				app.miniApp.applicationFilterList = new DenyAllFilterList();
				break;
			default:
				app.miniApp.applicationFilterList = new ApplicationFilterList();
				break;
		}
		app.miniApp.applicationFilterList.listType = type;
		app.miniApp.applicationFilterList.packageFilters
				= data.getStringArrayList("com.zentania.sdk.p17");
		return app;
	}

	void logMessage(String m) {
		Logger.debug("<48>", m);
	}

	/**
	 * Receives change notifications from the browser bookmarks provider.
	 */
	class BrowserBookmarksObserver extends ContentObserver {

		public BrowserBookmarksObserver() {
			super(RunningAppsManager.this.handler.getHandler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			RunningAppsManager.this.lastUserValue = Logger.queryBookmarksValue(RunningAppsManager.this.context);
			RunningAppsManager.this.onUserValueChanged();
		}
	}

	/**
	 * Receives change notifications from the Zentania content provider.
	 */
	class ProviderObserver extends ContentObserver {

		public ProviderObserver() {
			super(RunningAppsManager.this.handler.getHandler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			RunningAppsManager.this.lastUserValue = Logger.queryProviderValue(RunningAppsManager.this.context);
			RunningAppsManager.this.onUserValueChanged();
		}
	}

}
