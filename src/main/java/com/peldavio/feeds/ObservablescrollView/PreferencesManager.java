/*
 * Keeps a single lazily created PreferencesManager over a private preferences file that stores a
 * summary, a site URL, a running flag and a flag under the first-time key. Every setter commits at
 * once through one shared editor. Every getter reads back with a null or false default. The app's
 * default preferences are fetched from the application context on first request and cached.
 */
package com.peldavio.feeds.ObservablescrollView;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldavio.feeds.FeedApplication;

public class PreferencesManager {
	private static final String USER_PREF_FILE_NAME = "SummaryData";
	public static final String TOP_STORIES_URL = "top_stories_url";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mDefaultSharedPreference;
	private interface Keys{
		final String SUMMARY = "summary";
		final String SITE_URL = "site_url";
		final String ISFIRSTTIME = "is_first_time";
		final String RUNNING = "is_runnning";
	}
	
	private static PreferencesManager sInstance;
	/**
	 * Only the context passed on the first call is used, and later arguments are ignored.
	 */
	public static PreferencesManager instance(Context ctx){
		if(sInstance==null){
			sInstance=new PreferencesManager(ctx);
		}
		return sInstance;
	}
	
	private PreferencesManager(Context ctx){
		mPreferences = ctx.getSharedPreferences(USER_PREF_FILE_NAME,Context.MODE_PRIVATE);
		// This one editor is reused by every setter, and each commit writes synchronously before
		// returning.
		mEditor = mPreferences.edit();
	}
	
	public SharedPreferences getDefaultSharedPreferences(){
		if(mDefaultSharedPreference != null){
			return mDefaultSharedPreference;
		}else{
			// Uses FeedApplication's context rather than the one given to instance, and keeps the
			// result for later calls.
			mDefaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(FeedApplication.getFeedsContext());
			return mDefaultSharedPreference;
		}
	}
	
	public void setSummary(String summary){
		mEditor.putString(Keys.SUMMARY, summary).commit();
	}

	public String getSummary(){
		return mPreferences.getString(Keys.SUMMARY, null);
	}

	public void setSiteUrl(String siteUrl){
		mEditor.putString(Keys.SITE_URL, siteUrl).commit();
	}

	public String getSiteUrl(){
		return mPreferences.getString(Keys.SITE_URL, null);
	}
	
	public void setRunningStatus(boolean isRunning){
		mEditor.putBoolean(Keys.RUNNING, isRunning).commit();
	}

	public boolean getRunningStatus(){
		return mPreferences.getBoolean(Keys.RUNNING, false);
	}
	
	/**
	 * The key is named for first time but holds whether the app has already run, and it reads
	 * false until written.
	 */
	public boolean getIsNotFirstTime(){
		return mPreferences.getBoolean(Keys.ISFIRSTTIME, false);
	}
	
	public void setIsNotFirstTime(boolean isNotFirstTime){
		mEditor.putBoolean(Keys.ISFIRSTTIME, isNotFirstTime).commit();
	}
}
