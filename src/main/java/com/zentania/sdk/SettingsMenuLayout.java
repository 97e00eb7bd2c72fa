/*
 * Builds a settings screen entirely in code. A dark root holds a scroll view, and the scroll view
 * holds a light-grey container that stacks three white rows. Two rows each pair a label with an
 * empty 80x35dp grey frame, and the third pairs a label with a version text. Every view takes an
 * id from ViewIdRegistry under a fixed name, and findViewByName maps that name back to a view
 * inside this tree; SettingsPanel uses this to swap the frames for toggles and to fill in the
 * version. When a root is passed, the constructor last replaces its own layout params with an
 * instance of the root's LayoutParams type, which it finds by reflection.
 */
package com.zentania.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Constructor;

/**
 * Root view of the settings menu. The constructor only reads root to choose a LayoutParams type
 * and never adds this view to it; the caller does that.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
class SettingsMenuLayout extends LinearLayout {

	/**
	 * Builds the whole tree in one pass. Each child's params object is created, assigned to the
	 * view and then changed; the changes still apply because the view keeps that same object and
	 * reads its fields at the next layout.
	 */
	public SettingsMenuLayout(Context context, ViewGroup root) {
        super(context);
        
        // -- Root --
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xff222222);
        
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setOrientation(LinearLayout.VERTICAL);
        // idFor returns the same id for the same name on every call, so building this layout again
        // reuses the ids instead of taking new ones.
        setId(ViewIdRegistry.idFor("settingsMenu"));
        
        
        // -- ScrollView --
        ScrollView scrollView = new ScrollView(context);
        // These are LinearLayout.LayoutParams because the scroll view's parent is this
        // LinearLayout.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setClickable(false);
        // fillViewport stretches the container to the scroll view's own height when the rows are
        // shorter than that height.
        scrollView.setFillViewport(true);
        scrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollView.setId(ViewIdRegistry.idFor("scrollView"));
        
        
        // -- Container

        LinearLayout container = new LinearLayout(context);
        // These are FrameLayout.LayoutParams because a ScrollView is a FrameLayout and accepts
        // only one child, so every row goes into this container.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(0xffe0e0e0);
        containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(ViewIdRegistry.idFor("elm17"));
        
        
        
        // -- Full screen row
        LinearLayout fullScreenRow = new LinearLayout(context);
        LinearLayout.LayoutParams fullScreenRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenRow.setLayoutParams(fullScreenRowParams);
        fullScreenRow.setBackgroundColor(0xffffffff);
        fullScreenRowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fullScreenRowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Padding is given in dp and converted to pixels, so the rows keep the same physical inset
        // at every screen density.
        fullScreenRow.setPadding(
        		dipToPx(10),
        		dipToPx(10),
        		dipToPx(10),
        		dipToPx(10));
        // With weightSum 1 and the label's weight 1, the label takes all the width left after the
        // padding and the toggle frame (80dp plus a 5dp margin); e.g. a 360px row at density 1
        // leaves 360 - 20 - 85 = 255px for the label.
        fullScreenRow.setWeightSum(1.0f);
        fullScreenRow.setId(ViewIdRegistry.idFor("rowFullScreen"));
        
        
        
        // -- Full screen label
        TextView fullScreenLabel = new TextView(context);
        LinearLayout.LayoutParams fullScreenLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenLabel.setLayoutParams(fullScreenLabelParams);
        fullScreenLabelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fullScreenLabelParams.weight = 1.0f;
        fullScreenLabelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        fullScreenLabel.setText("Keep bubble available in full-screen mode");
        fullScreenLabel.setTextColor(0xff000000);
        // Text size in sp follows the user's font scale, unlike the dp sizes around it.
        fullScreenLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fullScreenLabel.setId(ViewIdRegistry.idFor("tvFullScreen"));
        
        fullScreenRow.addView(fullScreenLabel);

        
        
        // -- Full screen toggle button
        FrameLayout fullScreenToogleContainer = new FrameLayout(context);
        LinearLayout.LayoutParams fullScreenToogleContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenToogleContainer.setLayoutParams(fullScreenToogleContainerParams);
        fullScreenToogleContainer.setBackgroundColor(0xffdadada);
        fullScreenToogleContainerParams.gravity = Gravity.CENTER_VERTICAL;
        fullScreenToogleContainerParams.height = dipToPx(35);
        fullScreenToogleContainerParams.leftMargin = dipToPx(5);
        fullScreenToogleContainerParams.width = dipToPx(80);
        
        // Each setPadding call changes one side and keeps the other three, so the two calls
        // together give 5dp at top and bottom and leave left and right as they were.
        fullScreenToogleContainer.setPadding(
        		fullScreenToogleContainer.getPaddingLeft(), 
        		fullScreenToogleContainer.getPaddingTop(), 
        		fullScreenToogleContainer.getPaddingRight(), 
        		dipToPx(5) );
        fullScreenToogleContainer.setPadding(
        		fullScreenToogleContainer.getPaddingLeft(), 
        		dipToPx(5), 
        		fullScreenToogleContainer.getPaddingRight(),
        		fullScreenToogleContainer.getPaddingBottom() );
        
        fullScreenToogleContainer.setId(ViewIdRegistry.idFor("tglFullScreen"));
        
        fullScreenRow.addView(fullScreenToogleContainer);

        
        
        // Rows are added to the container in display order: full screen, hide balloon, version.
        container.addView(fullScreenRow);
        
        
        // -- Hide balloon row
        LinearLayout hideBalloonRow = new LinearLayout(context);
        LinearLayout.LayoutParams hideBalloonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideBalloonRow.setLayoutParams(hideBalloonRowParams);
        hideBalloonRow.setBackgroundColor(0xffffffff);
        hideBalloonRowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The 1dp top margin lets the container's darker grey show through as a divider line above
        // this row.
        hideBalloonRowParams.topMargin = dipToPx(1);
        hideBalloonRowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        hideBalloonRow.setPadding(
        		dipToPx(10),
        		dipToPx(10),
        		dipToPx(10),
        		dipToPx(10));
        hideBalloonRow.setWeightSum(1.0f);
        // SettingsPanel sets this row to GONE right after construction and shows it again only
        // when a stored preference allows it.
        hideBalloonRow.setId(ViewIdRegistry.idFor("rowHideBalloon"));
        
        
        
        // -- Hide balloon label
        TextView hideBalloonLabel = new TextView(context);
        LinearLayout.LayoutParams hideBalloonLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideBalloonLabel.setLayoutParams(hideBalloonLabelParams);
        hideBalloonLabelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        hideBalloonLabelParams.weight = 1.0f;
        hideBalloonLabelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        hideBalloonLabel.setText("Prevent text balloons");
        hideBalloonLabel.setTextColor(0xff000000);
        hideBalloonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hideBalloonLabel.setId(ViewIdRegistry.idFor("tvHideBalloon"));
        
        hideBalloonRow.addView(hideBalloonLabel);
        
        
        
        // -- Hide balloon toggle button
        FrameLayout hideBalloonToogleContainer = new FrameLayout(context);
        LinearLayout.LayoutParams hideBalloonToogleContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideBalloonToogleContainer.setLayoutParams(hideBalloonToogleContainerParams);
        hideBalloonToogleContainer.setBackgroundColor(0xffdadada);
        hideBalloonToogleContainerParams.gravity = Gravity.CENTER_VERTICAL;
        hideBalloonToogleContainerParams.height = dipToPx(35);
        hideBalloonToogleContainerParams.leftMargin = dipToPx(5);
        hideBalloonToogleContainerParams.width = dipToPx(80);
        
        hideBalloonToogleContainer.setPadding(
        		hideBalloonToogleContainer.getPaddingLeft(), 
        		hideBalloonToogleContainer.getPaddingTop(), 
        		hideBalloonToogleContainer.getPaddingRight(), 
        		dipToPx(5) );
        hideBalloonToogleContainer.setPadding(
        		hideBalloonToogleContainer.getPaddingLeft(), 
        		dipToPx(5), 
        		hideBalloonToogleContainer.getPaddingRight(),
        		hideBalloonToogleContainer.getPaddingBottom() );
        
        hideBalloonToogleContainer.setId(ViewIdRegistry.idFor("tglHideBalloon"));
        
        hideBalloonRow.addView(hideBalloonToogleContainer);
        
        
        container.addView(hideBalloonRow);
        
        
        
        // -- Version
        LinearLayout versionRow = new LinearLayout(context);
        LinearLayout.LayoutParams versionRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        versionRow.setLayoutParams(versionRowParams);
        versionRow.setBackgroundColor(0xffffffff);
        // Vertically centres any child that sets no gravity of its own, which here is the label.
        versionRow.setGravity(Gravity.CENTER_VERTICAL);
        versionRowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        versionRowParams.topMargin = dipToPx(1);
        versionRowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        versionRow.setPadding(
        		dipToPx(15),
        		dipToPx(15),
        		dipToPx(15),
        		dipToPx(15));
        versionRow.setWeightSum(1.0f);
        versionRow.setId(ViewIdRegistry.idFor("rowVersion"));
        
        
        // -- Version standard text
        TextView lblVersion = new TextView(context);
        LinearLayout.LayoutParams lblVersionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lblVersion.setLayoutParams(lblVersionParams);
        lblVersionParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lblVersionParams.weight = 1.0f;
        // Width 0 with weight 1 gives the label only the space left after the version text is
        // measured at its natural width, so the version text is pushed to the right edge.
        lblVersionParams.width = dipToPx(0);
        lblVersion.setText("Zentania SDK Version");
        lblVersion.setTextColor(0xff000000);
        lblVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lblVersion.setId(ViewIdRegistry.idFor("lblVersion"));
        
        versionRow.addView(lblVersion);
        
        
        // -- Version number
        TextView tvVersion = new TextView(context);
        LinearLayout.LayoutParams tvVersionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvVersion.setLayoutParams(tvVersionParams);
        // In a horizontal LinearLayout only the vertical part of this gravity applies; the right
        // alignment comes from the label's weight.
        tvVersionParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        tvVersionParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvVersionParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // SettingsPanel overwrites this text with SettingsPreferences.getSdkVersion() once the
        // layout is built.
        tvVersion.setText("v0.5.0.108");  
        tvVersion.setTextColor(0xffaaaaaa);
        tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvVersion.setId(ViewIdRegistry.idFor("tvVersion"));
        
        versionRow.addView(tvVersion);

        container.addView(versionRow);
        
        
        
        // -- Container
        scrollView.addView(container);
        
        
        addView(scrollView);


        
        // Convert the layout params to the root's own LayoutParams type,
        // looking it up along the root's class hierarchy
        if (root != null) {
        	// Walks up from root's runtime class and tries "<canonical name>$LayoutParams" at each
        	// level until Class.forName finds a class. For example, with a FrameLayout subclass
        	// that has no nested LayoutParams, the first try fails and the second resolves
        	// android.widget.FrameLayout$LayoutParams. A class with no canonical name yields
        	// "null$LayoutParams", which fails, so the walk moves on to its superclass.
        	Class<?> paramsClass = null;
        	Class<?> kls = root.getClass();
        	while (true) {
        		try {
        			// Past java.lang.Object the superclass is null, and the loop ends with
        			// paramsClass still null.
        			if (kls == null) {
        				break;
        			}
        			paramsClass = Class.forName(kls.getCanonicalName() + "$LayoutParams");
        			break;
        		} catch (Exception e) {
    				kls = kls.getSuperclass();
        		}
        	}
        	// Three failures end here as a RuntimeException, which stops construction: a null
        	// paramsClass, a missing constructor that takes ViewGroup.LayoutParams, or a
        	// constructor that throws.
        	try {	
    			Constructor<?> paramsClassContructor = paramsClass.getDeclaredConstructor(ViewGroup.LayoutParams.class);
    			// The source is a plain ViewGroup.LayoutParams, so only width and height (both
    			// MATCH_PARENT) carry over; only the type of the params changes.
    			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) paramsClassContructor.newInstance(getLayoutParams());
    			setLayoutParams(params);
            	
        	}
        	catch (Exception e2) {
        		throw new RuntimeException("failed to create layout params for root " + root);        		
        	}
        	
        }
        
        
	}
	
	// -- View Helper Methods --------------------------------------------------
	public int dipToPx(int dip) {
	    // Converts through ViewUtils.dpToPx, and the int cast drops any fraction; ToggleSwitch
	    // converts its margin with the same ViewUtils call.
	    return (int) ViewUtils.dpToPx(dip, getContext());
	}
	
	/**
	 * applyDimension multiplies by the display's scaledDensity, and the cast truncates the result;
	 * e.g. 16sp at scaledDensity 2.0 is 32px, while 16sp at 1.65 is 26.4 and becomes 26.
	 */
	public int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());	
	}
	
	/**
	 * Looks the name up in the shared ViewIdRegistry table, then searches only this view's
	 * subtree. It returns null when the name was never registered or when the id belongs to a view
	 * outside this tree.
	 */
	public View findViewByName(String id) {
		Integer vid = ViewIdRegistry.idsByName.get(id);
		return vid == null ? null : findViewById(vid);
	}
}
