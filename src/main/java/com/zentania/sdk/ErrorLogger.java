package com.zentania.sdk;

import android.content.Context;

/**
 * Records errors with the CrashRecorder: report is non-fatal, reportCrash fatal.
 */
final class ErrorLogger {

	private ErrorLogger() {
	}

	static void report(Context context, Throwable error) {
		CrashRecorder.getInstance(context).recordCrash(error, false);
	}

	static void reportCrash(Context context, Throwable error) {
		CrashRecorder.getInstance(context).recordCrash(error, true);
	}
}
