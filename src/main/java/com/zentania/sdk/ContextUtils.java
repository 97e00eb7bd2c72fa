package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/**
 * Decides for which foreground application a filtered mini-app is shown.
 */
final class ContextUtils {

	static boolean hasFilter(MiniAppRecord app) {
		return app != null && app.miniApp.applicationFilterList != null
				&& app.miniApp.applicationFilterList.packageFilters != null
				&& !app.miniApp.applicationFilterList.packageFilters.isEmpty();
	}

	/**
	 * Expands the filters of the mini-app into the packages they stand for.
	 */
	static void resolvePackages(Context context, MiniAppRecord app) {
		ArrayList<String> packages = new ArrayList<String>();
		for (String filter : app.miniApp.applicationFilterList.packageFilters) {
			if (ZentaniaApplicationFilterList.CONTEXTUAL_HOME_SCREEN.equals(filter)) {
				Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
					packages.add(info.activityInfo.packageName);
				}
			} else if (ZentaniaApplicationFilterList.CONTEXTUAL_BROWSER.equals(filter)) {
				packages.addAll(ApplicationFilterList.DEFAULT_BROWSER_PACKAGES);
			} else if (ZentaniaApplicationFilterList.CONTEXTUAL_MY_APPLICATION.equals(filter)) {
				packages.add(context.getPackageName());
			} else {
				packages.add(filter);
			}
		}
		app.trackedPackages = packages;
	}

	static boolean isAllowed(Context context, MiniAppRecord app, String foregroundPackage, String userValue) {
		boolean listed = app.trackedPackages != null && app.trackedPackages.contains(foregroundPackage);
		switch (app.miniApp.applicationFilterList.listType) {
			case ApplicationFilterList.FilterListType.TYPE_WHITE_LIST:
				return listed;
			case ApplicationFilterList.FilterListType.TYPE_BLACK_LIST:
				return !listed;
			case ApplicationFilterList.FilterListType.TYPE_CUSTOM:
				return true;
			default:
				return false;
		}
	}

	static void notifyApp(Context context, long appId, String foregroundPackage, String userValue) {
		MiniAppManager.getInstance(context).setContextVisible(appId, true, foregroundPackage);
	}

	static void dropApp(Context context, long appId) {
		MiniAppManager.getInstance(context).setContextVisible(appId, false, null);
	}

	/**
	 * Hides every filtered mini-app: nothing follows the foreground application any more.
	 */
	static void clearAll(Context context) {
		MiniAppManager manager = MiniAppManager.getInstance(context);
		for (ZentaniaMiniApp app : manager.getAllMiniApps()) {
			if (app.applicationFilterList != null && app.applicationFilterList.packageFilters != null
					&& !app.applicationFilterList.packageFilters.isEmpty()) {
				manager.setContextVisible(app.appId, false, null);
			}
		}
	}
}
