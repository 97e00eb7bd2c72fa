package com.zentania.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SidebarAnimation extends Animation {

	private final View view;
	private final int expandedWidth;
	private int fromWidth;
	private int toWidth;

	SidebarAnimation(View view, int expandedWidth) {
		this.view = view;
		this.expandedWidth = expandedWidth;
	}

	void prepareExpand() {
		fromWidth = currentWidth();
		toWidth = expandedWidth;
	}

	void prepareCollapse() {
		fromWidth = currentWidth();
		toWidth = 0;
	}

	int getExpandedWidth() {
		return expandedWidth;
	}

	private int currentWidth() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		return params != null ? Math.max(params.width, 0) : 0;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = (int)(fromWidth + (toWidth - fromWidth) * interpolatedTime);
			view.requestLayout();
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
