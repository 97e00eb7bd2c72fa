package com.zentania.sdk;

/**
 * A deferred callback; PropertyAnimator and the layers run it on its ContextHandler.
 */
abstract class Action implements Runnable {

    final ContextHandler handler;

    Action(ContextHandler handler) {
        this.handler = handler;
    }

    abstract void perform();

    @Override
    public void run() {
        perform();
    }
}
