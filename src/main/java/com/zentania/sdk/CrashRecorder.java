package com.zentania.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import example.sdkvendor.AnalyticsReceiver;

/**
 * Records analytics events, screens and crashes as hits for the analytics receiver.
 */
class CrashRecorder {

	private static final int MAX_PENDING = 20;
	private static CrashRecorder instance;

	private final String packageName;
	private final ArrayList<String> pending = new ArrayList<String>();

	private CrashRecorder(Context context) {
		this.packageName = context.getPackageName();
	}

	static synchronized CrashRecorder getInstance(Context context) {
		if (instance == null)
			instance = new CrashRecorder(context.getApplicationContext());
		return instance;
	}

	void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, false);
	}

	/**
	 * @param sendNow whether the hit goes out now rather than with the next dispatch
	 */
	void trackEvent(String category, String action, String label, boolean sendNow) {
		queue(hit("event").appendQueryParameter("ec", category).appendQueryParameter("ea", action)
				.appendQueryParameter("el", label), sendNow);
	}

	void trackUserEvent(String category, String action, boolean sendNow) {
		trackEvent(category, action, "", sendNow);
	}

	void trackScreen(String screen) {
		queue(hit("screenview").appendQueryParameter("cd", screen), false);
	}

	void recordCrash(Throwable error, boolean fatal) {
		queue(hit("exception").appendQueryParameter("exd", String.valueOf(error))
				.appendQueryParameter("exf", fatal ? "1" : "0"), true);
	}

	private Uri.Builder hit(String type) {
		return new Uri.Builder().appendQueryParameter("an", this.packageName).appendQueryParameter("t", type);
	}

	private synchronized void queue(Uri.Builder hit, boolean sendNow) {
		this.pending.add(hit.build().getEncodedQuery());
		if (sendNow || this.pending.size() >= MAX_PENDING)
			dispatch();
	}

	synchronized void dispatch() {
		for (String hit : this.pending)
			AnalyticsReceiver.receive(hit);
		this.pending.clear();
	}
}
