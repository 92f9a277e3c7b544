/*
 * Keeps the whole star engine, timing and speech of AnalogClockOneService and swaps only the face,
 * whose drawing and centring go to CompactClockRenderer.
 */
package com.prilavex.analogstarclock.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prilavex.analogstarclock.drawing.CompactClockRenderer;

/**
 * Live wallpaper of the digital clock style: the CompactClockRenderer face, which has no second
 * hand, with the same stars and speech as the first style.
 */
public class DigitalClockService extends AnalogClockOneService {

    @Override
    void drawFace(Bitmap face, int size) {
        CompactClockRenderer.drawCompactFace(getApplicationContext(), face, size);
    }

    @Override
    void drawFaceCentered(Canvas c, Bitmap face) {
        CompactClockRenderer.drawCenteredBitmap(c, face);
    }

    /**
     * Empty, so nothing covers the face even with the second-hand setting on.
     */
    @Override
    void drawSecondHand(Canvas c, int size) {
    }
}
