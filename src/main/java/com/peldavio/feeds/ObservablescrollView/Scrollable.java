/*
 * Lets a scrollable view's position be read, set in code, and observed through
 * ObservableScrollViewCallbacks.
 */
package com.peldavio.feeds.ObservablescrollView;

import android.view.ViewGroup;

public interface Scrollable {
    void scrollVerticallyTo(int y);
    int getCurrentScrollY();
    void setTouchInterceptionViewGroup(ViewGroup layout);
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
}
