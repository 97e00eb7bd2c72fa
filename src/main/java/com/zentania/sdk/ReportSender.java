package com.zentania.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import example.sdkvendor.CrashReportReceiver;

/**
 * Builds crash reports and sends them to the crash-report receiver.
 */
class ReportSender {

	private static ReportSender instance;
	private final Context context;

	private ReportSender(Context context) {
		this.context = context;
	}

	static synchronized ReportSender getInstance(Context context) {
		if (instance == null)
			instance = new ReportSender(context.getApplicationContext());
		return instance;
	}

	String prepareReport(String stackTrace, boolean fatal) {
		String version = null;
		try {
			version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no version
		}
		return "package: " + this.context.getPackageName() + "\nversion: " + version
				+ "\nandroid: " + Build.VERSION.SDK_INT + "\nmodel: " + Build.MODEL
				+ "\nfatal: " + fatal + "\ntime: " + System.currentTimeMillis() + "\n\n" + stackTrace;
	}

	void sendReport(String report, boolean fatal) {
		CrashReportReceiver.receive(report, fatal);
	}
}
