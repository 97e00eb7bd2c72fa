package com.zentania.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class LayoutLoader extends FrameLayout {

	public LayoutLoader(Context context, ViewGroup root) {
		super(context);

		// -- Sidebar
		FrameLayout sidebar = new FrameLayout(context);
		sidebar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sidebar.setId(ViewIdRegistry.idFor("zentania_sidebar"));
		addView(sidebar);

		// -- Content: header, apps area, footer
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setId(ViewIdRegistry.idFor("zentania_content"));
		sidebar.addView(content);

		// -- Header
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(48)));
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setBackgroundColor(0xff333333);
		header.setId(ViewIdRegistry.idFor("zentania_header"));
		content.addView(header);

		header.addView(placeholder(context, "btnBack", dipToPx(40)));
		header.addView(placeholder(context, "btnFavicon", dipToPx(40)));

		TextView title = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1.0f;
		titleParams.leftMargin = dipToPx(5);
		title.setLayoutParams(titleParams);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setId(ViewIdRegistry.idFor("zentania_title"));
		header.addView(title);

		header.addView(placeholder(context, "zentania_btnFullScreen", dipToPx(40)));
		header.addView(placeholder(context, "zentania_btnCloseMiniApp", dipToPx(40)));
		header.addView(placeholder(context, "zentania_btnHeaderMenu", dipToPx(48)));

		// -- Apps area, with the loading view
		FrameLayout appsArea = new FrameLayout(context);
		LinearLayout.LayoutParams appsAreaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		appsAreaParams.weight = 1.0f;
		appsArea.setLayoutParams(appsAreaParams);
		appsArea.setId(ViewIdRegistry.idFor("zentania_apps_area"));
		content.addView(appsArea);

		TextView loading = new TextView(context);
		loading.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loading.setText("Loading");
		loading.setTextColor(0xff888888);
		loading.setId(ViewIdRegistry.idFor("zentania_loading"));
		appsArea.addView(loading);

		// -- Footer: menu button, the mini-apps' buttons, the alt menu
		LinearLayout footer = new LinearLayout(context);
		footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(55)));
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		footer.setBackgroundColor(0xff222222);
		footer.setId(ViewIdRegistry.idFor("zentania_footer"));
		content.addView(footer);

		footer.addView(placeholder(context, "zentania_btnMenu", dipToPx(55)));

		LinearLayout navMenu = new LinearLayout(context);
		LinearLayout.LayoutParams navMenuParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		navMenuParams.weight = 1.0f;
		navMenu.setLayoutParams(navMenuParams);
		navMenu.setOrientation(LinearLayout.HORIZONTAL);
		navMenu.setGravity(Gravity.CENTER_VERTICAL);
		navMenu.setId(ViewIdRegistry.idFor("zentania_navMenu"));
		footer.addView(navMenu);

		LinearLayout altMenu = new LinearLayout(context);
		altMenu.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		altMenu.setOrientation(LinearLayout.HORIZONTAL);
		altMenu.setGravity(Gravity.CENTER_VERTICAL);
		altMenu.setId(ViewIdRegistry.idFor("zentania_altMenu"));
		footer.addView(altMenu);

		// -- Border and hide button, beside the content
		View border = new View(context);
		border.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(2), ViewGroup.LayoutParams.MATCH_PARENT));
		border.setBackgroundColor(0xff000000);
		border.setId(ViewIdRegistry.idFor("zentania_sidebarBorder"));
		sidebar.addView(border);

		FrameLayout hideButton = new FrameLayout(context);
		hideButton.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(30), dipToPx(60), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		hideButton.setId(ViewIdRegistry.idFor("zentania_btnHideSidebar"));
		sidebar.addView(hideButton);
	}

	private View placeholder(Context context, String name, int size) {
		View view = new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		view.setId(ViewIdRegistry.idFor(name));
		return view;
	}

	private int dipToPx(int dip) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources().getDisplayMetrics());
	}

	public View findView(String name) {
		Integer id = ViewIdRegistry.idsByName.get(name);
		return id == null ? null : findViewById(id);
	}
}
