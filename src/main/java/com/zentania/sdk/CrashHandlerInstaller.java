package com.zentania.sdk;

import android.content.Context;

/**
 * Puts the {@link UncaughtCrashHandler} ahead of the default uncaught-exception handler.
 */
final class CrashHandlerInstaller {

	/**
	 * @param sdkCrashesOnly whether only exceptions that went through the SDK are recorded
	 */
	static synchronized void install(Context context, boolean sdkCrashesOnly) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof UncaughtCrashHandler)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtCrashHandler(context, current, sdkCrashesOnly, null));
	}
}
