/*
 * Lets tests read back what a live wallpaper draws: every engine gets one shared SurfaceHolder,
 * and each canvas it hands out draws into the static frame bitmap. show makes a new bitmap and
 * drives an engine through create, surface size change, surface creation and visibility, in that
 * order, after destroying the engine shown before. lockCanvas records its canvas in locked and
 * unlockCanvasAndPost clears it, so a test can tell whether a frame was posted. failNextFrame
 * makes exactly one handed-out canvas throw from drawColor.
 */
package com.prilavex.analogstarclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of a live wallpaper, which Robolectric leaves out: the surface. Every engine's
 * holder draws into one bitmap of the given size.
 */
@Implements(WallpaperService.Engine.class)
public class WallpaperHost {

    /**
     * Replaced on every show, so a test must read it again after calling show, though it stays the
     * same object across redraws in between.
     */
    public static Bitmap frame;
    // Set, the next frame's canvas fails on its first fill, as a surface lost while drawing does
    public static boolean failNextFrame;
    // The canvas handed out and not yet posted; like the real surface, the holder takes back only it
    public static Canvas locked;

    /**
     * Every setter here is a no-op, so the surface size changes only through show.
     */
    public static final SurfaceHolder HOLDER = new SurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            // Only drawColor throws on the failing canvas, so a frame that never calls it draws
            // normally; the flag clears right below, so only one frame fails.
            locked = !failNextFrame ? new Canvas(frame) : new Canvas(frame) {
                @Override
                public void drawColor(int color) {
                    throw new IllegalStateException("surface lost");
                }
            };
            failNextFrame = false;
            return locked;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // locked is nulled by the first post, so posting the same canvas twice throws as well
            // as posting a foreign one.
            if (canvas == null || canvas != locked) throw new IllegalArgumentException("not the locked canvas");
            locked = null;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Always matches the width and height last passed to show, e.g. 0, 0, 300, 500.
            return new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    };

    private static WallpaperService.Engine shown;

    // Runs the engine as the host does: the one shown before goes, the new one is created, given a
    // surface of that size, shown
    public static void show(WallpaperService.Engine engine, int width, int height) {
        // Only one engine is shown at a time: the previous one gets onDestroy before the frame
        // bitmap is replaced.
        if (shown != null) shown.onDestroy();
        shown = engine;
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        engine.onCreate(HOLDER);
        // The size reaches the engine before onSurfaceCreated, with format 0.
        engine.onSurfaceChanged(HOLDER, 0, width, height);
        engine.onSurfaceCreated(HOLDER);
        engine.onVisibilityChanged(true);
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        // Replacing this method on WallpaperService.Engine itself means every service's engine
        // draws through HOLDER.
        return HOLDER;
    }
}
