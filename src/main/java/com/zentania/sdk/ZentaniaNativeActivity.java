package com.zentania.sdk;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
abstract class ZentaniaNativeActivity extends NativeActivity implements ZentaniaHost {
	private ActivityDelegate delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		delegate = new ActivityDelegate(this, new ActivityHostBridge(), new ActivityResultRelay());
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		delegate.onStart();
	}

	@Override
	public void onBackPressed() {
		delegate.onBackPressed();
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return delegate.moveTaskToBack(nonRoot);
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		delegate.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		delegate.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume();
	}

	@Override
	protected void onRestart() {
		delegate.onRestart();
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		delegate.onNewIntent(intent);
	}

	@Override
	public long getZentaniaAppId() {
		return delegate.getZentaniaAppId();
	}

	@Override
	public boolean isStartedByZentania() {
		return delegate.isStartedByZentania();
	}

	@Override
	public void makeDialogZentaniaCompatible(Dialog dlg) {
		delegate.makeDialogZentaniaCompatible(dlg);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		delegate.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		delegate.startActivityForResult(intent, requestCode, null);
	}

	private class ActivityResultRelay implements ActivityResultListener {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			ZentaniaNativeActivity.this.onActivityResult(requestCode, resultCode, data);
		}
	}


	private class ActivityHostBridge implements ActivityHost {

		@Override
		public boolean superMoveTaskToBack(boolean nonRoot) {
			return ZentaniaNativeActivity.super.moveTaskToBack(nonRoot);
		}

		@Override
		public void superOnBackPressed() {
			ZentaniaNativeActivity.super.onBackPressed();
		}

		@Override
		public boolean superOnCreateOptionsMenu(Menu menu) {
			return ZentaniaNativeActivity.super.onCreateOptionsMenu(menu);
		}

		@Override
		public void superStartActivityForResult(Intent intent, int requestCode) {
			ZentaniaNativeActivity.super.startActivityForResult(intent, requestCode);
		}

		@Override
		public void superStartActivityForResult(Intent intent, int requestCode, Bundle options) {
			ZentaniaNativeActivity.super.startActivityForResult(intent, requestCode, options);
		}
	}
}
