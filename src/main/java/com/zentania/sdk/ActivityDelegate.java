package com.zentania.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

class ActivityDelegate {
	private static final HashMap<Long, ArrayList<ActivityDelegate>> stacks = new HashMap<Long, ArrayList<ActivityDelegate>>();

	private final Activity activity;
	private final ActivityHost host;
	private long appId = -1;

	ActivityDelegate(Activity activity, ActivityHost host, ActivityResultListener resultListener) {
		this.activity = activity;
		this.host = host;
	}

	static int getStackDepth(long appId) {
		int depth = 0;
		ArrayList<ActivityDelegate> stack = stacks.get(appId);
		if (stack != null) {
			for (ActivityDelegate d : stack) {
				if (!d.activity.isFinishing()) {
					depth++;
				}
			}
		}
		return depth;
	}

	static boolean navigateBack(long appId) {
		if (getStackDepth(appId) < 2) {
			return false;
		}
		ArrayList<ActivityDelegate> stack = stacks.get(appId);
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity.isFinishing()) {
				stack.get(i).activity.finish();
				break;
			}
		}
		return true;
	}

	// The mini-app's activities leave with the sidebar.
	static void moveStackToBack(long appId) {
		ArrayList<ActivityDelegate> stack = stacks.get(appId);
		if (stack != null) {
			for (ActivityDelegate d : stack) {
				d.host.superMoveTaskToBack(true);
			}
		}
	}

	void onCreate(Bundle savedInstanceState) {
		onNewIntent(this.activity.getIntent());
	}

	void onNewIntent(Intent intent) {
		if (!intent.hasExtra(Zentania.Consts.APP_ID)) {
			return;
		}
		onDestroy();
		this.appId = intent.getLongExtra(Zentania.Consts.APP_ID, -1);
		ArrayList<ActivityDelegate> stack = stacks.get(this.appId);
		if (stack == null) {
			stack = new ArrayList<ActivityDelegate>();
			stacks.put(this.appId, stack);
		}
		stack.add(this);
	}

	void onStart() {
	}

	void onRestart() {
	}

	void onResume() {
		if (isStartedByZentania()) {
			MiniAppManager.getInstance(this.activity).setVisibleAppId(this.appId);
		}
	}

	void onPause() {
		if (isStartedByZentania()) {
			MiniAppManager.getInstance(this.activity).setVisibleAppId(-1);
		}
	}

	void onStop() {
	}

	void onDestroy() {
		ArrayList<ActivityDelegate> stack = stacks.get(this.appId);
		if (stack != null) {
			stack.remove(this);
			if (stack.isEmpty()) {
				stacks.remove(this.appId);
			}
		}
	}

	long getZentaniaAppId() {
		return this.appId;
	}

	boolean isStartedByZentania() {
		return this.appId != -1;
	}

	void onBackPressed() {
		if (isStartedByZentania() && getStackDepth(this.appId) < 2) {
			MiniAppManager.getInstance(this.activity).hideSidebar();
		} else {
			this.host.superOnBackPressed();
		}
	}

	boolean moveTaskToBack(boolean nonRoot) {
		if (isStartedByZentania()) {
			MiniAppManager.getInstance(this.activity).hideSidebar();
			return true;
		}
		return this.host.superMoveTaskToBack(nonRoot);
	}

	void makeDialogZentaniaCompatible(Dialog dialog) {
		if (isStartedByZentania()) {
			dialog.getWindow().setType(ViewUtils.getOverlayWindowType());
		}
	}

	void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (isStartedByZentania() && !intent.hasExtra(Zentania.Consts.APP_ID)) {
			intent.putExtra(Zentania.Consts.APP_ID, this.appId);
		}
		this.host.superStartActivityForResult(intent, requestCode, options);
	}
}
