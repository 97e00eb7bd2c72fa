package com.zentania.sdk;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

class MiniAppManager implements ZentaniaMainUI.HostCallback, ZentaniaMainUI.MenuController,
		ZentaniaMainUI.MiniAppActionListener, ZentaniaMainUI.AltMenuListener, SearchPanel.Listener {

	private static final Object LOCK = new Object();
	private static MiniAppManager instance = null;

	private final Context context;
	private final MiniAppDatabase database;
	private final LinkedHashMap<Long, MiniAppRecord> apps = new LinkedHashMap<Long, MiniAppRecord>();
	private final HashMap<Long, String> contextPackages = new HashMap<Long, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WindowManager windowManager;
	private ZentaniaMainUI mainUI;
	private long lastId = 0;
	private long currentAppId = -1;
	private long visibleAppId = -1;
	private boolean fullScreen = false;

	/**
	 * @param keepStored keep every stored mini-app (the service restarted in a new process) instead of only the
	 * persistent and home ones
	 * @param startService start ZentaniaAppService, which hands over the window manager
	 */
	static MiniAppManager getInstance(Context ctx, boolean keepStored, boolean startService) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new MiniAppManager(ctx.getApplicationContext(), keepStored, startService);
			}
			return instance;
		}
	}

	static MiniAppManager getInstance(Context ctx) {
		return getInstance(ctx, true, false);
	}

	private MiniAppManager(Context context, boolean keepStored, boolean startService) {
		this.context = context;
		this.database = new MiniAppDatabase(context);
		if (!keepStored) {
			database.deleteUnlistedMiniApps();
		}
		for (MiniAppRecord record : keepStored ? database.getAllMiniApps() : database.getPersistentAndHomeMiniApps()) {
			lastId = Math.max(lastId, record.appId);
			register(record);
		}
		if (startService) {
			context.startService(new Intent(context, ZentaniaAppService.class));
		}
	}

	synchronized long addMiniApp(ZentaniaMiniApp miniApp) {
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		miniApp.appId = lastId;
		MiniAppRecord record = new MiniAppRecord();
		record.miniApp = new ZentaniaMiniApp(miniApp);
		record.appId = lastId;
		record.dateAdded = new Date();
		record.dateLastNotified = record.dateAdded;
		database.save(record);
		register(record);
		return lastId;
	}

	// Filtered mini-apps wait for ZentaniaContextService to make them visible; the others go to the bubble
	private void register(MiniAppRecord record) {
		apps.put(record.appId, record);
		if (ContextUtils.hasFilter(record)) {
			sendToContextService(601, record);
		} else {
			showInUi(record, false);
		}
	}

	synchronized void removeMiniApp(long appId, boolean tellContextService, boolean byUser) {
		MiniAppRecord record = apps.remove(appId);
		if (record == null) {
			return;
		}
		database.deleteMiniApp(appId);
		contextPackages.remove(appId);
		hideInUi(record);
		if (tellContextService && ContextUtils.hasFilter(record)) {
			sendToContextService(602, record);
		}
		if (byUser) {
			Intent intent = new Intent(Zentania.Consts.USER_REMOVED_MINI_APP);
			intent.setPackage(context.getPackageName());
			intent.putExtra(Zentania.Consts.APP_ID, appId);
			context.sendBroadcast(intent);
		}
	}

	synchronized void removeAllMiniApps() {
		apps.clear();
		contextPackages.clear();
		database.deleteAll();
		destroyUi();
		sendToContextService(603, null);
	}

	synchronized void showMiniApp(long appId) {
		MiniAppRecord record = apps.get(appId);
		if (record == null) {
			return;
		}
		if (mainUI != null && record.inBubble) {
			currentAppId = appId;
			mainUI.setCurrentApp(record);
			if (!mainUI.isSidebarOpen()) {
				mainUI.openSidebar();
			}
		}
		Intent intent = new Intent(record.miniApp.contentIntent);
		if (record.miniApp.contentExtras != null) {
			intent.putExtras(record.miniApp.contentExtras);
		}
		intent.putExtra(Zentania.Consts.APP_ID, appId);
		intent.putExtra(Zentania.Consts.CONTEXT_PACKAGE, contextPackages.get(appId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	synchronized ArrayList<ZentaniaMiniApp> getAllMiniApps() {
		ArrayList<ZentaniaMiniApp> list = new ArrayList<ZentaniaMiniApp>();
		for (MiniAppRecord record : apps.values()) {
			list.add(new ZentaniaMiniApp(record.miniApp));
		}
		return list;
	}

	synchronized ZentaniaMiniApp getMiniApp(long appId) {
		MiniAppRecord record = apps.get(appId);
		return record != null ? new ZentaniaMiniApp(record.miniApp) : null;
	}

	synchronized int getBadgeNumber(long appId) {
		MiniAppRecord record = apps.get(appId);
		return record != null ? record.miniApp.notificationBadgeNumber : 0;
	}

	synchronized boolean updateMiniApp(long appId, ZentaniaMiniApp miniApp, boolean notify) {
		MiniAppRecord record = apps.get(appId);
		if (record == null) {
			return false;
		}
		record.miniApp = new ZentaniaMiniApp(miniApp);
		record.miniApp.appId = appId;
		if (notify) {
			record.dateLastNotified = new Date();
		}
		database.save(record);
		if (mainUI != null && record.inBubble) {
			mainUI.updateApp(record, true, true);
			if (notify) {
				showInUi(record, true);
			} else if (appId == currentAppId) {
				mainUI.updateHeader(record);
				mainUI.updateBubbleIcon(record);
				showBadge(record, false);
			}
		}
		return true;
	}

	long getVisibleAppId() {
		return visibleAppId;
	}

	synchronized void setVisibleAppId(long appId) {
		visibleAppId = appId;
		if (mainUI != null && appId == currentAppId && apps.containsKey(appId)) {
			mainUI.updateHeader(apps.get(appId));
			mainUI.hideLoading(false);
		}
	}

	synchronized void setContextVisible(long appId, boolean visible, String contextPackage) {
		MiniAppRecord record = apps.get(appId);
		if (record == null) {
			return;
		}
		contextPackages.put(appId, contextPackage);
		if (visible && !record.inBubble) {
			showInUi(record, false);
		} else if (!visible && record.inBubble) {
			hideInUi(record);
		}
	}

	synchronized void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
		for (MiniAppRecord record : apps.values()) {
			if (record.inBubble) {
				showInUi(record, false);
			}
		}
	}

	synchronized void onOrientationChanged() {
		// the menu window keeps the size of the old orientation
		if (mainUI != null) {
			mainUI.hideMenu(false);
		}
	}

	synchronized void onConfigurationChanged() {
		if (mainUI != null) {
			mainUI.checkThemeChange();
		}
	}

	synchronized void onLowMemory() {
		if (mainUI != null && !mainUI.isSidebarOpen()) {
			mainUI.hideSettings();
			mainUI.hideSearch();
		}
	}

	synchronized void hideSidebar() {
		if (mainUI != null && mainUI.isSidebarOpen()) {
			mainUI.hideMenu(false);
			mainUI.closeSidebar(true);
		}
	}

	private void showInUi(MiniAppRecord record, boolean notify) {
		record.inBubble = true;
		if (windowManager == null) {
			return;
		}
		if (mainUI == null) {
			mainUI = new ZentaniaMainUI(context, this);
			mainUI.setMiniAppActionListener(this);
			mainUI.setAltMenuListener(this);
			mainUI.setMenuController(this);
			mainUI.setSearchListener(this);
			onFullScreenChanged(false);
		}
		if (!mainUI.hasApp(record.appId)) {
			mainUI.addApp(record);
		}
		currentAppId = record.appId;
		mainUI.setCurrentApp(record);
		showBadge(record, notify);
		if (notify && record.miniApp.contentText != null && !SettingsPreferences.getInstance(context).getHideBalloon()) {
			mainUI.showTooltipAndFade(record.miniApp.contentText.toString());
		} else {
			mainUI.showBubbleMenu();
		}
	}

	private void showBadge(MiniAppRecord record, boolean animate) {
		if (record.miniApp.notificationBadgeNumber > 0) {
			mainUI.showBadge(record.miniApp.notificationBadgeNumber, animate);
		} else {
			mainUI.hideBadge();
		}
	}

	private void hideInUi(MiniAppRecord record) {
		record.inBubble = false;
		if (mainUI == null) {
			return;
		}
		mainUI.removeApp(record.appId, false);
		if (record.appId == currentAppId) {
			MiniAppRecord next = null;
			for (MiniAppRecord other : apps.values()) {
				if (other.inBubble) {
					next = other;
				}
			}
			if (next == null) {
				destroyUi();
			} else {
				currentAppId = next.appId;
				mainUI.setCurrentApp(next);
				showBadge(next, false);
			}
		}
	}

	private void destroyUi() {
		if (mainUI != null) {
			mainUI.destroy();
			mainUI = null;
		}
		currentAppId = -1;
	}

	private void sendToContextService(int message, MiniAppRecord record) {
		Intent intent = new Intent(context, ZentaniaContextService.class);
		intent.putExtra("com.zentania.sdk.p42", message);
		if (record != null) {
			intent.putExtra("com.zentania.sdk.p1", record.appId);
			intent.putExtra("com.zentania.sdk.p16", record.miniApp.applicationFilterList.listType);
			intent.putStringArrayListExtra("com.zentania.sdk.p17", record.miniApp.applicationFilterList.packageFilters);
		}
		context.startService(intent);
	}

	// HostCallback
	@Override
	public void onSidebarHidden() {
		ActivityDelegate.moveStackToBack(visibleAppId);
	}

	@Override
	public void onFullScreenChanged(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (mainUI != null) {
			mainUI.setFullScreen(!fullScreen || SettingsPreferences.getInstance(context).isFullScreenEnabled());
		}
	}

	// the settings panel's full-screen toggle takes effect at once
	void onFullScreenSettingChanged() {
		onFullScreenChanged(fullScreen);
	}

	@Override
	public void onSidebarShown(boolean fullScreen) {
	}

	@Override
	public synchronized boolean isDropHandled() {
		final MiniAppRecord record = apps.get(currentAppId);
		if (record == null || !record.miniApp.dismissible) {
			return false;
		}
		// the bubble is still finishing its touch: remove it afterwards
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				removeMiniApp(record.appId, true, true);
			}
		});
		return true;
	}

	@Override
	public void onFooterModeChanged(boolean footerMode) {
	}

	// MenuController
	@Override
	public void requestOpen() {
		showMiniApp(currentAppId);
	}

	@Override
	public void requestClose(ZentaniaMainUI.ClickSource source) {
		hideSidebar();
	}

	@Override
	public void navigateBack() {
		if (!ActivityDelegate.navigateBack(currentAppId)) {
			hideSidebar();
		}
	}

	@Override
	public synchronized void openMenu() {
		if (mainUI != null) {
			mainUI.showMenu();
		}
	}

	@Override
	public synchronized void closeMenu() {
		if (mainUI != null) {
			mainUI.hideMenu(true);
		}
	}

	// MiniAppActionListener
	@Override
	public void openApp(long appId) {
		showMiniApp(appId);
	}

	@Override
	public void closeApp(long appId) {
		removeMiniApp(appId, true, true);
	}

	// AltMenuListener: the settings button of the alt menu
	@Override
	public synchronized void onItemSelected(long appId) {
		if (appId == -1001L && mainUI != null) {
			mainUI.hideMenu(true);
			if (mainUI.isSettingsShown()) {
				mainUI.hideSettings();
			} else {
				mainUI.showSettings();
			}
		}
	}

	// SearchPanel.Listener: a URL opens in the browser, other text goes to the web search
	@Override
	public void onSearch(String query) {
		Intent intent;
		if (Patterns.WEB_URL.matcher(query).matches()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(query.contains("://") ? query : "http://" + query));
		} else {
			intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		requestClose(ZentaniaMainUI.ClickSource.CLICK_SEARCH_URL_NAVIGATION);
		context.startActivity(intent);
	}
}
