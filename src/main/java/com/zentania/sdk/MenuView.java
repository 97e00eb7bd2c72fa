package com.zentania.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class MenuView extends FrameLayout {

	private static final int animationDuration = 200;

	private final Listener listener;
	private final LinearLayout list;
	private ArrayList<MiniAppRecord> apps = new ArrayList<>();
	private MiniAppRecord defaultApp;
	private long selectedAppId;
	private int headerOffset;

	MenuView(Listener listener, Context context) {
		super(context);
		this.listener = listener;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.setClickable(true);
		addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	void setApps(ArrayList<MiniAppRecord> apps) {
		this.apps = apps;
		refresh();
	}

	void setDefaultApp(MiniAppRecord app) {
		defaultApp = app;
		refresh();
	}

	void setSelectedAppId(long appId) {
		selectedAppId = appId;
		refresh();
	}

	void setHeaderOffset(int offset) {
		headerOffset = offset;
	}

	// Rebuilds the rows: the default app first (when it is not open), then the open mini-apps.
	void refresh() {
		list.removeAllViews();
		if (defaultApp != null && !apps.contains(defaultApp)) {
			list.addView(createRow(defaultApp, false));
		}
		for (MiniAppRecord app : apps) {
			if (app != null) {
				list.addView(createRow(app, true));
			}
		}
	}

	private View createRow(final MiniAppRecord app, boolean removable) {
		int padding = dipToPx(8);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundColor(app.appId == selectedAppId ? 0xffffd0d0 : Color.WHITE);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOpenApp(app.appId);
			}
		});

		ImageView icon = new ImageView(getContext());
		icon.setImageBitmap(app.iconBitmap);
		row.addView(icon, new LinearLayout.LayoutParams(dipToPx(40), dipToPx(40)));

		TextView title = new TextView(getContext());
		title.setText(app.miniApp != null ? app.miniApp.contentTitle : null);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setPadding(padding, 0, padding, 0);
		row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		if (removable) {
			TextView remove = new TextView(getContext());
			remove.setText("Remove");
			remove.setTextColor(Color.WHITE);
			remove.setBackgroundColor(0xffc03030);
			remove.setPadding(padding, padding, padding, padding);
			remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRemoveApp(app.appId);
				}
			});
			row.addView(remove);
		}
		return row;
	}

	// Dims the window and slides the list in from the side the menu opens at.
	void animateIn(float dim, int gravity) {
		boolean top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
		((FrameLayout.LayoutParams)list.getLayoutParams()).gravity = top ? Gravity.TOP : Gravity.BOTTOM;
		list.requestLayout();
		setBackgroundColor((int)(dim * 0xff) << 24);
		int distance = getResources().getDisplayMetrics().heightPixels;
		list.setTranslationY(top ? -(distance + headerOffset) : distance);
		setAlpha(0);
		animate().alpha(1).setDuration(animationDuration).start();
		list.animate().translationY(0).setDuration(animationDuration).start();
	}

	void animateOut(Runnable endAction) {
		list.animate().cancel();
		animate().cancel();
		animate().alpha(0).setDuration(animationDuration).withEndAction(endAction).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				listener.onBack();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private int dipToPx(int dip) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	interface Listener {
		void onBack();
		void onOpenApp(long appId);
		void onRemoveApp(long appId);
	}
}
