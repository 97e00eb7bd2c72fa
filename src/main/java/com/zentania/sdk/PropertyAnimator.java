package com.zentania.sdk;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * Steps one property of a layer from currentValue to targetValue over a duration. The layer calls step() on
 * each frame and reads value; start, end and cancel go to the ValueCallback on its ContextHandler.
 */
class PropertyAnimator {

    private static final int START = 0;
    private static final int END = 1;
    private static final int CANCEL = 2;

    float currentValue;
    float targetValue;
    float value;
    boolean running;

    private final Interpolator interpolator;
    private final int propertyId;
    private final ValueCallback callback;
    private long startTime;
    private int duration;
    private Action endAction;
    private Action delayedAction;

    PropertyAnimator(Interpolator interpolator, int propertyId, ValueCallback callback) {
        this.interpolator = interpolator;
        this.propertyId = propertyId;
        this.callback = callback;
    }

    /** Puts the property at the value, with nothing left to animate. */
    synchronized PropertyAnimator setValue(float value) {
        this.value = value;
        this.currentValue = value;
        this.targetValue = value;
        return this;
    }

    /** Stops the animation (telling the callback) and starts the next one from where the property is now. */
    synchronized PropertyAnimator prepare() {
        interrupt();
        reset();
        return this;
    }

    synchronized PropertyAnimator setCurrent(float current) {
        this.currentValue = current;
        this.value = current;
        return this;
    }

    /** A new target for a running animation steps on from the present value. */
    synchronized PropertyAnimator setTarget(float target) {
        if (running) {
            currentValue = value;
            startTime = SystemClock.uptimeMillis();
        }
        this.targetValue = target;
        return this;
    }

    synchronized void start(int duration, Action endAction) {
        this.duration = duration;
        this.endAction = endAction;
        this.startTime = SystemClock.uptimeMillis();
        this.running = true;
        deliver(START);
    }

    /** Stops a running animation where it is, and drops a pending then(). */
    synchronized PropertyAnimator interrupt() {
        cancelDelayed();
        if (running) {
            running = false;
            endAction = null;
            deliver(CANCEL);
        }
        return this;
    }

    /** Runs the action on its handler after the delay, unless the animator is interrupted first. */
    synchronized void then(int delay, Action action) {
        cancelDelayed();
        delayedAction = action;
        action.handler.postDelayed(action, delay, this);
    }

    /** Advances the animation to now; returns whether the value moved. */
    synchronized boolean step() {
        if (!running) {
            return false;
        }

        float progress = duration <= 0 ? 1 : (SystemClock.uptimeMillis() - startTime) / (float) duration;
        if (progress >= 1) {
            value = targetValue;
            currentValue = targetValue;
            running = false;
            deliver(END);
            if (endAction != null) {
                endAction.handler.post(endAction);
                endAction = null;
            }
        } else {
            value = currentValue + (targetValue - currentValue) * interpolator.getInterpolation(Math.max(0, progress));
        }
        return true;
    }

    /** Forgets the animation silently, keeping the present value. */
    synchronized void reset() {
        cancelDelayed();
        running = false;
        endAction = null;
        currentValue = value;
        targetValue = value;
    }

    private void cancelDelayed() {
        if (delayedAction != null) {
            delayedAction.handler.cancel(this);
            delayedAction = null;
        }
    }

    private void deliver(final int event) {
        callback.handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == START) {
                    callback.onAnimationStart(propertyId);
                } else if (event == END) {
                    callback.onAnimationEnd(propertyId);
                } else {
                    callback.onAnimationCancel(propertyId);
                }
            }
        });
    }
}
