/*
 * Draws an analog clock in three independent steps that share no state. drawFullFace paints the
 * face, date cards, digital readout, and hour and minute hands into a bitmap. drawSecondHand
 * paints only the second hand straight onto a canvas, and drawCenteredBitmap copies a square
 * bitmap into the middle of a canvas. Colours, font style, label text and which extras appear are
 * read from SettingsStore on every call, and the time comes from a fresh Calendar each call. Both
 * drawCenteredBitmap and drawSecondHand work from the canvas centre, so a second hand drawn after
 * the bitmap lands on its hub.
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
 * Renders the analog clock face into a bitmap, the moving second hand onto a
 * canvas, and draws a rendered bitmap centered on a canvas.
 */
public class ClockFaceRenderer {

    /**
     * Draws the face — background, tick marks, numbers, label, date cards,
     * digital time readout, and the hour and minute hands — into the given
     * bitmap. sizePx is the clock size in pixels; everything else is derived
     * from it via fixed ratios.
     */
    public static void drawFullFace(Context context, Bitmap bitmap, int sizePx) {
        // Centre is the vertical middle of the bitmap.
        float centre = bitmap.getHeight() / 2;

        // Clearing first drops any earlier pixels; the disc covers only a circle, so the corners
        // outside it stay transparent.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The stored font style index, 0 when unset, picks a typeface from the application object,
        // and that typeface applies to every text drawn below.
        paint.setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyFontStyle), 0)));

        // Radii for tick marks and numbers, as fractions of half the size.
        float r = sizePx / 2;
        float imageRadius = 0.93f * r;
        float minMarks = 0.9f * r;
        float maxMarks = 0.85f * r;
        float maxMarksLess = 0.84f * r;
        float fontSize = 0.709f * r;
        float ten = 0.7f * r;
        // These divisions are between ints, so widths are truncated: for sizePx 400, hour ticks
        // get 400/75 = 5 pixels and minute ticks 400/175 = 2.
        float maxMarksHW = sizePx / 75;
        float minMarksHW = sizePx / 175;

        // Background disc.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack)));
        // The disc radius is 0.95 of half the size, 190 pixels for sizePx 400, and both of its
        // coordinates use the centre taken from the bitmap height.
        canvas.drawCircle(centre, centre, 0.95f * r, paint);

        paint.setShader(null);
        paint.setColor(Color.WHITE);

        // Tick marks and hour numbers.
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize((float) sizePx / 9.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)));

        // Sixty ticks, one every 6 degrees, counted from 12 o'clock; every fifth one is an hour
        // mark.
        for (int i = 0; i < 60; i++) {
            // The factor 0.017453292 is pi/180 and turns degrees into radians; i = 15 gives 90
            // degrees, about 1.571.
            float angle = ((float) i * 6) * 0.017453292f;
            float start = minMarks;
            float end;
            // All ticks start at 0.9r. Hour ticks run in to 0.84r with the wider stroke, and
            // minute ticks stop at 0.85r.
            if (i % 5 == 0) {
                end = maxMarksLess;
                paint.setStrokeWidth(maxMarksHW);
            } else {
                end = maxMarks;
                paint.setStrokeWidth(minMarksHW);
            }
            canvas.drawLine(CircleGeometry.pointX(angle, start, centre),
                    CircleGeometry.pointY(angle, start, centre),
                    CircleGeometry.pointX(angle, end, centre),
                    CircleGeometry.pointY(angle, end, centre),
                    paint);
            if (i % 5 == 0) {
                // Tick 0 becomes 12, and tick 25 becomes 5. The boxed Integer supplies the numeral
                // text through toString.
                Integer j = i / 5;
                if (j == 0) {
                    j = 12;
                }

                // The 10 sits slightly nearer the centre, at 0.7r instead of 0.709r. Here fontSize
                // is used as a radius, not as a text size.
                float x = CircleGeometry.pointX(angle, j == 10 ? ten : fontSize, centre);
                float y = CircleGeometry.pointY(angle, j == 10 ? ten : fontSize, centre);
                // ascent() is negative, so subtracting half of ascent plus 0.9 of descent moves
                // the baseline down and roughly centres the glyphs on the point.
                canvas.drawText(DigitLocalizer.localize(context, j.toString()), x, y - (paint.ascent() + paint.descent() * .9f) / 2, paint);
            }
        }

        // Label text above the centre.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)));
        // The label is one ninth of r tall, 22.2 for sizePx 400, and is drawn r/3 above the
        // centre. An unset label falls back to a string resource.
        paint.setTextSize((sizePx / 2) / 9.0f);
        canvas.drawText(SettingsStore.getInstance().getString(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)), centre, centre - (r / 3.0f), paint);

        // Hand lengths and widths, hub radii, shadow and text sizes.
        float radiusA = 0.55f * r;
        float radiusB = 0.75f * r;
        float radiusC = 0.06f * r;
        float radiusD = 0.04f * r;
        float hourThreshold = sizePx / 30;
        float minThreshold = sizePx / 40;
        float scope = sizePx / 150;
        float density = sizePx / 200;
        float shineDate = sizePx / 175;
        float digitalClock = sizePx / 17;
        float dayText = sizePx / 16;
        float dayText2 = sizePx / 23;
        float maxMarksHW2 = hourThreshold * 0.6f;
        float maxMarksHW3 = minThreshold * 0.6f;
        float maxMarksLess2 = 0.35f * r;
        // One Calendar snapshot feeds the cards, the readout and both hands, so all of them show
        // the same instant.
        Calendar rightNow = Calendar.getInstance(Locale.getDefault());

        paint.setTextAlign(Paint.Align.CENTER);
        // Date cards: day of month, weekday and month.
        // The text takes the chosen date colour; until one is chosen, the cards' grey, since white
        // would not show on the white cards.
        int dateColor = SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyDateColor), Color.rgb(128, 128, 128));
        paint.setColor(dateColor);
        // Each of the three cards checks the same setting on its own; all of them default to
        // shown.
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {
            RectF rf = new RectF(centre + (0.4f * r), centre - (0.08f * r), centre + (0.6f * r), centre + (0.095f * r));
            // The fixed grey outline is stroked before the same rectangle is filled, so the fill
            // covers the inner half of the stroke.
            paint.setARGB(255, 128, 128, 128);
            paint.setStrokeWidth(shineDate);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rf, paint);

            // A vertical gradient runs from grey 245 at the card's top edge to white at the centre
            // line, and is mirrored beyond it, so the lower half fades back toward grey.
            LinearGradient linearGradient = new LinearGradient(0.0f, rf.top, 0.0f, centre,
                    android.graphics.Color.rgb(245, 245, 245),
                    android.graphics.Color.rgb(255, 255, 255),
                    android.graphics.Shader.TileMode.MIRROR);

            paint.setShader(linearGradient);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rf, paint);
            // The shader has to be removed before the text, otherwise the text would take the
            // gradient instead of dateColor.
            paint.setShader(null);
            paint.setColor(dateColor);
            paint.setTextSize(digitalClock);
            // The two-digit day is centred at r/2 right of centre, the middle of the 0.4r to 0.6r
            // card. Half of descent goes into the vertical offset.
            canvas.drawText(DigitLocalizer.localize(context, new SimpleDateFormat("dd", Locale.getDefault()).format(rightNow.getTime())), centre + (r / 2.0f), centre - (paint.ascent() + (paint.descent() / 2.0f)) / 2, paint);
        }

        // Day-of-week card.
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {
            paint.setARGB(255, 128, 128, 128);
            RectF rf = new RectF(centre + (r * 0.17f), centre - (0.08f * r), centre + (0.42f * r), centre + (0.095f * r));
            paint.setStrokeWidth(shineDate);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rf, paint);

            LinearGradient linearGradient = new LinearGradient(0.0f, rf.top, 0.0f, centre,
                    android.graphics.Color.rgb(245, 245, 245),
                    android.graphics.Color.rgb(255, 255, 255),
                    android.graphics.Shader.TileMode.MIRROR);

            paint.setShader(linearGradient);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rf, paint);
            paint.setShader(null);
            paint.setColor(dateColor);

            // Weekday names are upper-cased and cut to at most three characters. Text of two
            // characters or fewer gets the larger dayText size.
            String str = new SimpleDateFormat("EEE", Locale.getDefault()).format(rightNow.getTime()).toUpperCase();
            if (str.length() > 3) {
                str = str.substring(0, 3);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(str.length() <= 2 ? dayText : dayText2);
            canvas.drawText(str, centre + r * 0.298f, centre - (paint.ascent() + (paint.descent() / 2.0f)) / 2, paint);
        }

        // Month card.
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {
            paint.setARGB(255, 128, 128, 128);
            RectF rf = new RectF(centre - (0.35f * r), centre - (0.08f * r), centre - (0.63f * r), centre + (0.095f * r));
            paint.setStrokeWidth(shineDate);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rf, paint);

            LinearGradient linearGradient = new LinearGradient(0.0f, rf.top, 0.0f, centre,
                    android.graphics.Color.rgb(245, 245, 245),
                    android.graphics.Color.rgb(255, 255, 255),
                    android.graphics.Shader.TileMode.MIRROR);

            paint.setShader(linearGradient);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rf, paint);
            paint.setShader(null);
            paint.setColor(dateColor);

            // The month takes the same three-character cut and is centred r/2 left of the centre.
            String str = new SimpleDateFormat("MMM", Locale.getDefault()).format(rightNow.getTime()).toUpperCase();
            if (str.length() > 3) {
                str = str.substring(0, 3);
            }

            paint.setTextSize(str.length() <= 2 ? dayText : dayText2);
            canvas.drawText(str, centre - (r / 2.0f), centre - (paint.ascent() + (paint.descent() / 2.0f)) / 2, paint);
        }

        // Digital clock readout below center.
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)));
        // The system setting picks 24-hour or 12-hour digits. The time is centred 0.4r below the
        // centre.
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDigitalClock), true)) {
            boolean is24Hour = DateFormat.is24HourFormat(context);
            String str = (is24Hour ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm", Locale.getDefault())).format(rightNow.getTime());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(digitalClock);
            canvas.drawText(DigitLocalizer.localize(context, str), centre, centre + (r * 0.4f), paint);

            if (!is24Hour) {
                String amPm = new SimpleDateFormat("a", Locale.getDefault()).format(rightNow.getTime());
                // A locale marker longer than two characters is replaced by AM or PM chosen from
                // HOUR_OF_DAY, so hour 13 gives PM.
                if (amPm.length() > 2) {
                    amPm = rightNow.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM";
                }

                // AM/PM marker placed right of the time text.
                float width = paint.measureText(DigitLocalizer.localize(context, str));
                // The width must be measured before the size shrinks, because measureText uses the
                // current size. The marker then starts at the right edge of the centred time, at
                // 0.355r instead of 0.4r below centre.
                paint.setTextSize(r / 13.0f);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(amPm, centre + width / 2, centre + 35.5f / 100 * r, paint);
            }
        }

        // The shadow is half-transparent black, offset sizePx/150 right and down and blurred by
        // sizePx/200. It is cleared before the coloured overlay so that only the hand casts it.
        paint.setShadowLayer(density, scope, scope, Color.argb(128, 0, 0, 0));
        // Hour hand.
        paint.setColor(Color.BLACK);
        float hour = rightNow.get(Calendar.MINUTE);
        // The hour angle is 30 degrees per hour plus the minute fraction. At 15:30 it is 360 *
        // 15.5 / 12 = 465, a full turn past 105 degrees.
        hour = 360.0f * (rightNow.get(Calendar.HOUR_OF_DAY) + (hour / 60.0f)) / 12.0f;
        float angle = 0.017453292f * hour;
        float hx = CircleGeometry.pointX(angle, radiusA, centre);
        float hy = CircleGeometry.pointY(angle, radiusA, centre);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStrokeWidth(hourThreshold);
        paint.setColor(SettingsStore.getInstance().getInt(
                context.getString(R.string.prefKeyMinuteHoursColor),
                ContextCompat.getColor(context, R.color.colorWhite)));
        // The hour hand runs from its tip at 0.55r to the centre, with round caps and a width of
        // sizePx/30.
        canvas.drawLine(hx, hy, centre, centre, paint);
        paint.clearShadowLayer();

        int bevelColor = SettingsStore.getInstance().getInt(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed));
        // The overlay is the second-hand colour at 0.6 of the hand width, from the tip in to
        // 0.35r, so the part nearer the hub keeps the hand colour.
        paint.setColor(bevelColor);
        paint.setStrokeWidth(maxMarksHW2);
        float minWidth = CircleGeometry.pointX(angle, maxMarksLess2, centre);
        float minHeight = CircleGeometry.pointY(angle, maxMarksLess2, centre);
        canvas.drawLine(hx, hy, minWidth, minHeight, paint);
        // Redrawing the inner half of the overlay with square caps gives its end at 0.35r a square
        // shape over the round cap drawn just before.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawLine(CircleGeometry.pointX(angle, maxMarksLess2 + (radiusA - maxMarksLess2) / 2, centre),
                CircleGeometry.pointY(angle, maxMarksLess2 + (radiusA - maxMarksLess2) / 2, centre),
                minWidth,
                minHeight,
                paint);

        // Minute hand.
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setShadowLayer(density, scope, scope, Color.argb(128, 0, 0, 0));
        // Six degrees per whole minute, so the minute hand moves once a minute. It reaches 0.75r
        // and is thinner, at sizePx/40.
        angle = 0.017453292f * (6 * rightNow.get(Calendar.MINUTE));
        hx = CircleGeometry.pointX(angle, radiusB, centre);
        hy = CircleGeometry.pointY(angle, radiusB, centre);
        paint.setStrokeWidth(minThreshold);
        canvas.drawLine(hx, hy, centre, centre, paint);
        // With the shadow cleared, the overlay repeats the hour hand's pattern using radiusB as
        // the tip.
        paint.clearShadowLayer();

        paint.setColor(bevelColor);
        paint.setStrokeWidth(maxMarksHW3);
        minWidth = CircleGeometry.pointX(angle, maxMarksLess2, centre);
        minHeight = CircleGeometry.pointY(angle, maxMarksLess2, centre);
        canvas.drawLine(hx, hy, minWidth, minHeight, paint);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawLine(CircleGeometry.pointX(angle, maxMarksLess2 + (radiusB - maxMarksLess2) / 2, centre),
                CircleGeometry.pointY(angle, maxMarksLess2 + (radiusB - maxMarksLess2) / 2, centre),
                minWidth,
                minHeight,
                paint);

        // Center hub: shadowed black disc with a smaller disc in the second
        // hand color on top.
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShadowLayer(density, scope, scope, Color.argb(128, 0, 0, 0));
        // The hub is drawn last so it covers the point where both hands meet; its radius is 0.06r,
        // which is 12 pixels for sizePx 400.
        canvas.drawCircle(centre, centre, radiusC, paint);

        paint.setColor(bevelColor);
        paint.clearShadowLayer();
        // The inner disc has radius 0.04r, uses the second-hand colour and has no shadow.
        canvas.drawCircle(centre, centre, radiusD, paint);
    }

    /**
     * Renders only the moving second hand at the current time, centered on
     * the given canvas.
     */
    public static void drawSecondHand(Context context, Canvas canvas, int size) {
        // Lengths come from size but positions come from the canvas centre. For size 400 the hand
        // is 160 long and 4 wide, and the tail is 60 long and 8 wide.
        float centre = size / 2;
        float secondaryRadius = centre * 0.8f;
        float maxFit = centre * 0.3f;
        float secondaryWidth = size / 100;
        float secondaryHeight = size / 50;
        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        float secondInnerCircle = centre * 0.04f;

        // Shadow layer offsets and blur.
        float shadowDx = size / 150;
        float shadowDy = size / 150;
        float shadowRadius = size / 200;

        Calendar rightNow = Calendar.getInstance(Locale.getDefault());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.argb(128, 0, 0, 0));

        // Six degrees per whole second of the current time, so the hand moves in one-second steps
        // between calls.
        float angle = 0.017453292f * (6 * rightNow.get(Calendar.SECOND));
        float startX = CircleGeometry.pointX(angle, secondaryRadius, centerX);
        float startY = CircleGeometry.pointY(angle, secondaryRadius, centerY);

        paint.setStrokeWidth(secondaryWidth);
        canvas.drawLine(startX, startY, centerX, centerY, paint);

        // Short tail on the opposite side.
        angle += 3.1415927f;

        float minWidth = CircleGeometry.pointX(angle, maxFit, centerX);
        float minHeight = CircleGeometry.pointY(angle, maxFit, centerY);

        // The tail is twice as wide as the main line and runs from 0.3 of half the size back to
        // the centre.
        paint.setStrokeWidth(secondaryHeight);
        canvas.drawLine(minWidth, minHeight, centerX, centerY, paint);

        paint.setColor(SettingsStore.getInstance().getInt(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        paint.clearShadowLayer();
        // A small disc of 0.04 of half the size, drawn without shadow, covers the joint of the two
        // lines.
        canvas.drawCircle(centerX, centerY, secondInnerCircle, paint);
    }

    /**
     * Draws a rendered square clock bitmap centered on the given canvas.
     */
    public static void drawCenteredBitmap(Canvas canvas, Bitmap bitmap) {
        Paint fp = new Paint();
        fp.setAntiAlias(true);

        // The height serves as both sides, so the bitmap is treated as square. On a 1080 x 1920
        // canvas an 800-pixel bitmap gets left 140 and top 560, and a bitmap larger than the
        // canvas gets negative offsets.
        int iWidth = bitmap.getHeight();
        int left = (canvas.getWidth() - iWidth) / 2;
        int top = (canvas.getHeight() - iWidth) / 2;

        Rect ro = new Rect(0, 0, iWidth, iWidth);
        Rect rd = new Rect(left, top, iWidth + left, iWidth + top);
        canvas.drawBitmap(bitmap, ro, rd, fp);
    }
}
