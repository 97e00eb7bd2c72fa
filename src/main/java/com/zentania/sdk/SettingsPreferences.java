package com.zentania.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The user's settings shown in the settings panel, kept in the "uprf" PreferenceStore.
 */
class SettingsPreferences {
	private static final String KEY_FULL_SCREEN = "fullScreen";
	private static final String KEY_HIDE_BALLOON = "hideBalloon";

	private static SettingsPreferences instance;

	private final Context context;
	private final PreferenceStore store;

	private SettingsPreferences(Context context) {
		this.context = context;
		this.store = new PreferenceStore("uprf", context);
	}

	static synchronized SettingsPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsPreferences(context.getApplicationContext());
		}
		return instance;
	}

	boolean isFullScreenEnabled() {
		return store.getBoolean(KEY_FULL_SCREEN, false);
	}

	void setFullScreenEnabled(boolean enabled) {
		store.putBoolean(KEY_FULL_SCREEN, enabled);
		store.commit();
		MiniAppManager.getInstance(context).onFullScreenSettingChanged();
	}

	boolean getHideBalloon() {
		return store.getBoolean(KEY_HIDE_BALLOON, false);
	}

	void setHideBalloon(boolean hide) {
		store.putBoolean(KEY_HIDE_BALLOON, hide);
		store.commit();
	}

	/** The version name of the package the SDK is built into. */
	CharSequence getSdkVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
