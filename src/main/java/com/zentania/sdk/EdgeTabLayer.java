package com.zentania.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_ALPHA;

// The dismiss target near the bottom of the screen; a bubble dropped on it is painted into its bitmap.
class EdgeTabLayer extends AnimatedLayer {

    private static final float DISMISS_POINT_Y = 0.85F;
    private static final int duration = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap canvasBitmap;
    private boolean highlighted;

    EdgeTabLayer(Context context, ContextHandler scheduler) {
        super(context, scheduler);
    }

    synchronized void highlight(boolean animate) {
        highlighted = true;
        setNeedsRepaint(true);
    }

    synchronized void unhighlight(boolean animate) {
        highlighted = false;
        setNeedsRepaint(true);
    }

    synchronized void reveal(Action callback) {
        if (canvasBitmap != null) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
        }
        animators.get(PROPERTY_ALPHA).prepare().setCurrent(0).setTarget(255).start(duration, callback);
    }

    synchronized void conceal(Action callback) {
        animators.get(PROPERTY_ALPHA).prepare().setCurrent(alpha).setTarget(0).start(duration, callback);
    }

    synchronized Bitmap getCanvasBitmap() {
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(Math.max(width, 1) * 2, Math.max(height, 1) * 2, Bitmap.Config.ARGB_8888);
        }
        return canvasBitmap;
    }

    @Override
    synchronized void draw(Canvas canvas) {
        float cx = viewWidth / 2f;
        float cy = viewHeight * DISMISS_POINT_Y;
        float radius = width / 2f * (highlighted ? 1.4f : 1f);
        paint.setColor(highlighted ? 0xffd03030 : 0xff606060);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, radius, paint);
        if (canvasBitmap != null) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(canvasBitmap, cx - canvasBitmap.getWidth() / 2f, cy - canvasBitmap.getHeight() / 2f, paint);
        }
    }
}
