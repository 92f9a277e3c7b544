/*
 * Adds nothing to TextView; having only the AttributeSet constructor, it is built by layout
 * inflation.
 */
package com.prilavex.analogstarclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView.
 */
public class CustomTextview extends TextView {

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
