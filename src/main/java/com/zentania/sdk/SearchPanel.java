package com.zentania.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class SearchPanel extends BaseOverlayView {

	private Context context;
	private EditText queryField;
	private Listener listener;

	public SearchPanel(Context context, CrashRecorder recorder) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.WHITE);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		queryField = new EditText(context);
		queryField.setSingleLine(true);
		queryField.setHint("Search or type a URL");
		queryField.setImeOptions(EditorInfo.IME_ACTION_GO);
		queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submit();
				return true;
			}
		});
		row.addView(queryField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		TextView go = new TextView(context);
		go.setText("Go");
		go.setTextColor(Color.WHITE);
		go.setBackgroundColor(0xff3f7fbf);
		go.setGravity(Gravity.CENTER);
		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		row.addView(go, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void submit() {
		String query = queryField.getText().toString().trim();
		if (query.length() > 0 && listener != null) {
			listener.onSearch(query);
		}
	}

	void setListener(Listener listener) {
		this.listener = listener;
	}

	void onShown() {
		queryField.requestFocus();
	}

	void onHidden() {
		ViewUtils.hideSoftInput(context, queryField);
	}

	void refresh() {
		queryField.setText("");
	}

	interface Listener {
		// The text typed into the search field: a query or a URL; the listener navigates to it.
		void onSearch(String query);
	}
}
