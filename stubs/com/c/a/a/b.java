// Stand-in for the colour-picker library, under the shrunk names the app calls.
// The picker's builder: a dialog that offers `density` colours around the hue circle. A tap selects a
// colour and is reported; the positive button hands the selected colour on, the initial one if none
// was tapped.
package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.c.a.c_2;
import com.c.a.e;

public class b {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 10;
    private e listener;

    private b(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        builder.setTitle(title);
        return this;
    }

    public b a(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    public b a(c_2.a_2 wheelType) {
        return this;
    }

    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(e listener) {
        this.listener = listener;
        return this;
    }

    public b a(String text, final a_2 positiveListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveListener.a(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener negativeListener) {
        builder.setNegativeButton(text, negativeListener);
        return this;
    }

    public AlertDialog a() {
        float dp = context.getResources().getDisplayMetrics().density;
        final FrameLayout wheel = new FrameLayout(context);
        wheel.setMinimumHeight((int) (240 * dp));
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (36 * dp), (int) (36 * dp), Gravity.CENTER);
            double angle = 2 * Math.PI * i / density;
            swatch.setTranslationX((float) (90 * dp * Math.sin(angle)));
            swatch.setTranslationY((float) (-90 * dp * Math.cos(angle)));
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    paintSwatches(wheel);
                    if (listener != null) listener.a(color);
                }
            });
            wheel.addView(swatch, params);
        }
        paintSwatches(wheel);
        builder.setView(wheel);
        return builder.create();
    }

    // A round swatch each; the selected one gets a dark ring.
    private void paintSwatches(FrameLayout wheel) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View swatch = wheel.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == selectedColor) circle.setStroke(swatch.getLayoutParams().width / 8, Color.DKGRAY);
            swatch.setBackground(circle);
        }
    }
}
