/*
 * Shows the settings menu as an overlay. buildViews creates a SettingsMenuLayout with this panel
 * as root and swaps its two placeholder frames for ToggleSwitch views; each toggle stores its
 * state in SettingsPreferences and reports clicks to the CrashRecorder. It also fills in the
 * version text. The balloon row starts hidden, and onAttachedToWindow shows it once the "uprf"
 * store's "uiprf5" flag is true; after that it stays visible.
 */
package com.zentania.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class SettingsPanel extends BaseOverlayView {
	private static final String TOGGLE_TAG = "<371>";
	
	private Context context;
	private CrashRecorder tracker;

	private SettingsPreferences settings;
	private PreferenceStore prefs;
	
    private View balloonRow;
	private ToggleSwitch fullScreenToggle;
	private ToggleSwitch hideBalloonToggle;
	private boolean balloonRowShown = false;
	
	
	public SettingsPanel(Context context, CrashRecorder recorder) {
		super(context);
		
		this.context = context;
		this.tracker = recorder;
		this.settings = SettingsPreferences.getInstance(this.context);
		this.prefs = new PreferenceStore("uprf", this.context);
		
		buildViews();
	}
	
	private void buildViews() {
		// Passing this panel as root makes the layout take the LayoutParams type found along this
		// panel's class hierarchy before it is added here.
		SettingsMenuLayout sttingsLayout = new SettingsMenuLayout(context, this);
		addView(sttingsLayout);
		
		fullScreenToggle = new ToggleSwitch(context);
		Logger.replaceView(sttingsLayout.findViewByName("tglFullScreen"), fullScreenToggle);
		
		// The starting state comes from settings. setChecked does not fire the click listener, so
		// no event is recorded here.
		fullScreenToggle.setChecked(settings.isFullScreenEnabled());
		fullScreenToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleSwitch flips its state before calling this listener, so isChecked already
				// returns the new value.
				log(TOGGLE_TAG + fullScreenToggle.isChecked());
				settings.setFullScreenEnabled(fullScreenToggle.isChecked());
				tracker.trackEvent("Settings", "Toggle full screen", String.valueOf(fullScreenToggle.isChecked()), true);
			}
		});
		
		
		hideBalloonToggle = new ToggleSwitch(this.context);
		Logger.replaceView(sttingsLayout.findViewByName("tglHideBalloon"), hideBalloonToggle);
		
		hideBalloonToggle.setChecked(settings.getHideBalloon());
		hideBalloonToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log(TOGGLE_TAG + hideBalloonToggle.isChecked());
				settings.setHideBalloon(hideBalloonToggle.isChecked());
				tracker.trackEvent("Settings", "Toggle prevent text balloon", String.valueOf(hideBalloonToggle.isChecked()), true);
			}
		});

       
		this.balloonRow = sttingsLayout.findViewByName("rowHideBalloon");
       	// The row stays hidden until onAttachedToWindow finds the preference set.
       	balloonRow.setVisibility(View.GONE);
        
        TextView versionLabel = (TextView)sttingsLayout.findViewByName("tvVersion");
        versionLabel.setText(settings.getSdkVersion());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// balloonRowShown limits the reveal to one time. The preference is read on every attach
		// until it is true, and nothing in this class hides the row again.
		if (!balloonRowShown && prefs.getBoolean("uiprf5", false)) {
			balloonRowShown = true;
			balloonRow.setVisibility(View.VISIBLE);
		}
	}
	
	private void log(String msg) {
		Logger.log("<372>", msg);		
	}
}
