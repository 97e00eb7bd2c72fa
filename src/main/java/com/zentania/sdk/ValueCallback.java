package com.zentania.sdk;

/**
 * Start, end and cancel of a PropertyAnimator, delivered on the given ContextHandler.
 */
abstract class ValueCallback {

    final ContextHandler handler;

    ValueCallback(ContextHandler handler) {
        this.handler = handler;
    }

    public void onAnimationStart(int propertyId) {
    }

    public void onAnimationEnd(int propertyId) {
    }

    public void onAnimationCancel(int propertyId) {
    }
}
