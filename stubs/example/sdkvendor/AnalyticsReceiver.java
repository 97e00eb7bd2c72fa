/*
 * Stand-in for the SDK maker's analytics receiver. It takes each hit the SDK sends and logs it.
 */
package example.sdkvendor;

import android.util.Log;

public final class AnalyticsReceiver {

	public static final String TAG = "AnalyticsReceiver";

	public static void receive(String hit) {
		Log.i(TAG, hit);
	}
}
