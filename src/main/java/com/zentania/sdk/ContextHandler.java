package com.zentania.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Handler wrapper: runnables posted with a token can be cancelled by that token, and postUnique keeps only the
 * latest runnable per token. After shutdown() nothing more runs on it.
 */
class ContextHandler {

    private static ContextHandler instance;

    private final Handler handler;
    private volatile boolean shutDown;

    ContextHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    static synchronized ContextHandler getInstance() {
        if (instance == null || instance.shutDown) {
            instance = new ContextHandler(Looper.getMainLooper());
        }
        return instance;
    }

    static ContextHandler getDefault() {
        return getInstance();
    }

    static ContextHandler create() {
        return new ContextHandler(Looper.getMainLooper());
    }

    Handler getHandler() {
        return handler;
    }

    void post(Runnable runnable) {
        postDelayed(runnable, 0, null);
    }

    void enqueue(Runnable runnable) {
        post(runnable);
    }

    void execute(Runnable runnable) {
        post(runnable);
    }

    void postWithToken(Runnable runnable, Object token) {
        postDelayed(runnable, 0, token);
    }

    void schedule(Runnable runnable, Object token) {
        postDelayed(runnable, 0, token);
    }

    void schedule(Runnable runnable, int delay, Object token) {
        postDelayed(runnable, delay, token);
    }

    void scheduleDelayed(Runnable runnable, int delay, Object token) {
        postDelayed(runnable, delay, token);
    }

    void postDelayed(Runnable runnable, int delay, Object token) {
        if (!shutDown) {
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + Math.max(0, delay));
        }
    }

    /** Drops what is still pending under the token, then posts the runnable under it. */
    void postUnique(Runnable runnable, Object token) {
        cancel(token);
        postDelayed(runnable, 0, token);
    }

    void cancel(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    void cancelAll(Object token) {
        cancel(token);
    }

    void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }

    void requestRedraw(final View view) {
        post(new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
    }

    void shutdown() {
        shutDown = true;
        cancelAll();
    }
}
