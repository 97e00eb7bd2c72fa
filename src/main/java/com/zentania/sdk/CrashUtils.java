package com.zentania.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Decides which uncaught exceptions are recorded and reported.
 */
final class CrashUtils {

	private static final String SDK_PACKAGE = "com.zentania.sdk.";

	/**
	 * Crashes of the host application are reported from its release builds only.
	 */
	static boolean isReportingEnabled(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	/**
	 * Whether the exception went through the SDK's own code.
	 */
	static boolean isRelevant(Throwable error) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			for (StackTraceElement element : t.getStackTrace()) {
				if (element.getClassName().startsWith(SDK_PACKAGE))
					return true;
			}
		}
		return false;
	}

	/**
	 * A crash of the host application: reporting it needs the host's reporting enabled.
	 */
	static boolean requiresReporting(Throwable error) {
		return !isRelevant(error);
	}
}
