package com.zentania.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

abstract class ZentaniaFragmentActivity extends FragmentActivity implements ZentaniaHost {

	private ActivityDelegate delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.delegate = new ActivityDelegate(this, new ActivityCallbacks(), new ResultForwarder());

		super.onCreate(savedInstanceState);

		this.delegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.delegate.onStart();
	}

	@Override
	public void onBackPressed() {
		this.delegate.onBackPressed();
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return this.delegate.moveTaskToBack(nonRoot);
	}

	@Override
	protected void onDestroy() {
		this.delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.delegate.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.delegate.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.delegate.onResume();
	}

	@Override
	protected void onRestart() {
		this.delegate.onRestart();
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.delegate.onNewIntent(intent);
	}

	@Override
	public long getZentaniaAppId() {
		return this.delegate.getZentaniaAppId();
	}

	@Override
	public boolean isStartedByZentania() {
		return this.delegate.isStartedByZentania();
	}

	@Override
	public void makeDialogZentaniaCompatible(Dialog dlg) {
		this.delegate.makeDialogZentaniaCompatible(dlg);
	}

	private class ResultForwarder implements ActivityResultListener {

		@Override
		public void onActivityResult(int reqCode, int resCode, Intent resultData) {
			ZentaniaFragmentActivity.this.onActivityResult(reqCode, resCode, resultData);
		}

	}

	private class ActivityCallbacks implements ActivityHost {

		@Override
		public boolean superMoveTaskToBack(boolean nonRoot) {
			return ZentaniaFragmentActivity.super.moveTaskToBack(nonRoot);
		}

		@Override
		public void superOnBackPressed() {
			ZentaniaFragmentActivity.super.onBackPressed();
		}

		@Override
		public boolean superOnCreateOptionsMenu(Menu menu) {
			return ZentaniaFragmentActivity.super.onCreateOptionsMenu(menu);
		}

		@Override
		public void superStartActivityForResult(Intent intent, int reqCode) {
			ZentaniaFragmentActivity.super.startActivityForResult(intent, reqCode);
		}

		@Override
		public void superStartActivityForResult(Intent intent, int reqCode, Bundle options) {
			ZentaniaFragmentActivity.super.startActivityForResult(intent, reqCode, options);
		}
	}
}
