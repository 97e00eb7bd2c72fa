package com.zentania.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import example.sdkvendor.KeyServer;

/**
 * Reads the host's API key from its manifest meta-data and asks the key server whether it is accepted.
 */
final class ApiKeyChecker {

	static final String META_DATA_API_KEY = "com.zentania.sdk.apiKey";

	static boolean isKeyValid(Context context) {
		String key = getKey(context);
		return key != null && KeyServer.isAccepted(context.getPackageName(), key);
	}

	/**
	 * @return true when a key is given but not accepted
	 */
	static boolean isKeyInvalid(Context context) {
		String key = getKey(context);
		return key != null && !KeyServer.isAccepted(context.getPackageName(), key);
	}

	private static String getKey(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object key = metaData == null ? null : metaData.get(META_DATA_API_KEY);
			return key == null || key.toString().trim().length() == 0 ? null : key.toString().trim();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
