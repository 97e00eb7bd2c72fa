package com.zentania.sdk;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Refuses a host set-up or a mini-app that would break the SDK later.
 */
class MiniAppValidator {

	private final Context context;

	MiniAppValidator(Context context) {
		this.context = context;
	}

	/**
	 * The host must declare the SDK's services and the overlay permission.
	 */
	void checkEnvironment() {
		PackageManager pm = this.context.getPackageManager();
		try {
			for (Class<?> service : new Class<?>[] { ZentaniaAppService.class, ZentaniaContextService.class }) {
				pm.getServiceInfo(new ComponentName(this.context, service), 0);
			}
			String[] permissions = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions == null || !Arrays.asList(permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW))
				throw new ZentaniaException("The manifest must request " + Manifest.permission.SYSTEM_ALERT_WINDOW);
		} catch (PackageManager.NameNotFoundException e) {
			throw new ZentaniaException("The manifest must declare ZentaniaAppService and ZentaniaContextService", e);
		}
	}

	/**
	 * A filtered mini-app needs its filter: without it, it is shown nowhere.
	 */
	void validateNew(ZentaniaMiniApp app) {
		if (app == null)
			throw new ZentaniaException("Mini app is null");
		if (app instanceof ZentaniaFilteredMiniApp && !((ZentaniaFilteredMiniApp) app).hasFilter())
			throw new ZentaniaException("Filtered mini app has no filter");
	}

	/**
	 * A mini-app needs a content activity to open when it is tapped.
	 */
	void validate(ZentaniaMiniApp app) {
		if (app == null)
			throw new ZentaniaException("Mini app is null");
		if (app.contentIntent == null || app.contentIntent.getComponent() == null)
			throw new ZentaniaException("Mini app has no content intent");
	}
}
