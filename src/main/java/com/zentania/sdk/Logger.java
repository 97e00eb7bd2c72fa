package com.zentania.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Logger {

	private Logger() {
	}

	static void log(String tag, String message) {
		Log.v(tag, message);
	}

	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void info(String tag, String message) {
		Log.i(tag, message);
	}

	static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	static void error(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}

	static String stackTraceToString(Throwable error) {
		StringWriter writer = new StringWriter();
		error.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	static void replaceView(View old, View replacement) {
		ViewGroup parent = (ViewGroup) old.getParent();
		int index = parent.indexOfChild(old);
		parent.removeViewAt(index);
		parent.addView(replacement, index, old.getLayoutParams());
	}

	static ComponentName getTopActivity(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
	}

	/**
	 * Class names of the host's mini-app content activities: one of them in front leaves the context as it is.
	 */
	static Collection<String> loadHostActivityNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			ActivityInfo[] activities = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (int i = 0; activities != null && i < activities.length; i++) {
				try {
					if (ZentaniaHost.class.isAssignableFrom(Class.forName(activities[i].name, false, context.getClassLoader())))
						names.add(activities[i].name);
				} catch (ClassNotFoundException e) {
					// declared but not built in
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// the host's own package is always there
		}
		return names;
	}

	static String queryUserValue(Context context) {
		String value = queryProviderValue(context);
		return value != null ? value : queryBookmarksValue(context);
	}

	static String queryBookmarksValue(Context context) {
		return queryFirst(context, Browser.BOOKMARKS_URI, Browser.BookmarkColumns.URL, Browser.BookmarkColumns.DATE + " DESC");
	}

	static String queryProviderValue(Context context) {
		return queryFirst(context, ZentaniaProviderContract.CONTENT_URI, ZentaniaProviderContract.COLUMN_VALUE, null);
	}

	private static String queryFirst(Context context, Uri uri, String column, String sortOrder) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, sortOrder);
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			// no such provider, or not readable
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	static void startForeground(Service service, int id) {
		CharSequence label = service.getApplicationInfo().loadLabel(service.getPackageManager());
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channel = service.getPackageName() + ".context";
			((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
					.createNotificationChannel(new NotificationChannel(channel, label, NotificationManager.IMPORTANCE_MIN));
			builder = new Notification.Builder(service, channel);
		} else {
			builder = new Notification.Builder(service);
		}
		builder.setContentTitle(label).setSmallIcon(android.R.drawable.ic_dialog_info).setOngoing(true);
		service.startForeground(id, builder.getNotification());
	}

	static byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
