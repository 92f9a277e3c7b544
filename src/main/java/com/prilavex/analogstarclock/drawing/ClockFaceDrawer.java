/*
 * Draws an analog clock with Canvas. drawClockFace repaints a whole face into a bitmap for the
 * current time: background disc, ticks with hour numbers, a label, optional date, day and month
 * boxes, an optional digital time, and the hour and minute hands. drawSecondHand draws only the
 * second hand around a canvas's own centre, and drawCenteredBitmap places a square bitmap at a
 * canvas's centre, so the two line up when used on one canvas. Colors, font, label and show/hide
 * flags are read from the SettingsStore singleton on every call, and every point on the circle
 * comes from CircleGeometry.pointX/pointY.
 */
package com.prilavex.analogstarclock.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.DigitLocalizer;
import com.prilavex.analogstarclock.util.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only static methods and no fields; each method builds its own Paint, so one call's paint
 * settings never carry into another.
 */
public class ClockFaceDrawer {
    /**
     * Clears the bitmap and redraws every layer in order, later layers covering earlier ones. size
     * sets the scale of every element, while the centre comes from the bitmap's height alone, for
     * both x and y.
     */
    public static void drawClockFace(Context context, Bitmap bitmap, int size) {

        //center point of clock
        int clockCenterX = bitmap.getHeight()/2;
        int clockCenterY = bitmap.getHeight()/2;

        // Color 0 is fully transparent, so nothing from the previous call remains outside the
        // disc.
        bitmap.eraseColor(0); //clear bitmap

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);//for paints
        paint.setTextAlign(Paint.Align.CENTER);

