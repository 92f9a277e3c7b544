/*
 * Adds nothing to EditText; having only the AttributeSet constructor, it is built by layout
 * inflation.
 */
package com.prilavex.analogstarclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText.
 */
public class CustomEdittext extends EditText {

    public CustomEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
