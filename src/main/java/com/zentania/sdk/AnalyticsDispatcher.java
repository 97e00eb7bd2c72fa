package com.zentania.sdk;

import android.content.Context;

/**
 * Sends the analytics hits queued since the last watchdog tick.
 */
final class AnalyticsDispatcher {

	static void dispatch(Context context) {
		CrashRecorder.getInstance(context).dispatch();
	}
}