        //current time
        Calendar now = Calendar.getInstance(Locale.getDefault());
        //fill the background of the clock with color
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyBackGroundColor),
                ContextCompat.getColor(context, R.color.colorBlack)));

        paint.setTypeface(AppAnalogBubbleClock.getInstance()
                .getTypeface(SettingsStore.getInstance().get(context
                        .getString(R.string.prefKeyFontStyle), 0)));

        // size / 2 is integer division before conversion, so an odd size loses half a pixel: size
        // 301 gives radius 150.
        float radius = size / 2;

        float radiusOutter = radius * 0.92f;
        float radiusInner = radius;

        // The disc is drawn at 0.92 of the radius, passed as innerRadius, while the full radius
        // sets the gradient's extent; start and end are the same stored background color, so the
        // fill comes out as one flat color.
        drawGradientCircle(canvas, clockCenterX, clockCenterY, radiusOutter,
                radiusInner,
                SettingsStore.getInstance().get(context.getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(context, R.color.colorBlack)),
                SettingsStore.getInstance().get(context.getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(context, R.color.colorBlack)));


        float hmOutter = radius * 0.9f;
        float hmInner = radius * 0.84f;
        float srcklInner = radius * 0.85f;

        // These divide the int size by an int, so they are truncated before becoming floats: size
        // 300 gives an hour tick width of 4 and a minor tick width of 1.
        float hmWidth = size / 75;
        float smWidth = size / 175;
        float outerCircleLineWidth = size / 175;
        float textSize = size / 17;
        float textSizeSmall = size / 16;
        float textSizeLarge = size / 23;
        float offset = radius * 0.02f;
        float offsetSmall = radius * 0.007f;
        float clockNumberRadius = radius * 0.72f;

        // Size for the hour numbers only; the label, date and digital time each set their own size
        // later.
        paint.setTextSize(radius / 4.8f);
        //for clock numbers
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyNumberColor),
                ContextCompat.getColor(context, R.color.colorWhite)));

        // Every fifth position (i = 0, 5, …, 55) gets a thick hour tick running inward from 0.9 to
        // 0.84 of the radius plus a number; the others get a thin tick from 0.9 to 0.85.
        for (int i = 0; i < 60; i++) {
            //since clock hand rotates around 360 degree, divide it into 60 parts
            float ticSpinRads = i * 6 * 0.017453292F;
            float xEnd, yEnd;
            if (i % 5 == 0) {
                xEnd = CircleGeometry.pointX(ticSpinRads, hmInner, clockCenterX);
                yEnd = CircleGeometry.pointY(ticSpinRads, hmInner, clockCenterY);
                paint.setStrokeWidth(hmWidth);
            } else {
                xEnd = CircleGeometry.pointX(ticSpinRads, srcklInner, clockCenterX);
                yEnd = CircleGeometry.pointY(ticSpinRads, srcklInner, clockCenterY);
                paint.setStrokeWidth(smWidth);
            }

            canvas.drawLine(CircleGeometry.pointX(ticSpinRads, hmOutter, clockCenterX),
                    CircleGeometry.pointY(ticSpinRads, hmOutter, clockCenterY),
                    xEnd, yEnd, paint);

            //draw clock number (12, 1, 2,....)
            if (i % 5 == 0) {
                // i / 5 gives 0 to 11; position 0 is relabelled 12, so the numbers run 12, 1, …,
                // 11.
                Integer digit = i / 5;

                if (digit == 0) {
                    digit = 12;
                }
                //nudge some numbers horizontally so they sit evenly inside the ticks
                float xDigit = CircleGeometry.pointX(ticSpinRads, clockNumberRadius, clockCenterX);
                float yDigit = CircleGeometry.pointY(ticSpinRads, clockNumberRadius, clockCenterY);

                // Nudges are multiples of offset, 0.02 of the radius: with radius 150 offset is 3,
                // so 3 and 10 move 6 pixels right, 9 moves 6 left, 8 moves 3 left, and 2 and 4
                // move 3 right.
                if (digit == 10) {
                    xDigit += offset * 2;
                } else if (digit == 3) {
                    xDigit += offset * 2;
                } else if (digit == 9) {
                    xDigit -= offset * 2;
                } else if (digit == 8) {
                    xDigit -= offset * 1;
                } else if (digit == 4 || digit == 2) {
                    xDigit += offset;
                }

                // The baseline is moved by -(ascent + descent / 2) / 2, which is downward because
                // ascent is negative: ascent -30 and descent 8 give -(-30 + 4) / 2 = 13 pixels
                // below the point on the circle. The date, day and month text use the same shift.
                canvas.drawText((DigitLocalizer.localize(context, digit.toString())),
                        xDigit,
                        yDigit - (paint.ascent() + paint.descent()
                                / 2) / 2, paint);
            }
        }

        // The label text comes from settings with a string resource as default, centred 0.35 of
        // the radius above the middle.
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyLabelColor),
                ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setTextSize(radius / 9); //set text size

        canvas.drawText(SettingsStore.getInstance().get(context.getString(R.string.prefKeyLabel),
                context.getString(R.string.prilavex))
                , clockCenterX, clockCenterY - radius * 0.35f, paint);

        //Date handling
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius / 13);
        // The date text takes the chosen date colour. Until one is chosen it keeps the cards' grey,
        // since white would not show on the white cards.
        int dateColor = SettingsStore.getInstance().get(context.getString(R.string.prefKeyDateColor),
                Color.rgb(128, 128, 128));
        // setColor replaces the alpha with the color's own, so setAlpha(192), about 75% opacity,
        // has to follow every setColor(dateColor); each box below repeats the pair.
        paint.setColor(dateColor);

        paint.setAlpha(192);

        // The date, day and month boxes each test the same show-date setting, defaulting to true,
        // so all three appear or none do.
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate),
                true)) {

            // This box spans 0.4 to 0.6 of the radius right of centre; the day number is drawn at
            // radius / 2, its horizontal middle.
            RectF dayDateRect = new RectF(clockCenterX + radius * 0.4f, clockCenterY - radius * 0.08f,
                    clockCenterX + radius * 0.6f, clockCenterY + radius * 0.095f);

            //rectangle for date
            paint.setARGB(255, 128, 128, 128);
            // Each box is drawn twice: first a grey outline in STROKE style, then a FILL with a
            // vertical near-white gradient from the box top to the clock centre, mirrored beyond
            // it.
            paint.setStrokeWidth(outerCircleLineWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(dayDateRect, paint);
            paint.setShader(new LinearGradient(0, dayDateRect.top,
                    0, clockCenterY,
                    Color.rgb(245, 245, 245),
                    Color.rgb(255, 255, 255),
                    Shader.TileMode.MIRROR));

            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(dayDateRect, paint);

            // The shader has to be cleared before the text, or the glyphs would be painted with
            // the gradient instead of dateColor.
            paint.setShader(null);
            paint.setColor(dateColor);
            paint.setAlpha(192);

            //day of month in the default locale
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());

            paint.setTextSize(textSize);
            canvas.drawText(DigitLocalizer.localize(context, sdf.format(now.getTime())),
                    radius / 2 + clockCenterX,
                    clockCenterY - (paint.ascent() + paint.descent()
                            / 2) / 2,
                    paint); //display date inside the rect
        }

        /* DAY */
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate),
                true)) {

            paint.setARGB(255, 128, 128, 128);
            // This box spans 0.17 to 0.42 of the radius right of centre, overlapping the date box,
            // which starts at 0.4; the text at 0.298 sits near its middle.
            RectF dayDateRect = new RectF(clockCenterX + radius * 0.17f, clockCenterY - radius * 0.08f,
                    clockCenterX + radius * 0.42f, clockCenterY + radius * 0.095f);

            //rectangle for day
            paint.setStrokeWidth(outerCircleLineWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(dayDateRect, paint);
            paint.setShader(new LinearGradient(0, dayDateRect.top,
                    0, clockCenterY,
                    Color.rgb(245, 245, 245),
                    Color.rgb(255, 255, 255),
                    Shader.TileMode.MIRROR));

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(dayDateRect, paint);
            paint.setShader(null);
            paint.setColor(dateColor);
            paint.setAlpha(192);

            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
            //set day locale based
            String day = sdf.format(now.getTime()).toUpperCase();
            if (day.length() > 3) {
                day = day.substring(0, 3);
            }

            paint.setStyle(Paint.Style.FILL);
            //to avoid text overflowing from the rect ( display day inside the rect )
            paint.setTextSize(day.length() <= 2 ? textSizeSmall : textSizeLarge);
            canvas.drawText(day,
                    clockCenterX + radius * 0.298f,
                    clockCenterY - (paint.ascent() + paint.descent()
                            / 2) / 2,
                    paint);
        }

        /* MONTH */
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate),
                true)) {

            paint.setARGB(255, 128, 128, 128);
            // The month box lies between 0.35 and 0.63 of the radius left of centre, and the text
            // drawn at radius / 2 left of centre falls between those edges.
            RectF dayDateRect = new RectF(clockCenterX - radius * 0.35f, clockCenterY - radius * 0.08f,
                    clockCenterX - radius * 0.63f, clockCenterY + radius * 0.095f);
            //rectangle for month
            paint.setStrokeWidth(outerCircleLineWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(dayDateRect, paint);
            paint.setShader(new LinearGradient(0, dayDateRect.top,
                    0, clockCenterY,
                    Color.rgb(245, 245, 245),
                    Color.rgb(255, 255, 255),
                    Shader.TileMode.MIRROR));

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(dayDateRect, paint);
            paint.setShader(null);
            paint.setColor(dateColor);
            paint.setAlpha(192);

            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
            String month = sdf.format(now.getTime()).toUpperCase();
            if (month.length() > 3) {
                month = month.substring(0, 3);
            }

            // Same sizing rule as the day name, applied after the same three-character cut.
            paint.setTextSize(month.length() <= 2 ? textSizeSmall : textSizeLarge);
            canvas.drawText(month,
                    clockCenterX - radius / 2,
                    clockCenterY - (paint.ascent() + paint.descent()
                            / 2) / 2,
                    paint);

        }

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyDigitalClockColor),
                ContextCompat.getColor(context, R.color.colorWhite)));

        if (SettingsStore.getInstance().get(context
                .getString(R.string.prefKeyShowDigitalClock), true)) {

            //for AM/PM settings - time display
            SimpleDateFormat sdf;
            // Follows the device's 12/24-hour system setting, so hh gives 12 at noon and midnight
            // while HH gives 00 to 23.
            boolean is24 = DateFormat.is24HourFormat(context);
            if (is24) {
                //24 hour
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                //12 hour
                sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
            }


            String time = sdf.format(now.getTime());

            //display digital time
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 7.0f);
            canvas.drawText(DigitLocalizer.localize(context, time),
                    clockCenterX,
                    clockCenterY + radius * 0.4f,
                    paint);

            //AM PM display for 12 hour
            if (!is24) {
                sdf = new SimpleDateFormat("a", Locale.getDefault());
                String ampm = sdf.format(now.getTime());
                //fall back to AM/PM when the locale's marker is longer than two characters
                if (ampm.length() > 2) {
                    if (now.get(Calendar.HOUR_OF_DAY) < 12) {
                        ampm = "AM";
                    } else {
                        ampm = "PM";
                    }
                }
                // The width is measured before the text size changes, so it is the large time's
                // width; the marker then starts at that text's right edge, centre plus half the
                // width, left-aligned and slightly higher.
                float timeWidth = paint.measureText(DigitLocalizer.localize(context, time));
                paint.setTextSize(radius / 13.0f);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(ampm, timeWidth / 2.0f + clockCenterX,
                        clockCenterY + radius * 0.355f, paint);
            }
        }

        // Shadow for both hands and the centre cap: blur and offset of 0.01 of the radius, black
        // at alpha 64, about 25%.
        paint.setShadowLayer(radius * 0.01f, radius * 0.01f, radius * 0.01f,
                Color.argb(64, 0, 0, 0)); //set shadow for hands

        float hhl = radius * 0.5f; //hour hand length
        float mhl = radius * 0.75f; //min hand length
        float hhw = radius * 0.07f; //hour hand width
        float mhw = radius * 0.055f; //min hand width

        //get hour from calendar
        float hoursS = now.get(Calendar.HOUR_OF_DAY);
        // Folds 13 to 23 into 1 to 11; 0 and 12 stay as they are and give the same position, since
        // 12 hours make a full 360 degrees.
        if (hoursS > 12) {
            hoursS -= 12;
        }
        float minS = now.get(Calendar.MINUTE);

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyMinuteHoursColor),
                ContextCompat.getColor(context, R.color.colorWhite)));

        // Thirty degrees per hour plus the fraction of the hour from the minutes: at 3:30 it is
        // (0.5 + 3) × 30 = 105 degrees.
        float hoursSpinRads = ((minS / 60f) + hoursS) * 360f / 12.0f * 0.017453292F;
        float xHoursEnd = CircleGeometry.pointX(hoursSpinRads, hhl, clockCenterX);
        float yHoursEnd = CircleGeometry.pointY(hoursSpinRads, hhl, clockCenterY);

        //Draw hour hand
        paint.setStrokeWidth(hhw);
        // Hands run from tip to centre; the minute angle uses whole minutes only, so the minute
        // hand moves in 6-degree steps.
        canvas.drawLine(xHoursEnd, yHoursEnd, clockCenterX, clockCenterY, paint);
        //minutes calculation
        float minSpinRads = minS * 6 * 0.017453292F;
        float sxMinEnd = CircleGeometry.pointX(minSpinRads, mhl, clockCenterX);
        float syMinEnd = CircleGeometry.pointY(minSpinRads, mhl, clockCenterY);

        //draw min hand
        paint.setStrokeWidth(mhw);
        canvas.drawLine(sxMinEnd, syMinEnd, clockCenterX, clockCenterY, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        //small circle from center of clock
        canvas.drawCircle(clockCenterX, clockCenterY, radius / 20, paint);

    }


    /**
     * Draws over whatever the canvas already holds, with no clearing, around the canvas's own
     * midpoint rather than a bitmap's.
     */
    public static void drawSecondHand(Context context, Canvas canvas, int size) {

        Calendar now = Calendar.getInstance(); //current time

        // radius is an int here, so radius / 30 for the centre dot is integer division: size 300
        // gives radius 150 and a dot of radius 5.
        int radius = size / 2;

        float thicknessFront = radius * 0.02f; //front second hand width
        float thicknessBack = radius * 0.035f; //back second hand width
        float sthl = radius * 0.8f; //front second hand length
        float sthlb = radius * 0.3f; // back second hand length

        float clockCenterX = canvas.getWidth() / 2;
        float clockCenterY = canvas.getHeight() / 2;
        //getting the center of the canvas

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //adding shadow for hands
        paint.setShadowLayer(radius * 0.01f, radius * 0.01f, radius * 0.01f,
                Color.argb(64, 0, 0, 0));

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor),
                ContextCompat.getColor(context, R.color.colorRed)));

        //starting angle
        float secondsSpinRads = now.get(Calendar.SECOND) * 6 * 0.017453292F;

        //Front part of second
        float sxSecEnd = CircleGeometry.pointX(secondsSpinRads, sthl, clockCenterX);
        float sySecEnd = CircleGeometry.pointY(secondsSpinRads, sthl, clockCenterY);

        paint.setStrokeWidth(thicknessFront);
        canvas.drawLine(sxSecEnd, sySecEnd, clockCenterX, clockCenterY, paint);


        //Small back second hand
        float secondsSpinRadsB = secondsSpinRads + (float) Math.PI;
        //opposite direction: add 180 degrees to the starting angle, with a shorter length
        float sxSecEndB = CircleGeometry.pointX(secondsSpinRadsB, sthlb, clockCenterX);
        float sySecEndB = CircleGeometry.pointY(secondsSpinRadsB, sthlb, clockCenterY);

        paint.setStrokeWidth(thicknessBack);
        canvas.drawLine(sxSecEndB, sySecEndB, clockCenterX, clockCenterY, paint);


        // Clearing the shadow first leaves the centre dot, which keeps the second-hand color,
        // without a shadow.
        paint.clearShadowLayer(); //clear the shadow

        canvas.drawCircle(clockCenterX, clockCenterY, radius / 30, paint);
        //small circle in the middle of the clock
    }

    /**
     * Fills the same disc twice: solid black, then a diagonal gradient from startColor at the
     * top-left to endColor at the bottom-right of the square of half-side outerRadius around the
     * centre, clamped beyond it. Where the gradient colors are not fully opaque, the black beneath
     * shows through.
     */
    private static void drawGradientCircle(Canvas canvas, int clockCenterX, int clockCenterY,
                                           float innerRadius, float outerRadius, int startColor, int endColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        canvas.drawCircle(clockCenterX, clockCenterY, innerRadius, paint);
        paint.setShader(new LinearGradient((clockCenterX - outerRadius),
                (clockCenterY - outerRadius),
                (clockCenterX + outerRadius),
                (clockCenterY + outerRadius),
                startColor,
                endColor,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(clockCenterX, clockCenterY, innerRadius, paint);
    }

    /**
     * Copies the bitmap's top-left square, whose side is the bitmap's height, into a same-sized
     * square centred on the canvas, without scaling.
     */
    public static void drawCenteredBitmap(Canvas onCanvas, Bitmap onBitmap) {
        int bitmapSize = onBitmap.getHeight();
        // These values are the top-left corner of the destination square: a canvas 400 wide and a
        // bitmap 300 high give 50.
        int clockCenterX = (onCanvas.getWidth() - bitmapSize) / 2;
        int clockCenterY = (onCanvas.getHeight() - bitmapSize) / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        onCanvas.drawBitmap(onBitmap,
                new Rect(0, 0, bitmapSize, bitmapSize),
                new Rect(clockCenterX, clockCenterY, clockCenterX + bitmapSize, clockCenterY + bitmapSize),
                paint);
    }
}
