// Stand-in for the colour-picker library.
// The picker's builder: a dialog that offers `density` colours around the hue circle. A tap selects a
// colour and is reported; the positive button hands the selected colour on, the initial one if none
// was tapped.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 10;
    private OnColorSelectedListener listener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * The wheel type is ignored; the library chooses its wheel renderer by it.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener positiveListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // allColors holds only the selected colour, where the library passes the colours
                // of all its colour slots.
                positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener negativeListener) {
        builder.setNegativeButton(text, negativeListener);
        return this;
    }

    /**
     * Builds a ring of density plain swatches at full saturation and value instead of the
     * library's wheel; with density 10, swatch i has hue 36·i degrees and sits 90 dp from the
     * centre.
     */
    public AlertDialog build() {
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
                    if (listener != null) listener.onColorSelected(color);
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
