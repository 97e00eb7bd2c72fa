/*
 * Dims the screen by filling the canvas with black at the layer's alpha; show() fades it in from 0
 * to 120, and fadeTo() animates from the alpha the layer has at run time to a new value.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import static com.zentania.sdk.AnimatedLayer.PropertyId.PROPERTY_ALPHA;

class FadeLayer extends AnimatedLayer {

    FadeLayer(Context context, ContextHandler scheduler) {
        super(context, scheduler);
    }

    @Override
    void draw(Canvas canvas) {
        // Shifting alpha into the top byte gives black at that alpha; for example, 120 becomes
        // 0x78000000.
        canvas.drawColor(alpha << 24);
    }

    @Override
    void log(String message) {
        Logger.log("<10>", message);
    }

    public void show(int duration, Action callback) {
        animateAlphaRangeWithCallback(0, 120, duration, callback);
        setLayerVisibility(View.VISIBLE);
    }

    public void fadeTo(final int endValue, final int duration) {
        animators.get(PROPERTY_ALPHA).prepare().then(0, new Action(scheduler){
            @Override
            void perform() {
                animateAlphaRangeWithCallback(alpha, endValue, duration, null);
            }
        });
    }
}
