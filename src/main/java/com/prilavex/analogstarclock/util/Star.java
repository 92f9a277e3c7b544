/*
 * A mutable record that the wallpaper engine builds from its tables and then changes in place
 * every frame.
 */
package com.prilavex.analogstarclock.util;

import android.graphics.Bitmap;

/**
 * One twinkling star: its bitmap, the top-left corner it is drawn at, its scale, rotation in
 * degrees and alpha, and the flags that say which way scale and alpha are moving.
 */
public class Star {

    public Bitmap bitmap;
    public int x;
    public int y;
    public float scale;
    public int rotation;
    public int alpha;

    // Scale is falling
    public boolean shrinking;

    // Alpha is falling
    public boolean fadingOut;

    /**
     * Both flags start false, so a new star first grows and brightens.
     */
    public Star(Bitmap bitmap, int x, int y, float scale, int rotation, int alpha) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
    }
}
