package com.zentania.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel inside the sidebar's apps area that may consume the Back key.
 */
class BaseOverlayView extends FrameLayout {

	BaseOverlayView(Context context) {
		super(context);
	}

	/** Back closes an attached panel: it takes itself out of its parent and reports the press as used. */
	boolean handleBack() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
			return true;
		}
		return false;
	}
}
