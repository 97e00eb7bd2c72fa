package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

import org.jetbrains.annotations.NotNull;

class AnimatedSurfaceView extends LayerHost implements SurfaceHolder.Callback {

    private static int canvasUsers = 0;
    private SurfaceHolder surfaceHolder;
    private RenderThread renderThread; // Thread of the animation loop
    private boolean visible;
    private SurfaceView surfaceView;
    private volatile boolean redrawRequested;
    final Object frameLock;
    private final Object visibilityLock;

    AnimatedSurfaceView(Context context, LayerHost.Callback listener) {
        super(context, listener);
        surfaceView = new SurfaceView(context) {

            @Override
            protected void onAttachedToWindow() {
                // Only attach once a parent is present
                if (getParent() != null) {
                    super.onAttachedToWindow();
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
            public void invalidate(int l, int t, int r, int b) {
                super.invalidate(l, t, r, b);
                markLayersDirty();
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                surfaceChanged(null, 0, w, h);
            }
        };
        attachView(surfaceView);
        layerArray = layers.toArray(new AnimatedLayer[layers.size()]);
        frameLock = new Object();
        visibilityLock = new Object();

        // register our interest in hearing about changes to our surface
        surfaceHolder = surfaceView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT); // for fullscreen transparency
        }
        surfaceView.setWillNotDraw(true);

        log("<368>");
    }

    // start animation thread
    private void startRenderThread() {
        stopRenderThread();
        renderThread = new RenderThread(surfaceHolder, context);
        renderThread.start();
    }

