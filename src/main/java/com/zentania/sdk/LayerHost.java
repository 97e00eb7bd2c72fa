/*
 * Owns an ordered list of layers and passes view events on to them: resizing, dirty marking,
 * per-frame updates and drawing, in insertion order so that later layers draw on top. Every
 * traversal holds the list's lock and walks layerArray, and a subclass calls attachView() to
 * supply the view.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

abstract class LayerHost {

    private View view;
    protected final ArrayList<AnimatedLayer> layers = new ArrayList<>();
    protected Context context;
    protected ContextHandler scheduler;
    protected Callback listener;
    /**
     * Snapshot of layers, rebuilt in addLayer(); traversals walk it under the layers lock.
     */
    protected AnimatedLayer[] layerArray;

    public LayerHost(Context context, Callback listener) {
        this.context = context;
        this.scheduler = ContextHandler.getInstance();
        this.listener = listener;
        this.layerArray = layers.toArray(new AnimatedLayer[layers.size()]);
    }

    void attachView(View view) {
        this.view = view;
        this.view.setFocusableInTouchMode(false);
        this.view.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    void refresh() {
        if (view.getParent() != null) {
            // Lets the parent recompute the window's transparent region before all layers repaint.
            view.getParent().requestTransparentRegion(view);
        }

        markLayersDirty();
    }

    void markLayersDirty() {
        if (layers != null) {
            synchronized (layers) {
                for (AnimatedLayer layer : layerArray) {
                    layer.setNeedsRepaint(true);
                }
            }
        }
    }

    void addLayer(AnimatedLayer layer) {
        synchronized (layers) {
            layers.add(layer);
            layerArray = layers.toArray(new AnimatedLayer[layers.size()]);
        }
    }

    void resizeLayers(int viewWidth, int viewHeight) {
        synchronized (layers) {
            for (AnimatedLayer layer : layerArray) {
                layer.setViewSize(viewWidth, viewHeight);
            }
        }
    }

    /**
     * True if at least one layer is visible; false when there are no layers.
     */
    boolean isActive() {
        synchronized(layers) {
            boolean visible = false;
            for (AnimatedLayer layer : layerArray) {
                visible |= layer.getVisibility() == View.VISIBLE;
            }

            return visible;
        }
    }

    boolean updateLayers() {
        boolean dirty = false;

        synchronized (layers) {
            for (AnimatedLayer layer : layerArray) {
                // Every layer is stepped even after one reports dirty, since |= does not
                // short-circuit.
                dirty |= layer.update(true);
            }
        }

        return dirty;
    }

    void drawLayers(Canvas canvas) {
        synchronized (layers) {
            for (AnimatedLayer layer : layerArray) {
                layer.render(canvas);
            }
        }
    }

    void release() {
        // Shuts down the scheduler obtained from ContextHandler.getInstance() before each layer is
        // released and the list is emptied.
        if (scheduler != null) scheduler.shutdown();

        synchronized (layers) {
            for (AnimatedLayer layer : layerArray) {
                layer.release();
            }
            layers.clear();
        }

        listener = null;
    }

    View getView() {
        return view;
    }

    void log(String message) {
        Logger.log("<366>", message);
    }

    interface Callback {
        void onStateChanged(boolean visible);
    }
}
