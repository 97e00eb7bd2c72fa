// Stand-in for ObservableScrollView of android-observablescrollview (com.github.ksoichiro, no jar served):
// a platform ScrollView that reports scrolling, the down motion and the up/cancel motion to ObservableScrollViewCallbacks.
package com.peldavio.feeds.ObservablescrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView implements Scrollable {

	private ObservableScrollViewCallbacks callbacks;
	private int downScrollY;
	private boolean firstScroll;
	private boolean dragging;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (callbacks != null) {
			callbacks.onScrollChanged(t, firstScroll, dragging);
			firstScroll = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			firstScroll = dragging = true;
			downScrollY = getScrollY();
			if (callbacks != null) {
				callbacks.onDownMotionEvent();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			if (callbacks != null) {
				int y = getScrollY();
				callbacks.onUpOrCancelMotionEvent(y > downScrollY ? ScrollState.UP : y < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollVerticallyTo(int y) {
		scrollTo(0, y);
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
	}

	// Part of Scrollable; this app hands no interception group over
	@Override
	public void setTouchInterceptionViewGroup(ViewGroup layout) {
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		callbacks = listener;
	}
}
