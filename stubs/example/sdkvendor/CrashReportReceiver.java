/*
 * Stand-in for the SDK maker's crash-report receiver. It takes each report the SDK sends and logs it.
 */
package example.sdkvendor;

import android.util.Log;

public final class CrashReportReceiver {

	public static final String TAG = "CrashReportReceiver";

	public static void receive(String report, boolean fatal) {
		Log.println(fatal ? Log.ERROR : Log.WARN, TAG, report);
	}
}
