/*
 * Hosts the layers on one plain View that runs its own frame loop. scheduleRedraw() posts an
 * invalidate carrying a sentinel rectangle, and the overridden invalidate() turns it into one step
 * of all layers followed by a new post. The loop starts when the view first gets a width above 1
 * and stops when the width shrinks to 1 or less.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import org.jetbrains.annotations.NotNull;

class AnimatedUIView extends LayerHost {

    private View canvasView;
    /**
     * Set by any invalidation or by a layer step that reports a change; draw() paints only while
     * it is set.
     */
    private boolean dirty;
    private boolean sized;

    AnimatedUIView(Context context, Callback listener) {
        super(context, listener);

        canvasView = new View(context) {
            @Override
            public void invalidate(int left, int top, int right, int bottom) {
                // The rectangle (-1, -2, -3, -4) marks an animation frame posted by scheduleRedraw()
                if (left == -1 && top == -2 && right == -3 && bottom == -4) {
                    dirty |= updateLayers();
                    if (dirty) super.invalidate();
                    // Reposting only while sized lets onSizeChanged() end the loop.
                    if (sized) scheduleRedraw();
                } else {
                    markLayersDirty();
                    super.invalidate(left, top, right, bottom);
                }
            }

            @Override
            public void invalidate() {
                super.invalidate();
                markLayersDirty();
            }

            @Override
            public void invalidate(@NotNull Rect dirty) {
                super.invalidate(dirty);
                markLayersDirty();
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                log("<367>" + w + "<24>" + h + "<22>");

                // A width of 1 is the layers' default view size, so anything wider is a real
                // measurement.
                if (w > 1) {
                    resizeLayers(w, h);
                    sized = true;
                    scheduleRedraw();
                } else {
                    sized = false;
                }
            }

            @Override
            public void draw(@NotNull Canvas canvas) {
                // super.draw() is not called, so the view paints nothing of its own.
                if (dirty) {
                    drawLayers(canvas);
                    dirty = false;
                }
            }
        };

        this.attachView(canvasView);
        canvasView.setWillNotDraw(false);
        log("<368>");
    }

    @Override
    void markLayersDirty() {
        super.markLayersDirty();
        dirty = true;
    }

    boolean scheduleRedraw() {
        // On API 16 and later the invalidate waits for the next animation frame; earlier versions
        // post it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            canvasView.postInvalidateOnAnimation(-1, -2, -3, -4);
        } else {
            canvasView.postInvalidate(-1, -2, -3, -4);
        }

        return true;
    }

    @Override
    void log(String message) {
        Logger.log("<369>", message);
    }

    static void logDebug(String message) {
        Logger.debug("<369>", message);
    }
}
