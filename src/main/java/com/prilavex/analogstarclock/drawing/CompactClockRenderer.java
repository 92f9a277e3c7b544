/*
 * Paints a text-only clock into a bitmap: a background disc, the stored label above the centre,
 * one date line below it, and a large hour-minute readout with an optional AM/PM marker. Every
 * colour comes from SettingsStore and every size is a fraction of sizePx. drawCenteredBitmap then
 * places such a square bitmap in the middle of a canvas; the two methods share no state.
 */
package com.prilavex.analogstarclock.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.util.DigitLocalizer;
import com.prilavex.analogstarclock.util.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Renders the compact clock face: label, date line and a large digital time
 * readout on a background disc.
 */
public class CompactClockRenderer {

    /**
     * Draws the compact face — background, label, date line and digital
     * time — into the given bitmap.
     */
    public static void drawCompactFace(Context context, Bitmap bitmap, int sizePx) {
        // Center is the vertical middle of the bitmap.
        float centre = bitmap.getHeight() / 2;

        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyFontStyle), 0)));

        float r = sizePx / 2;
        float imageRadius = 0.95f * r;
        float dragRadius = 0.93f * r;
        float maxMarksHW3 = sizePx / 12;

        // Background disc.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack)));
        // The disc fills radius r = sizePx/2 exactly, touching the edges of a bitmap that is
        // sizePx tall.
        canvas.drawCircle(centre, centre, r, paint);

        // Gradient shader, cleared again before anything is drawn with it.
        paint.setShader(new LinearGradient(0, 0, sizePx, sizePx, 0xFF101010, SettingsStore.getInstance().getInt(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)), Shader.TileMode.CLAMP));


        paint.setShader(null);
        paint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize((float) sizePx / 9.5f);
        paint.setTextAlign(Paint.Align.CENTER);

        // Label text above the centre.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setTextSize(maxMarksHW3);
        // The label is sizePx/12 tall and sits r/2.2 above the centre; for sizePx 440 that is size
        // 36, 100 pixels up.
        canvas.drawText(SettingsStore.getInstance().getString(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)), centre, (centre - (r / 2.2f)), paint);

        float maxMarksHW = sizePx / 175;
        float dateText = sizePx / 19;
        float digit = sizePx / 4;
        float shineDate = sizePx / 16;
        float dateTextThin = sizePx / 12;
        Calendar rightNow = Calendar.getInstance(Locale.getDefault());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setARGB(255, 128, 128, 128);

        paint.setStrokeWidth(maxMarksHW);
        paint.setStyle(Paint.Style.STROKE);

        // Date line below the centre: weekday, day of month and month.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setTextSize(dateText);
        // The weekday is upper-cased and cut to three characters, while the month is upper-cased
        // but not cut.
        String str = new SimpleDateFormat("EEE", Locale.getDefault()).format(rightNow.getTime()).toUpperCase();
        if (str.length() > 3) {
            str = str.substring(0, 3);
        }
        paint.setStyle(Paint.Style.FILL);
        // The date line is drawn at sizePx/12, the size set last.
        paint.setTextSize(dateTextThin);
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(rightNow.getTime()).toUpperCase();
        // The parts are joined as weekday, comma, two-digit day and month, for example WED, 05
        // MAR. The whole string goes through DigitLocalizer and is drawn r/2.2 below the centre,
        // mirroring the label.
        canvas.drawText(DigitLocalizer.localize(context, (str + ", " + new SimpleDateFormat("dd", Locale.getDefault()).format(rightNow.getTime()) + " " + month)), centre, (r / 2.2f) + centre, paint);

        // Digital time readout.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)));
        boolean is24Hour = DateFormat.is24HourFormat(context);
        str = (is24Hour ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm", Locale.getDefault())).format(rightNow.getTime());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(digit);
        // The time is a quarter of sizePx tall, shifted r/12 left, with its baseline r/12 below
        // the centre.
        canvas.drawText(DigitLocalizer.localize(context, str), centre - (r / 12.0f), (r / 12.0f) + centre, paint);

        if (!is24Hour) {
            String amPm = new SimpleDateFormat("a", Locale.getDefault()).format(rightNow.getTime());
            // A locale marker longer than two characters is replaced by AM or PM chosen from
            // HOUR_OF_DAY.
            if (amPm.length() > 2) {
                amPm = rightNow.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM";
            }

            // AM/PM marker placed right of the time text.
            float width = paint.measureText(DigitLocalizer.localize(context, str));
            // The width is measured at the large time size before the size drops to r/9. The
            // marker starts width/2.1 right of centre and 0.1775r above it, which is about 39
            // pixels up for r 220.
            paint.setTextSize(r / 9.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(amPm, centre + width / 2.1f, centre - 35.5f / 100 * (r / 2.0f), paint);
        }
    }

    /**
     * Draws a rendered square clock bitmap centered on the given canvas.
     */
    public static void drawCenteredBitmap(Canvas canvas, Bitmap bitmap) {
        Paint fp = new Paint();
        fp.setAntiAlias(true);

        // The height serves as both sides, treating the bitmap as square. The offsets halve the
        // spare canvas space, for example 140 and 560 for an 800-pixel bitmap on a 1080 x 1920
        // canvas.
        int iWidth = bitmap.getHeight();
        int left = (canvas.getWidth() - iWidth) / 2;
        int top = (canvas.getHeight() - iWidth) / 2;

        Rect ro = new Rect(0, 0, iWidth, iWidth);
        Rect rd = new Rect(left, top, iWidth + left, iWidth + top);
        canvas.drawBitmap(bitmap, ro, rd, fp);
    }
}
