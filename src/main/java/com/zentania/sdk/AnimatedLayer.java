/*
 * Holds the animated state of one drawable layer (position, alpha, scale, size, visibility) and
 * drives it through five animators, one per property, kept in a table keyed by PropertyId. Each
 * frame, a host calls update(true) to step the running animators into the fields and lay the layer
 * out again, then calls render() to draw it through the subclass's draw(). Animator start and end
 * events come back through one shared callback and are re-posted on the scheduler to the Listener.
 * The inner Notifier reports size, visibility and position only when they differ from the last
 * value sent. All state is guarded by the layer's monitor, and release() stops the posted start
 * and end callbacks from reaching the listener.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Hashtable;

import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_ALPHA;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_SCALE_X;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_SCALE_Y;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_X;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_Y;

/**
 * Subclasses supply draw() and may override layout() and shouldLayout(); the base class keeps the
 * fields below in step with the animators.
 */
abstract class AnimatedLayer {

    protected final Context context;
    /**
     * Also given to the Notifier and to every Action built here, so listener callbacks and delayed
     * alpha starts go through the scheduler that release() cancels.
     */
    protected ContextHandler scheduler;

    protected boolean visible;
    /**
     * Set by every property change and returned by update(); render() clears it.
     */
    protected boolean needsRepaint;
    protected boolean needsLayout;
    /**
     * Becomes false only when onAnimationEnd() finds every animator stopped; update() skips
     * stepping while it is false.
     */
    protected boolean running;
    protected boolean finished;
    /**
     * Once set, the posted start and end runnables skip the listener and only log.
     */
    protected boolean released;

    protected long startTime;
    protected long lastUpdateTime;
    protected long frameTime;

    protected int alpha;
    protected float scaleX;
    protected float scaleY;

    protected int posX;
    protected int posY;

    protected int width;
    protected int height;
    /**
     * Starts at 1, and the view host passes only widths above 1, so the first real size always
     * differs and triggers layout in setViewSize().
     */
    protected int viewWidth = 1;
    protected int viewHeight = 1;

    protected Interpolator interpolator;
    /**
     * One animator per PropertyId, filled in the constructor; every getter below assumes all five
     * keys are present.
     */
    protected Hashtable<Integer, PropertyAnimator> animators;
    protected Listener listener;

    /**
     * Passed with both the move-start and the move-end posts, so those two kinds share one token
     * on the scheduler.
     */
    private Object moveToken = new Object();
    protected Notifier notifier;
    protected Action pendingAction;

    AnimatedLayer(Context context, ContextHandler scheduler) {
        this.context = context;
        this.alpha = 0xff;
        this.scaleX = 1;
        this.scaleY = 1;
        this.running = true;
        this.needsRepaint = true;
        this.needsLayout = true;
        this.visible = true;
        this.finished = false;
        this.startTime = System.currentTimeMillis();
        this.lastUpdateTime = startTime;
        // One decelerating interpolator is shared by all five animators.
        this.interpolator = new DecelerateInterpolator(1);
        this.scheduler = scheduler;
        this.notifier = new Notifier(this.scheduler);

        // One callback serves every animator; the id it receives says which property started,
        // ended or was cancelled.
        ValueCallback callback = new ValueCallback(this.scheduler) {
            @Override
            public void onAnimationStart(int id) {
                AnimatedLayer.this.onAnimationStart(id);
            }

            @Override
            public void onAnimationEnd(int id) {
                AnimatedLayer.this.onAnimationEnd(id);
            }

            @Override
            public void onAnimationCancel(int id) {
                AnimatedLayer.this.onAnimationCancel(id);
            }
        };

        this.animators = new Hashtable<>();
        // Each animator is seeded with the field's current value: 0 for X and Y at this point, 255
        // for alpha, and 1 for both scales.
        this.animators.put(PROPERTY_X, new PropertyAnimator(interpolator, PROPERTY_X, callback).setValue(posX));
        this.animators.put(PROPERTY_Y, new PropertyAnimator(interpolator, PROPERTY_Y, callback).setValue(posY));
        this.animators.put(PROPERTY_ALPHA, new PropertyAnimator(interpolator, PROPERTY_ALPHA, callback).setValue(alpha));
        this.animators.put(PROPERTY_SCALE_X, new PropertyAnimator(interpolator, PROPERTY_SCALE_X, callback).setValue(scaleX));
        this.animators.put(PROPERTY_SCALE_Y, new PropertyAnimator(interpolator, PROPERTY_SCALE_Y, callback).setValue(scaleY));
    }

