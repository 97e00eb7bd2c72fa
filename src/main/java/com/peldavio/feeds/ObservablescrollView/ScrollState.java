/*
 * Scroll direction reported to callbacks when a touch gesture ends or is cancelled.
 */
package com.peldavio.feeds.ObservablescrollView;

public enum ScrollState {
    STOP, UP, DOWN
}
