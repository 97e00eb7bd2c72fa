package com.zentania.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file; put* calls are kept until commit().
 */
class PreferenceStore {
	private final SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	PreferenceStore(String name, Context context) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	void putFloat(String key, float value) {
		edit().putFloat(key, value);
	}

	void putInt(String key, int value) {
		edit().putInt(key, value);
	}

	void putBoolean(String key, boolean value) {
		edit().putBoolean(key, value);
	}

	boolean commit() {
		boolean done = edit().commit();
		editor = null;
		return done;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}
}
