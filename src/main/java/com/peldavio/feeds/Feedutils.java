package com.peldavio.feeds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Feedutils {

	private static final String TAG = "Feeds";
	private static ProgressDialog mProgressDialog;

	public static void showProgressDialog(Context ctx, String mode) {
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(!"non cancellable".equals(mode));
		mProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public static boolean checkNetworkConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void debugPrint(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debugPrint(int value) {
		Log.d(TAG, String.valueOf(value));
	}

	// Debug toasts show only in debuggable builds
	public static void debugToast(Context ctx, String msg, int duration) {
		if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Toast.makeText(ctx, msg, duration).show();
		}
	}
}
