package com.peldavio.feeds.ObservablescrollView;

/**
 * Callbacks for the scroll and touch events of a {@link Scrollable} view.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * Called when the scroll view is scrolling.
     *
     * @param scrollY     The current vertical scroll position.
     *                    If needs absolute y value use {@link Scrollable#getCurrentScrollY()}.
     * @param firstScroll True when it is called the first time in the current scrolling.
     * @param dragging    True when the view is being dragged.
     */
    void onScrollChanged(int scrollY,  boolean firstScroll, boolean dragging);

    /**
     * Called when the down-motion event is dispatched.
     */
    void onDownMotionEvent();

    /**
     * Called when the up-motion or cancel event is dispatched.
     *
     * @param scrollState The scroll state at this event.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
