/*
 * Puts one oval GradientDrawable at the start side of the text and keeps it in a field, so
 * setSolidColor recolours the swatch already shown.
 */
package com.prilavex.analogstarclock.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a round colour swatch before it.
 */
public class CircularTextView extends TextView {

    private final GradientDrawable swatch = new GradientDrawable();

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 32 dp wide with a grey ring a sixteenth of that: 96 and 6 pixels at density 3.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setStroke(size / 16, 0xFF808080);
        swatch.setSize(size, size);
        setCompoundDrawablesRelativeWithIntrinsicBounds(swatch, null, null, null);
    }

    public void setSolidColor(int color) {
        swatch.setColor(color);
        invalidate();
    }
}
