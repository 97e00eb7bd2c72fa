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
        canvas.drawColor(alpha << 24);
    }

    @Override
    void log(String message) {
        ZentaniaUtils.log("<10>", message);
    }

    public void show(int duration, Action callback) {
        animateAlphaRangeWithCallback(0, 120, duration, callback);
        setVisibility(View.VISIBLE);
    }

    public void fadeTo(final int endValue, int duration, final Action callback) {
        animators.get(PROPERTY_ALPHA).prepare().then(duration, new Action(scheduler){
            @Override
            void execute() {
                animateAlphaRangeWithCallback(alpha, 0, endValue, callback);
            }
        });
    }
}
