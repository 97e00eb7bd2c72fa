/*
 * Stand-in for the SDK maker's API-key server, which the SDK asks whether a host's API key is accepted.
 * That server can't be had and no key is made anywhere: this stand-in logs each request and refuses it.
 */
package example.sdkvendor;

import android.util.Log;

public final class KeyServer {

	public static final String TAG = "KeyServer";

	public static boolean isAccepted(String packageName, String apiKey) {
		Log.i(TAG, "key check for " + packageName + ": refused");
		return false;
	}
}
