package com.zentania.sdk;

import android.content.Context;

final class ErrorReporter {

	private ErrorReporter() {
	}

	static void report(Context context, Throwable error) {
		ErrorLogger.report(context, error);
	}
}
