package com.zentania.sdk;

import android.content.Context;
import android.content.Intent;

class ZentaniaFilteredMiniApp extends ZentaniaMiniApp {

	public ZentaniaFilteredMiniApp(Context context, String activityClassName) {
		super(context, activityClassName, 4);
		dismissible = false;
	}

	public ZentaniaFilteredMiniApp(Context context, Class<?> appClass) {
		super(context, appClass, 4);
		dismissible = false;
	}

	public ZentaniaFilteredMiniApp(Context context, Intent intent) {
		super(context, intent, 4);
		dismissible = false;
	}

    ZentaniaFilteredMiniApp() {
        super();
    }

	ZentaniaFilteredMiniApp(ZentaniaMiniApp miniApp) {
		super(miniApp);
	}

	public void setFilter(ZentaniaAppFilter filterList) {
		applicationFilterList = filterList;
	}

	public boolean hasFilter() {
		return applicationFilterList != null
				&& applicationFilterList.packageFilters != null
				&& !applicationFilterList.packageFilters.isEmpty();
	}
}
