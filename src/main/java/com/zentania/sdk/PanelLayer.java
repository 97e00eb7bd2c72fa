package com.zentania.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_X;

class PanelLayer extends AnimatedLayer {

    private Bitmap bitmap;
    private int offsetX;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    PanelLayer(Context context, ContextHandler scheduler) {
        super(context, scheduler);
    }

    synchronized void slideTo(int x, int duration, Action callback) {
        animators.get(PROPERTY_X).prepare().setCurrent(posX).setTarget(x).start(duration, callback);
    }

    // Slides in from off the left edge.
    synchronized void slideIn(int x, int duration) {
        int from = -(bitmap != null ? bitmap.getWidth() : viewWidth);
        animators.get(PROPERTY_X).prepare().setCurrent(from).setTarget(x).start(duration, null);
        posX = from;
        offsetX = 0;
    }

    synchronized void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        setNeedsRepaint(true);
    }

    synchronized void clear() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        setNeedsRepaint(true);
    }

    synchronized void setBitmap(Bitmap bitmap, boolean repaint) {
        this.bitmap = bitmap;
        setNeedsRepaint(repaint);
    }

    @Override
    synchronized void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, posX + offsetX, 0, paint);
        }
    }
}
