package com.peldavio.feeds;

import android.app.Application;
import android.content.Context;

public class FeedApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	public static Context getFeedsContext() {
		return mContext;
	}
}
