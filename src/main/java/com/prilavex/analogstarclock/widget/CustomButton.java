/*
 * Adds nothing to Button; its only constructor takes an AttributeSet, so it is made by layout
 * inflation.
 */
package com.prilavex.analogstarclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
