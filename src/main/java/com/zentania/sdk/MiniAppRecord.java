package com.zentania.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

/**
 * The runtime record of one mini-app: the app itself, its dates, whether it shows in the bubble, and the packages its
 * filter list resolves to.
 */
class MiniAppRecord {
	ZentaniaMiniApp miniApp = new ZentaniaMiniApp();
	long appId;
	long taskId;
	Date dateAdded;
	Date dateLastNotified;
	boolean inBubble;
	Bitmap iconBitmap;
	ArrayList<String> trackedPackages;
}
