package com.zentania.sdk;

import android.net.Uri;

/**
 * Contract of the content provider whose changes refresh the user value of the filtered mini-apps.
 */
final class ZentaniaProviderContract {

	static final String AUTHORITY = "com.zentania.sdk.provider";
	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/values");
	static final String COLUMN_VALUE = "value";
}