    /**
     * Runs under the layer lock when an animator starts; it marks the layer as running again and
     * queues listener calls instead of calling the listener directly.
     */
    private synchronized void onAnimationStart(int id) {
        log("<11>" + propertyName(id) + "<12>" + animators.get(id).currentValue + "<13>" + animators.get(id).targetValue + "<14>");
        finished = false;
        running = true;

        if (!released) {
            // Either X or Y starting counts as a move start, so starting both together posts
            // onMoveStart twice.
            if (id == PROPERTY_X || id == PROPERTY_Y) {
                scheduler.postWithToken(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because release() may run between
                        // posting and execution.
                        if (!released) {
                            // update(false) applies any pending layout without stepping the
                            // animators, so the listener sees a laid-out layer.
                            update(false);
                            listener.onMoveStart(AnimatedLayer.this);
                        } else {
                            log("<15>");
                        }
                    }
                }, moveToken);
            }

            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        update(false);
                        listener.onPropertyStart(AnimatedLayer.this, id);
                    } else {
                        log("<16>");
                    }
                }
            });
        }
    }

    /**
     * The layer is finished only when no animator is still running: if alpha ends while X still
     * runs, finished stays false and running stays true.
     */
    private synchronized void onAnimationEnd(int id) {
        log("<17>" + propertyName(id) + "<12>" + animators.get(id).currentValue + "<13>" + animators.get(id).targetValue + "<14>");

        finished = true;
        for (PropertyAnimator animator : animators.values()) {
            finished &= !animator.running;
        }
        running = !finished;

        if (!released) {
            if (id == PROPERTY_X || id == PROPERTY_Y) {
                // A move end fires only after both X and Y have stopped, so a diagonal move
                // reports one end, after its later axis finishes.
                if (!isMoving()) {
                    scheduler.postWithToken(new Runnable() {
                        @Override
                        public void run() {
                            // isMoving() is checked again because a new move may have begun before
                            // this runnable ran.
                            if (!released && !isMoving()) {
                                update(false);
                                listener.onMoveEnd(AnimatedLayer.this);
                            } else if (released) {
                                log("<18>");
                            }
                        }
                    }, moveToken);

                    // Position notifications are suppressed while the layer is moving, so the
                    // final position is reported here once the move stops.
                    notifier.notifyPositionChanged();
                }
            }

            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        update(false);
                        listener.onPropertyEnd(AnimatedLayer.this, id);
                    } else {
                        log("<19>");
                    }
                }
            });
        }
    }

    private synchronized void onAnimationCancel(int id) {
        log("<20>" + propertyName(id) + "<12>" + animators.get(id).currentValue + "<13>" + animators.get(id).targetValue + "<14>");
    }

    /**
     * True while either position animator runs; this also holds back position notifications.
     */
    synchronized boolean isMoving() {
        return animators.get(PROPERTY_X).running || animators.get(PROPERTY_Y).running;
    }

    synchronized boolean isMovingY() {
        return animators.get(PROPERTY_Y).running;
    }

    synchronized boolean isMovingX() {
        return animators.get(PROPERTY_X).running;
    }

    /**
     * Covers position and alpha only; scale animations do not count.
     */
    synchronized boolean isAnimating() {
        return animators.get(PROPERTY_X).running
                || animators.get(PROPERTY_Y).running
                || animators.get(PROPERTY_ALPHA).running;
    }

    synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every property setter calls this, so the next update() lays the layer out and the next frame
     * repaints it.
     */
    private synchronized void markChanged() {
        this.needsRepaint = true;
        this.needsLayout = true;
    }

    /**
     * Prepares the alpha animator and hands it the new value before storing the field; every
     * direct setter below follows the same pattern.
     */
    synchronized void setLayerAlpha(int alpha) {
        animators.get(PROPERTY_ALPHA).prepare().setValue(alpha);
        this.alpha = alpha;
        markChanged();
    }

    synchronized void setX(int posX) {
        animators.get(PROPERTY_X).prepare().setValue(posX);
        this.posX = posX;
        markChanged();
        // notifyPositionChanged() sends nothing while a move runs or when the position equals the
        // last one reported.
        notifier.notifyPositionChanged();
    }

    synchronized void setY(int posY) {
        animators.get(PROPERTY_Y).prepare().setValue(posY);
        this.posY = posY;
        markChanged();
        notifier.notifyPositionChanged();
    }

    synchronized void setPosition(int x, int y) {
        animators.get(PROPERTY_X).prepare().setValue(x);
        animators.get(PROPERTY_Y).prepare().setValue(y);
        this.posY = y;
        this.posX = x;
        markChanged();
        notifier.notifyPositionChanged();
    }

    /**
     * With no move running this jumps at once. During a move it only changes the X and Y targets,
     * so the animation continues toward the new point and its end reports the final position.
     */
    synchronized void moveTo(int x, int y) {
        if (!isMoving()) {
            setPosition(x, y);
        } else {
            animators.get(PROPERTY_X).setTarget(x);
            animators.get(PROPERTY_Y).setTarget(y);
            markChanged();
            notifier.notifyPositionChanged();
        }
    }

    /**
     * Prepares both position animators without giving them a value, leaving posX and posY as they
     * are.
     */
    synchronized void stopPosition() {
        animators.get(PROPERTY_X).prepare();
        animators.get(PROPERTY_Y).prepare();
    }

    /**
     * The position notifier compares only posX and posY, so a change of scale alone sends no
     * callback.
     */
    synchronized void setScaleX(float scaleX) {
        animators.get(PROPERTY_SCALE_X).prepare().setValue(scaleX);
        this.scaleX = scaleX;
        markChanged();
        notifier.notifyPositionChanged();
    }

    synchronized void setScaleY(float scaleY) {
        animators.get(PROPERTY_SCALE_Y).prepare().setValue(scaleY);
        this.scaleY = scaleY;
        markChanged();
        notifier.notifyPositionChanged();
    }

    /**
     * Any value other than View.VISIBLE, GONE included, hides the layer; getVisibility() then
     * reports INVISIBLE.
     */
    final synchronized void setLayerVisibility(int visibility) {
        log("<21>" + visibility + "<22>");
        boolean visible = visibility == View.VISIBLE;
        if (this.visible != visible) {
            this.visible = visible;
            this.needsRepaint = true;
        }
        // Called even when nothing changed; the Notifier drops a repeat of the last visibility it
        // sent.
        notifier.notifyVisibilityChanged();
    }

    /**
     * Changes only the stored size, not the repaint or layout flags; the Notifier reports the size
     * only if it differs from the last one sent.
     */
    final synchronized void setSize(int width, int height) {
        log("<23>" + width + "<24>" + height + "<22>");
        this.width = width;
        this.height = height;
        notifier.notifySizeChanged();
    }

    final synchronized void setSize(int size) {
        setSize(size, size);
    }

    synchronized int getAlpha() {
        return alpha;
    }

    synchronized int getLayerX() {
        return posX;
    }

    synchronized int getLayerY() {
        return posY;
    }

    synchronized int getWidth() {
        return width;
    }

    synchronized int getHeight() {
        return height;
    }

    synchronized int getVisibility() {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    synchronized void setNeedsRepaint(boolean needsRepaint) {
        this.needsRepaint = needsRepaint;
    }

    /**
     * Called once per frame with advance true, and with false from posted callbacks that only need
     * pending layout applied; it returns whether the layer must be redrawn.
     */
    protected final synchronized boolean update(boolean advance) {
        if (running && advance) {
            // Stepping may move the layer, and by default shouldLayout() asks for a relayout while
            // the layer is moving.
            needsRepaint |= updateAnimators();
            needsLayout |= shouldLayout();
        }

        // Layout runs at most once per call, after the animators have written their values into
        // the fields.
        if (needsLayout) {
            layout();
            needsLayout = false;
        }

        return needsRepaint;
    }

    protected synchronized void layout() {
        needsLayout = false;
    }

    protected boolean shouldLayout() {
        return isMoving();
    }

    void draw(Canvas canvas) {
    }

    /**
     * Walks every animator, steps the running ones and copies their values into the fields through
     * setPropertyValue().
     */
    protected synchronized boolean updateAnimators() {
        boolean animated = false;

        if (running) {
            for (Integer propertyId : animators.keySet()) {
                PropertyAnimator animator = animators.get(propertyId);

                if (!animator.running) {
                    continue;
                }

                // Once any step has reported a change, animated stays true for the rest of the
                // walk.
                animated |= animator.step();
                if (animated) {
                    setPropertyValue(propertyId, animator.value);
                }
            }
        }

        return animated;
    }

    /**
     * The save/restore pair keeps translations made in draw() from reaching the next layer.
     */
    protected final synchronized void render(Canvas canvas) {
        if (visible) {
            canvas.save();

            draw(canvas);

            canvas.restore();
        }

        // Cleared even while the layer is hidden, so a hidden layer stops reporting itself dirty
        // until something changes.
        needsRepaint = false;
    }

    /**
     * Layout is requested only when the size actually changes, but a repaint is always requested.
     */
    synchronized void setViewSize(int viewWidth, int viewHeight) {
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.needsLayout = true;
        }

        this.needsRepaint = true;
    }

    synchronized void animateAlpha(int targetAlpha, int duration) {
        animateAlphaTo(targetAlpha, duration, null);
    }

    /**
     * Starts from the current alpha field; the float target is passed on unchanged.
     */
    synchronized void animateAlphaTo(float targetAlpha, int duration, Action callback) {
        animateAlphaRangeWithCallback(alpha, targetAlpha, duration, callback);
    }

    synchronized void animateAlphaRange(float fromAlpha, float toAlpha, int duration) {
        animateAlphaRangeWithCallback(fromAlpha, toAlpha, duration, null);
    }

    synchronized void animateAlphaRangeWithCallback(float fromAlpha, float toAlpha, int duration, Action callback) {
        animators.get(PROPERTY_ALPHA).prepare().setCurrent(fromAlpha).setTarget(toAlpha).start(duration, callback);
    }

    /**
     * Interrupts the alpha animator and schedules an Action after the delay. When it runs, the
     * Action prepares the animator again and animates from fromAlpha to toAlpha over duration,
     * passing the callback on.
     */
    synchronized void animateAlphaAfterDelay(final int fromAlpha, final int toAlpha, final int duration, int delay, final Action callback) {
        animators.get(PROPERTY_ALPHA).interrupt().then(delay, new Action(scheduler) {
            @Override
            void perform() {
                animators.get(PROPERTY_ALPHA)
                        .prepare()
                        .setCurrent(fromAlpha)
                        .setTarget(toAlpha)
                        .start(duration, callback);
            }
        });
    }

    synchronized void resetAnimators() {
        for (PropertyAnimator animator : animators.values()) {
            animator.reset();
        }
    }

    synchronized void resetPosition() {
        animators.get(PROPERTY_X).reset();
        animators.get(PROPERTY_Y).reset();
    }

    synchronized void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * The float target is truncated toward zero; for example, 12.7 becomes 12.
     */
    protected synchronized int getTargetX() {
        return (int) animators.get(PROPERTY_X).targetValue;
    }

    protected synchronized int getTargetY() {
        return (int) animators.get(PROPERTY_Y).targetValue;
    }

    protected synchronized int getTargetAlpha() {
        return (int) animators.get(PROPERTY_ALPHA).targetValue;
    }

    protected synchronized int getCurrentX() {
        return (int) animators.get(PROPERTY_X).currentValue;
    }

    protected synchronized int getCurrentY() {
        return (int) animators.get(PROPERTY_Y).currentValue;
    }

    protected synchronized int getCurrentAlpha() {
        return (int) animators.get(PROPERTY_ALPHA).currentValue;
    }

    /**
     * The casts for X, Y and alpha truncate the animated float; ids other than the five PropertyId
     * values are ignored.
     */
    protected synchronized void setPropertyValue(int propertyId, float value) {
        switch (propertyId) {
            case PROPERTY_X:
                posX = (int) value;
                break;

            case PROPERTY_Y:
                posY = (int) value;
                break;

            case PROPERTY_SCALE_X:
                scaleX = value;
                break;

            case PROPERTY_SCALE_Y:
                scaleY = value;
                break;

            case PROPERTY_ALPHA:
                alpha = (int) value;
                break;
        }
    }

    /**
     * Used only to label log messages; an unknown id gives NA.
     */
    protected static String propertyName(int id) {
        switch (id) {
            case PROPERTY_ALPHA:
                return "Alpha";
            case PROPERTY_SCALE_X:
                return "Scale X";
            case PROPERTY_SCALE_Y:
                return "Scale Y";
            case PROPERTY_X:
                return "X";
            case PROPERTY_Y:
                return "Y";
        }

        return "NA";
    }

    /**
     * Clears the listener and sets released so that start and end runnables already queued skip
     * their listener calls, then cancels whatever is pending on the scheduler.
     */
    synchronized void release() {
        this.listener = null;
        this.released = true;
        this.scheduler.cancelAll();
    }

    void log(String message) {
        Logger.log("<25>", message);
    }

    /**
     * Callbacks the layer delivers through the scheduler; this class never calls onTagChanged.
     */
    interface Listener {
        void onMoveStart(AnimatedLayer layer);
        void onMoveEnd(AnimatedLayer layer);
        void onPropertyStart(AnimatedLayer layer, int propertyId);
        void onPropertyEnd(AnimatedLayer layer, int propertyId);
        void onPositionChanged(AnimatedLayer layer, int x, int y);
        void onSizeChanged(AnimatedLayer layer, int width, int height);
        void onVisibilityChanged(AnimatedLayer layer, boolean visible);
        void onTagChanged(AnimatedLayer layer, String tag, int id);
    }

    /**
     * The keys of the animator table and the ids passed to the property callbacks.
     */
    class PropertyId {
        public static final int PROPERTY_X = 1;
        public static final int PROPERTY_Y = 2;
        public static final int PROPERTY_SCALE_X = 3;
        public static final int PROPERTY_SCALE_Y = 4;
        public static final int PROPERTY_ALPHA = 5;
    }

    /**
     * Reports size, visibility and position to the layer's listener, remembering the last value
     * sent so that each change is delivered once.
     */
    class Notifier {
        /**
         * Sentinel meaning nothing has been sent yet; it differs from any ordinary value, so the
         * first real report goes out.
         */
        private static final int UNSET = Integer.MIN_VALUE;

        private ContextHandler scheduler;
        private float lastX = UNSET;
        private float lastY = UNSET;
        private int lastWidth = UNSET;
        private int lastHeight = UNSET;
        private int lastVisibility = UNSET;

        Notifier(ContextHandler scheduler) {
            this.scheduler = scheduler;
        }

        void notifySizeChanged() {
            // With no listener nothing is recorded, so the first report after setListener() is
            // still sent.
            if (listener == null) {
                return;
            }

            // The values are copied into finals now, so the queued runnable reports the size at
            // call time, not at run time.
            final int width = AnimatedLayer.this.width;
            final int height = AnimatedLayer.this.height;

            if (lastWidth != width || lastHeight != height) {
                lastWidth = width;
                lastHeight = height;

                scheduler.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        update(false);
                        listener.onSizeChanged(AnimatedLayer.this, width, height);
                    }
                });
            }
        }

        void notifyVisibilityChanged() {
            if (listener == null) {
                return;
            }

            final int visibility = getVisibility();

            if (lastVisibility == visibility) {
                log("<26>" + getClass().getSimpleName() + "<27>" + getVisibility());
                return;
            }

            lastVisibility = visibility;
            scheduler.enqueue(new Runnable() {
                @Override
                public void run() {
                    listener.onVisibilityChanged(AnimatedLayer.this, visibility == View.VISIBLE);
                }
            });
        }

        void notifyPositionChanged() {
            // Skipped while moving; onAnimationEnd() calls this again once both axes have stopped.
            if (listener == null || released || isMoving()) {
                return;
            }

            final float x = AnimatedLayer.this.posX;
            final float y = AnimatedLayer.this.posY;

            if (lastX != x || lastY != y) {
                log(getClass().getSimpleName() + "<28>" + lastX + "<24>" + lastY + "<29>" + x + "<24>" + y + "<22>");

                lastX = x;
                lastY = y;

                scheduler.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        update(false);
                        // Checked again at run time because a move or a release may have started
                        // after the runnable was queued.
                        if (!released && !isMoving()) {
                            listener.onPositionChanged(AnimatedLayer.this, (int) x, (int) y);
                        } else if (released) {
                            log("<30>");
                        }
                    }
                });
            }
        }
    }
}