    private void dispatchVisibility(final boolean isVisible) {
        synchronized (this.visibilityLock) {
            this.visible = isVisible;
            if (this.listener != null) {
                if(Logger.isMainThread()) { // if already on main thread
                    this.listener.onStateChanged(isVisible);
                } else {
                    this.scheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            AnimatedSurfaceView.this.listener.onStateChanged(isVisible);
                        }
                    });
                }
            }
        }
    }

    // stops the animation, blocking until it join()s
    void stopRenderThread() {
        // kill the thread that draws, if it's running
        if (renderThread != null) {
            dispatchVisibility(false);
            renderThread.setRunning(false);
            boolean retry = true;
            while (retry) {
                try {
                    renderThread.interrupt();
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
            renderThread = null;
            log("<373>");
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        log("<374>");
    }

    public void surfaceChanged(SurfaceHolder holder,
                               int format, int width,
                               int height) {
        log("<375>" + width + "<24>" +
                height + "<22>");
        if(width > 1) {
            resizeLayers(width, height);
            if (renderThread == null) {
                startRenderThread();
            }
        } else {
            stopRenderThread();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        log("<376>");
        stopRenderThread();
    }

    void refreshTransparency() {
        if(surfaceView.getParent() != null) {
            surfaceView.getParent().requestTransparentRegion(surfaceView);
        }
        markLayersDirty();
    }

    Object getLock(boolean andRedraw) {
        redrawRequested = andRedraw;
        return frameLock;
    }

    boolean renderFrame() {
        if(renderThread == null || !visible) {
            return false;
        } else {
            renderThread.drawFrame();
            redrawRequested = false;
            return true;
        }
    }

    @Override
    public void release() {
        stopRenderThread();
        super.release();
    }

    @Override
    void log(String msg) {
        Logger.debug("<369>", msg);
    }

    static void logStatic(String msg) {
        Logger.warn("<369>", msg);
    }

    class RenderThread extends Thread {
        private static final int TARGET_FPS = 60;
        private static final int FRAME_MS = 1000/TARGET_FPS;
        private volatile boolean running = true;
        private SurfaceHolder holder; // Handle to the surface manager object we interact with
        private boolean drewLastFrame = false;
        volatile long frameStartTime;
        private DecimalFormat fpsFormat = new DecimalFormat("0.##");

        // To calculate interpolated FPS value
        private long lastFpsTime = 0;
        private long lastSecondStart = 0;
        private long totalFrames = 0;
        private long framesSinceSample = 0;
        private int frameCount = 0;
        private double[] fpsSamples;
        private static final int ONE_SECOND_MS = 1000;
        private long frameTotal = 0;
        private long sampleIndex = 0;
        private static final int SAMPLE_COUNT = 10;
        private double averageFps = 0;
        long frameElapsed;
        int sleepMillis;

        // Constructor
        RenderThread(SurfaceHolder surfaceHolder, Context context) {
            log("<377>");
            // Store required references
            holder = surfaceHolder;
            AnimatedSurfaceView.this.context = context;
            frameStartTime = System.currentTimeMillis();
        }

        void setRunning(boolean run) {
            this.running = run;
        }

        void drawFrame() {
            // update layers
            boolean mayDraw = false;
            frameStartTime = System.currentTimeMillis();

            synchronized (AnimatedSurfaceView.this.layers) {
                for (int i = 0, len = AnimatedSurfaceView.this.layerArray.length; i < len; ++i) {
                    mayDraw |= AnimatedSurfaceView.this.layerArray[i].update(true);
                }
            }
            // render state to the screen
            if (mayDraw || drewLastFrame) {
                Canvas c = null;
                try {
                    // lock the surface
                    c = holder.lockCanvas();
                    if (c != null) {
                        ++canvasUsers;
                        // redraw the screen
                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        synchronized (AnimatedSurfaceView.this.layers) {
                            for (int i = 0, len = AnimatedSurfaceView.this.layerArray.length; i < len; ++i) {
                                AnimatedSurfaceView.this.layerArray[i].render(c);
                            }
                        }
                        drewLastFrame = mayDraw;
                    }
                } finally {
                    if (c != null) {
                        if(canvasUsers > 1) {
                            logStatic("<378>");
                        } else if(canvasUsers < 1) {
                            logStatic("<379>");
                        }
                        // Unlock the canvas and make sure to report issues (eg.
                        // broken surface)
                        try {
                            holder.unlockCanvasAndPost(c);
                        } catch (IllegalArgumentException e) {
                            logStatic("<380>");
                            ErrorLogger.reportCrash(AnimatedSurfaceView.this.context, e);
                            Process.killProcess(Process.myPid());
                            logStatic("<381>" + canvasUsers + "<382>");
                        } finally {
                            --canvasUsers;
                        }
                    } else if(running) {
                        logStatic("<383>");
                        clearDrawnFlags();
                    }
                }
            }
        }

        private void clearDrawnFlags() {
            synchronized (AnimatedSurfaceView.this.layers) {
                for (AnimatedLayer animatedLayer : AnimatedSurfaceView.this.layerArray) {
                    animatedLayer.setNeedsRepaint(false);
                    this.drewLastFrame = false;
                }
            }
        }

        @Override
        public void run() {
            initSamples();
            dispatchVisibility(true);
            while (running && !this.isInterrupted()) {
                throttleFrame();
                synchronized (frameLock) {
                    if(redrawRequested) {
                        try {
                            frameLock.notifyAll();
                            frameLock.wait(FRAME_MS);
                            redrawRequested = false;
                        } catch (InterruptedException ignore) {
                        }
                    }
                    throttleFrame();
                    drawFrame();
                }
            }
            log("<384>");
        }

        private void throttleFrame() {
            frameElapsed = System.currentTimeMillis() - frameStartTime;
            sleepMillis = (int)(FRAME_MS - frameElapsed);
            if (sleepMillis > 0) {
                try { sleep(sleepMillis); } catch (InterruptedException e) {
                }
            }
        }

        private void recordFrame() {
            frameCount++;
            frameTotal++;
            lastSecondStart += System.currentTimeMillis() - lastSecondStart;
            if (lastSecondStart >= (lastFpsTime + ONE_SECOND_MS)) {
                double fps = (frameCount / 1);
                fpsSamples[(int) sampleIndex % SAMPLE_COUNT] = fps;
                sampleIndex++;
                // Calculate interpolated fps
                double totalFps = 0;
                for (int i = 0; i < SAMPLE_COUNT; i++) {
                    totalFps += fpsSamples[i];
                }
                if (sampleIndex < SAMPLE_COUNT) {
                    averageFps = totalFps / sampleIndex;
                } else {
                    averageFps = totalFps / SAMPLE_COUNT;
                }

                totalFrames += framesSinceSample;
                framesSinceSample = 0;
                lastSecondStart = 0;
                frameCount = 0;
                lastSecondStart = System.currentTimeMillis();
                lastFpsTime = lastSecondStart;
                log("<385>" + fpsFormat.format(fps));
            }
        }

        private void initSamples() {
            fpsSamples = new double[SAMPLE_COUNT];
            for (int i = 0; i < SAMPLE_COUNT; i++) {
                fpsSamples[i] = 0;
            }
        }
    }

}
