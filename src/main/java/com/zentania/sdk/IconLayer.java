package com.zentania.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_ALPHA;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_X;
import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_Y;

// The floating bubble: the mini-app's icon on its colour, with a badge. It is dragged and flung, docks at the
// nearer screen edge, and snaps to the dismiss point (telling the listener "oiimz" 0 on, 1 off) while docking is enabled.
class IconLayer extends AnimatedLayer {

    static final String TAG_DISMISS = "oiimz";
    private static final int settleDuration = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF iconBounds = new RectF();
    private final Object hideToken = new Object();
    private int bubbleColor = 0xff3f7fbf;
    private Bitmap iconBitmap;
    private int badgeNumber;
    private boolean badgeVisible;
    private boolean active = true;
    private boolean dragging;
    private boolean dockEnabled;
    private boolean overDismissPoint;
    private boolean settling;
    private int dismissX = Integer.MIN_VALUE;
    private int dismissY;

    IconLayer(Context context, ContextHandler scheduler) {
        super(context, scheduler);
    }

    // The bubble's window holds the icon and the badge above its corner.
    synchronized int getBubbleWidth() {
        return width + width / 3;
    }

    synchronized int getBubbleHeight() {
        return height + height / 3;
    }

    synchronized void setBubbleColor(int color) {
        bubbleColor = color;
        setNeedsRepaint(true);
    }

    synchronized void setIcon(byte[] icon, boolean repaint) {
        setIconBitmap(icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null);
        setNeedsRepaint(repaint);
    }

    synchronized void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
        setNeedsRepaint(true);
    }

    synchronized void setActive(boolean active) {
        this.active = active;
        setNeedsRepaint(true);
    }

    synchronized void setBadgeNumber(int number) {
        badgeNumber = number;
        setNeedsRepaint(true);
    }

    synchronized void setBadgeVisible(boolean visible, boolean animate) {
        badgeVisible = visible;
        setNeedsRepaint(true);
    }

    synchronized void setBadgeShown(boolean shown) {
        setBadgeVisible(shown, false);
    }

    // The x of the icon's centre docked at the edge nearer to where it is going: reveal 0 is half over the edge,
    // 1 has the whole bubble inside it.
    synchronized int getEdgeX(int reveal) {
        return edgeX(getTargetX() < viewWidth / 2 ? -1 : 1, reveal);
    }

    private int edgeX(int side, int reveal) {
        return side < 0 ? reveal * getBubbleWidth() / 2 : viewWidth - reveal * getBubbleWidth() / 2;
    }

    synchronized void peekIn(int duration, Action callback) {
        showTab(duration, true, callback);
    }

    synchronized void showTab(int duration, boolean fromEdge, Action callback) {
        if (fromEdge) {
            setPosition(getEdgeX(0), posY);
        }
        animators.get(PROPERTY_ALPHA).prepare().setCurrent(alpha).setTarget(255).start(duration, null);
        animateTo(getEdgeX(1), posY, duration, callback);
    }

    synchronized void collapse(int duration, Action callback) {
        animateTo(getEdgeX(0), posY, duration, callback);
    }

    // Runs the action after the delay unless a later call comes first; null only cancels.
    synchronized void hideAfter(int delay, Action callback) {
        scheduler.cancel(hideToken);
        if (callback != null) {
            scheduler.postDelayed(callback, delay, hideToken);
        }
    }

    synchronized void setDismissPoint(int x, int y) {
        dismissX = x;
        dismissY = y;
    }

    synchronized void setDockEnabled(boolean enabled) {
        dockEnabled = enabled;
    }

    synchronized void setDragging(boolean dragging) {
        this.dragging = dragging;
        scaleX = 1;
        if (dragging) {
            overDismissPoint = false;
        } else if (!overDismissPoint) {
            animateTo(getEdgeX(1), clampY(posY), settleDuration, null);
        }
    }

    synchronized void fling(float velocityX, float velocityY) {
        int x = Math.abs(velocityX) > Math.abs(velocityY) ? edgeX(velocityX < 0 ? -1 : 1, 1) : getEdgeX(1);
        animateTo(x, clampY(posY), settleDuration, null);
    }

    synchronized void stopAnimation() {
        stopPosition();
        settling = false;
    }

    // Lifts the bubble under the finger.
    synchronized void raise() {
        scaleX = 1.2f;
        setNeedsRepaint(true);
    }

    synchronized void dragTo(int x, int y) {
        boolean overDismiss = dockEnabled && dismissX != Integer.MIN_VALUE
                && Math.hypot(x - dismissX, y - dismissY) < width * 1.5;
        if (overDismiss != overDismissPoint) {
            overDismissPoint = overDismiss;
            if (listener != null) {
                listener.onTagChanged(this, TAG_DISMISS, overDismiss ? 0 : 1);
            }
        }
        if (overDismiss) {
            if (!settling) {
                animateTo(dismissX, dismissY, settleDuration / 2, null);
            }
        } else {
            stopAnimation();
            setPosition(x, y);
        }
    }

    synchronized boolean isSettling() {
        return settling && isMoving();
    }

    synchronized boolean isAtTarget() {
        return posX == getTargetX() && posY == getTargetY();
    }

    private void animateTo(int x, int y, int duration, Action callback) {
        settling = true;
        animators.get(PROPERTY_X).prepare().setCurrent(posX).setTarget(x).start(duration, callback);
        animators.get(PROPERTY_Y).prepare().setCurrent(posY).setTarget(y).start(duration, null);
    }

    private int clampY(int y) {
        return Math.max(height / 2, Math.min(viewHeight - height / 2, y));
    }

    @Override
    synchronized void draw(Canvas canvas) {
        canvas.translate(posX, posY);
        drawTo(canvas);
    }

    // Draws the bubble centred on the canvas origin.
    synchronized void drawTo(Canvas canvas) {
        int layerAlpha = active ? alpha : alpha / 2;
        float radius = width / 2f * scaleX;
        paint.setColor(bubbleColor);
        paint.setAlpha(layerAlpha);
        canvas.drawCircle(0, 0, radius, paint);
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            float inset = radius * 0.7f;
            iconBounds.set(-inset, -inset, inset, inset);
            paint.setAlpha(layerAlpha);
            canvas.drawBitmap(iconBitmap, null, iconBounds, paint);
        }
        if (badgeVisible) {
            float badgeRadius = width / 5f;
            paint.setColor(Color.RED);
            paint.setAlpha(layerAlpha);
            canvas.drawCircle(radius * 0.8f, -radius * 0.8f, badgeRadius, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(layerAlpha);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgeRadius * 1.2f);
            canvas.drawText(String.valueOf(badgeNumber), radius * 0.8f, -radius * 0.8f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
