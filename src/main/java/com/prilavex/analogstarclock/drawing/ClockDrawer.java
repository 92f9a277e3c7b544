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

import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.DigitLocalizer;
import com.prilavex.analogstarclock.util.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stateless drawing helpers. drawFace paints the time-dependent face into a bitmap; drawSecondHand
 * paints only the second hand onto a caller's canvas. Both read colors and options from
 * SettingsStore on every call.
 */
public class ClockDrawer {
    //drawFace() draws the clock face with ticks, numbers, date, digital clock and hour/minute hands.
    public static void drawFace(Context context, Bitmap bitmap, int w) {
        //variables for this method only
        Canvas canvasInternal; //canvas for this method only.
        Paint paintInternal; //A new Paint for this method only.


        // The center comes from the height alone and is reused for y, so the bitmap must be square
        // or the face is drawn off-center.
        int cx = bitmap.getHeight() / 2; //center x val
        int cy = cx; //center y val works since square image


        bitmap.eraseColor(Color.TRANSPARENT); //Erase background.

        //CREATE A NEW PAINT AND CANVAS FOR INTERNAL USE WITHIN METHOD.
        canvasInternal = new Canvas(bitmap);
        paintInternal = new Paint();

        paintInternal.setAntiAlias(true);

        //cap the paths
        paintInternal.setStrokeCap(Paint.Cap.ROUND);
        //align text appropriately (for drawing text)
        paintInternal.setTextAlign(Paint.Align.CENTER);
        // One calendar snapshot feeds the date boxes, digital clock and hands, so they all show
        // the same instant.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int bckgrndColor =
                SettingsStore.getInstance().get(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack));

        paintInternal.setColor(bckgrndColor);

        paintInternal.setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(SettingsStore.getInstance().get(context.getString(R.string.prefKeyFontStyle), 0)));

        // w / 2 is integer division before widening to float, so an odd width drops the half: w =
        // 301 gives radius 150.
        final float radius = w / 2;    //half the clock width
        // Start and end colors are the same, so the disc is a flat background color at 93.5% of
        // the radius.
        drawGradientCircle(canvasInternal, cx, cy, radius * 0.935f, radius, bckgrndColor, bckgrndColor);

        final float radiusTicks = radius * 0.86f;    //radius of tick marks
        final float radiusTick_10 = radius * 0.02f;    //radius for every fifth tick mark
        final float radiusTick_1 = radius * 0.007f;

        final float radiusNumer = radius * 0.72f;  //circle of best fit for numbers

        // Integer division: w = 700 gives a 4 px box border, and any w below 175 gives 0.
        int rectSize = (int) (w / 175);
        // Integer division before widening: w = 500 gives 29, not 29.41.
        float stringSize = w / 17;
        float stringSize_sh_day = w / 16;        //string size of short labels (i.e. <= 2 chars)
        float stringSize_sh_month = w / 23;        //string size of longer labels (i.e. > 2 chars)

        paintInternal.setTextSize(radius / 4.8f);                                              // number font size

        paintInternal.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)));

        // draw the ticks
        for (int angle = 0; angle < 60; angle++) {                          // draw a tick every 6 degrees
            // 0.017453292 is pi/180. Tick 15 sits at 90 degrees, which is 1.5708 rad.
            float degree = angle * 6 * 0.017453292f;         // degrees to radians
            float ticX = CircleGeometry.pointX(degree, radiusTicks, cx);
            float ticY = CircleGeometry.pointY(degree, radiusTicks, cy);
            canvasInternal.drawCircle(ticX, ticY, (angle % 5 == 0) ? radiusTick_10 : radiusTick_1, paintInternal);  // draw larger tick every fifth tick
            if (angle % 5 == 0) {                                                    // on every hour position
                // angle / 5 runs 0..11, so only position 0 needs remapping to 12.
                Integer marker = (int) (angle / 5);             // hour number for the current tick
                if (marker == 0) marker = 12;                      // position 0 is the 12 o'clock mark
                float xLoc = CircleGeometry.pointX(degree, radiusNumer, cx);              // determine location of numbers
                float yLoc = CircleGeometry.pointY(degree, radiusNumer, cy);


                // Nudges are multiples of the large tick radius, which is 2% of the clock radius,
                // so they scale with the face.
                if (marker == 10)              // scootch "10" over to the right a bit
                    xLoc = xLoc + 2 * radiusTick_10;
                else if (marker == 3)
                    xLoc = xLoc + 2 * radiusTick_10;
                else if (marker == 9)
                    xLoc = xLoc - 2 * radiusTick_10;
                else if (marker == 8)                // scootch marker 8 left a bit
                    xLoc = xLoc - 1 * radiusTick_10;
                else if (marker == 4 || marker == 2)                    // scootch markers 4 and 2 right a bit
                    xLoc = xLoc + 1 * radiusTick_10;

                //Localize drawing of numbers
                String localizedString = DigitLocalizer.localize(context, marker.toString());
                // ascent is negative, so this moves the baseline down to roughly center the glyphs
                // on yLoc. With ascent -40 and descent 10: (-40 + 5) / 2 = -17.5, so the baseline
                // lands at yLoc + 17.5.
                canvasInternal.drawText(localizedString, xLoc, yLoc - ((paintInternal.ascent() + paintInternal.descent() / 2) / 2), paintInternal);
            }
        }

        //print the label in clock face
        paintInternal.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paintInternal.setTextSize(radius / 9);
        canvasInternal.drawText(SettingsStore.getInstance().getString(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)), cx, cy - (radius * 0.35f), paintInternal);   // centered above center on clockface


        paintInternal.setColor(Color.BLACK);
        paintInternal.setTextSize(radius / 13);


        //============================================================= DATE
        // The date text takes the chosen date colour. Until one is chosen it keeps the cards' grey,
        // since white would not show on the white cards.
        int dateColor = SettingsStore.getInstance().get(context.getString(R.string.prefKeyDateColor), Color.rgb(128, 128, 128));
        paintInternal.setColor(dateColor);
        paintInternal.setAlpha(192);

        String day_number;
        String day_name;

        // The three date boxes are gated by the same preference, so they appear or vanish
        // together.
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {
            // The box spans 0.40 to 0.60 of the radius right of center. The date number is drawn
            // at cx + radius / 2, its midpoint.
            final RectF showCalenderRect = new RectF(cx + 0.40f * radius, cy - radius * .080f, cx + radius * .60f, cy + radius * .095f);               // <------------          RECTANGLE BORDER AND GRADIENT
            paintInternal.setARGB(255, 128, 128, 128);
            paintInternal.setStrokeWidth(rectSize);
            paintInternal.setStyle(Paint.Style.STROKE);
            canvasInternal.drawRect(showCalenderRect, paintInternal);
            // The gradient runs vertically from the box top to the center line. MIRROR repeats it
            // reversed below cy, so the fill is symmetric about the middle.
            LinearGradient rectGradient = new LinearGradient(0, showCalenderRect.top, 0, cy, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paintInternal.setShader(rectGradient);
            paintInternal.setStyle(Paint.Style.FILL);
            canvasInternal.drawRect(showCalenderRect, paintInternal);
            // The shader must be cleared before drawing text, or the digits would be painted with
            // the near-white gradient.
            paintInternal.setShader(null);
            paintInternal.setColor(dateColor);
            paintInternal.setAlpha(192);
            paintInternal.setTextSize(stringSize);                                                                             // <-----------DATE NUMBER
            // "dd" always yields two digits, e.g. "07".
            day_number = new SimpleDateFormat("dd", Locale.getDefault()).format(calendar.getTime());
            String localizedNumer = DigitLocalizer.localize(context, day_number);
            canvasInternal.drawText(localizedNumer, (float) (cx + radius / 2), cy - ((paintInternal.ascent() + paintInternal.descent() / 2) / 2), paintInternal); // date #
        }
        //=============================================================  DAY OF THE WEEK
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {

            paintInternal.setARGB(255, 128, 128, 128);


            // The box spans 0.17 to 0.42 of the radius, centered near 0.295. The day name is drawn
            // at 0.298.
            final RectF showCalenderRect2 = new RectF(cx + 0.17f * radius, cy - radius * .080f, cx + radius * .42f, cy + radius * .095f);               // <------------          RECTANGLE BORDER AND GRADIENT
            paintInternal.setStrokeWidth(rectSize);
            paintInternal.setStyle(Paint.Style.STROKE);
            canvasInternal.drawRect(showCalenderRect2, paintInternal);
            LinearGradient rectGradient2 = new LinearGradient(0, showCalenderRect2.top, 0, cy, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paintInternal.setShader(rectGradient2);
            paintInternal.setStyle(Paint.Style.FILL);
            canvasInternal.drawRect(showCalenderRect2, paintInternal);
            paintInternal.setShader(null);
            paintInternal.setColor(dateColor);
            paintInternal.setAlpha(192);


            // toUpperCase() uses the default locale, matching the locale used for formatting.
            day_name = new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime()).toUpperCase();

            if (day_name.length() > 3) {
                // truncate to only three letters
                day_name = day_name.substring(0, 3);
            }
            paintInternal.setStyle(Paint.Style.FILL);

            // After truncation the label has at most three characters. One- or two-character names
            // get the larger w / 16 size, others w / 23.
            if (day_name.length() <= 2)
                paintInternal.setTextSize(stringSize_sh_day);
            else
                paintInternal.setTextSize(stringSize_sh_month);

            canvasInternal.drawText(day_name, cx + 0.298f * radius, cy - ((paintInternal.ascent() + paintInternal.descent() / 2) / 2), paintInternal); // day of week
        }
        //============================================================== MONTH
        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDate), true)) {

            paintInternal.setARGB(255, 128, 128, 128);                                                //<---------------------- RECTANGLE BORDER And GRADIENT
            final RectF showCalenderRect3 = new RectF(cx - 0.35f * radius, cy - radius * .08f, cx - radius * .63f, cy + radius * .095f);
            paintInternal.setStrokeWidth(rectSize);
            paintInternal.setStyle(Paint.Style.STROKE);
            canvasInternal.drawRect(showCalenderRect3, paintInternal);
            LinearGradient rectGradient3 = new LinearGradient(0, showCalenderRect3.top, 0, cy, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paintInternal.setShader(rectGradient3);
            paintInternal.setStyle(Paint.Style.FILL);
            canvasInternal.drawRect(showCalenderRect3, paintInternal);
            paintInternal.setShader(null);
            paintInternal.setColor(dateColor);
            paintInternal.setAlpha(192);
            String month_name;

            month_name = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase();

            if (month_name.length() > 3) {
                // truncate to only three letters
                month_name = month_name.substring(0, 3);
            }

            if (month_name.length() <= 2)
                paintInternal.setTextSize(stringSize_sh_day);
            else
                paintInternal.setTextSize(stringSize_sh_month);
            // cx - radius / 2 centers the month text between the box edges at 0.35 and 0.63 of the
            // radius left of center.
            canvasInternal.drawText(month_name, cx - radius / 2, cy - ((paintInternal.ascent() + paintInternal.descent() / 2) / 2), paintInternal); // Month
        }
        //
        //====== == == == == == == == == == == CALENDER END =============== == == == == == =======

        // DRAW THE DIGITAL CLOCK
        paintInternal.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)));                        // <------------ NUMBER COLOR CONTROL, digital clock text


        if (SettingsStore.getInstance().getBoolean(context.getString(R.string.prefKeyShowDigitalClock), true)) {
            String digitalMinute;
            // Follows the device's 12/24-hour system setting, not the locale.
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
            if (is24HourFormat) {
                digitalMinute = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
            } else {
                // "hh" yields 01..12 with no AM/PM; the marker is drawn separately below.
                digitalMinute = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(calendar.getTime());

            }

            paintInternal.setTextAlign(Paint.Align.CENTER);
            paintInternal.setTextSize(radius / 7f);
            canvasInternal.drawText(DigitLocalizer.localize(context, digitalMinute), cx, cy + 0.4f * radius, paintInternal); // digital clock numerals

            if (!is24HourFormat) {
                String AMPM = new SimpleDateFormat("a", Locale.getDefault()).format(calendar.getTime());

                // Markers longer than two characters are replaced by plain AM/PM, chosen from the
                // 24-hour field, so they fit beside the time.
                if (AMPM.length() > 2) {
                    if (calendar.get(Calendar.HOUR_OF_DAY) < 12)
                        AMPM = "AM";
                    else
                        AMPM = "PM";
                }

                // The width must be measured before the text size shrinks at the next line, since
                // it uses the radius / 7 digit size. Half of it is the right edge of the centered
                // time, where the marker starts.
                float digitSize = paintInternal.measureText(DigitLocalizer.localize(context, digitalMinute));
                paintInternal.setTextSize(radius / 13);
                paintInternal.setTextAlign(Paint.Align.LEFT);
                // The marker baseline sits at 0.355 of the radius, slightly above the digits'
                // baseline at 0.4.
                canvasInternal.drawText(AMPM, cx + digitSize / 2, cy + 0.355f * radius, paintInternal);
            }

        }


        // DRAW THE ARROW HANDS
        paintInternal.setShadowLayer(radius * 0.01f, radius * 0.01f, radius * 0.01f, Color.argb(64, 0, 0, 0));
        float hourHandLen = radius * .50f;
        float minuteHandLen = radius * .75f;
        float hourHandWidth = radius * 0.07f;
        float minuteHandWidth = radius * 0.055f;

        // HOUR_OF_DAY is 0..23. After the fold, both 0 and 12 map to the top, since 12 * 30 = 360
        // degrees.
        float hours = calendar.get(Calendar.HOUR_OF_DAY);
        if (hours > 12) hours = hours - 12;
        float minutes = calendar.get(Calendar.MINUTE);

        // hours hand
        paintInternal.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)));                                                                                          // <---------------- HOUR AND MINUTE ARROW COLOR
        // Minutes move the hour hand between marks: 3:30 gives 3.5 hours, which is 105 degrees, or
        // 1.8326 rad.
        float degree = hours + minutes / 60;                            // tells you where between hours you are
        degree = degree * 360 / 12;
        degree = degree * 0.017453292f;
        float xh = CircleGeometry.pointX(degree, hourHandLen, cx);
        float yh = CircleGeometry.pointY(degree, hourHandLen, cy);
        paintInternal.setStrokeWidth(hourHandWidth);                            // hour hand width
        canvasInternal.drawLine(xh, yh, cx, cy, paintInternal);        // hour hand

        // minutes hand
        degree = 6 * minutes;
        degree = degree * 0.017453292f;
        float xm = CircleGeometry.pointX(degree, minuteHandLen, cx);
        float ym = CircleGeometry.pointY(degree, minuteHandLen, cy);
        paintInternal.setStrokeWidth(minuteHandWidth);                          // minute hand width
        canvasInternal.drawLine(xm, ym, cx, cy, paintInternal);        // minute hand


        //hub of arrows, black
        paintInternal.setStyle(Paint.Style.FILL);
        // The hub is drawn last so it covers the inner ends of both hands. The shadow layer set
        // before the hands still applies to it.
        paintInternal.setColor(Color.BLACK);                                                                      // <----------------- HOUR HUB CIRCLE RADIUS AND COLOR
        float radiusHourHand = (float) (radius / 20);



        canvasInternal.drawCircle(cx, cy, radiusHourHand, paintInternal);       //  circle at the center
    }

    /**
     * Sizes scale with w, but the center comes from the canvas, so the hand is centered on the
     * canvas whatever w is. The current second is read on each call.
     */
    public static void drawSecondHand(Context context, Canvas canvas, int w) {
        // Integer division: w = 600 gives a 4 px shadow offset and 3 px blur radius.
        float shadowXOffset = w / 150;
        float shadowRadius = w / 200;
        float secondTailLength = w * .20f;
        float secondTailOffset = w * .05f;
        float secondArrowLength = w * .40f;
        float secondArrowWidth = w / 100;
        float secondTailWidth = w / 50;

        float cx = canvas.getWidth() / 2; //center x val
        float cy = canvas.getHeight() / 2; //center y val
        float radius = w * 0.02f;      // multiply this value if the hub should be larger

        //CREATE A NEW PAINT FOR INTERNAL USE WITHIN METHOD.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        Paint paintInternal;
        paintInternal = new Paint();
        paintInternal.setAntiAlias(true);

        paintInternal.setShadowLayer(shadowRadius, shadowXOffset, shadowXOffset, Color.argb(128, 0, 0, 0));

        // Note: if offset shadow is too big, there'll be a visible rotation asymmetry if the length of the shadow is longer than the length of the tail.

        // draw second hand
        paintInternal.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        // Whole seconds only, so the hand jumps 6 degrees per second. Second 15 gives 1.5708 rad.
        float degree = calendar.get(Calendar.SECOND) * 6 * 0.017453292f;             // sets second hand in precise location
        float xs = CircleGeometry.pointX(degree, secondArrowLength, cx);
        float ys = CircleGeometry.pointY(degree, secondArrowLength, cy);

        paintInternal.setStrokeWidth(secondArrowWidth);
        canvas.drawLine(xs, ys, cx, cy, paintInternal);

        //Draw tail
        degree = degree + (float) (Math.PI); //draw 180 degrees from second hand. Add Pi radians
        // The thin tail part runs from the center out to 5% of w.
        xs = CircleGeometry.pointX(degree, secondTailOffset, cx);
        ys = CircleGeometry.pointY(degree, secondTailOffset, cy);

        //draw segment up until shadow stops
        canvas.drawLine(xs, ys, cx, cy, paintInternal);

        //draw segment from shadow stop to actual length
        paintInternal.setStrokeWidth(secondTailWidth);
        // The thick tail part continues from 5% to 20% of w on the opposite side.
        float xe = CircleGeometry.pointX(degree, secondTailLength, cx);
        float ye = CircleGeometry.pointY(degree, secondTailLength, cy);
        canvas.drawLine(xs, ys, xe, ye, paintInternal);


        //Note, shadow needs to be turned off appropriately
        paintInternal.clearShadowLayer();

        //re-draw the tail to prevent shadow from overlapping
        paintInternal.setStrokeWidth(secondArrowWidth);
        canvas.drawLine(xs, ys, cx, cy, paintInternal);
        paintInternal.setStrokeWidth(secondTailWidth);
        canvas.drawLine(xs, ys, xe, ye, paintInternal);

        //draw hub
        canvas.drawCircle(cx, cy, radius, paintInternal);
    }

    /*
    Draw a circle filled with a diagonal gradient.
    param: centered around cx,cy.
    param: gradientHalf -- radius of gradient from center
    param: startColor - color 1 for gradient
    param: endColor - color 2 for gradient.
     */
    private static void drawGradientCircle(Canvas canvas, int cx, int cy, float radius, float gradientHalf, int startColor, int endColor) {
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);

        //Draw a circle centered at cx, cy for radius r
        localPaint.setColor(Color.BLACK);
        // An opaque black disc goes down first, so the gradient sits on black rather than on the
        // transparent bitmap.
        canvas.drawCircle(cx, cy, radius, localPaint);

        //Draw a  Custom gradient from upper left to lower right in a square boarding the circle.
        float x0 = cx - gradientHalf;
        float x1 = cx + gradientHalf;
        float y0 = cy - gradientHalf;
        float y1 = cy + gradientHalf;
        // The gradient runs diagonally across the bounding square of gradientHalf. CLAMP holds the
        // end colors beyond it.
        LinearGradient myGradient = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.CLAMP);
        localPaint.setShader(myGradient);
        canvas.drawCircle(cx, cy, radius, localPaint);
    }

    /*
    Draws a square bitmap centered on the passed in canvas
     */
    public static void drawCentered(Canvas canvas, Bitmap image) {
        // The width is taken from the height, so only square images map in full; a wider image is
        // cropped to its left square.
        int width = image.getHeight();
        // If the image is larger than the canvas, left and top go negative and the edges are
        // clipped equally.
        int left = (canvas.getWidth() - width) / 2;
        int top = (canvas.getHeight() - width) / 2;
        Rect src = new Rect(0, 0, width, width);
        Rect dist = new Rect(left, top, left + width, top + width);
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);
        canvas.drawBitmap(image, src, dist, localPaint);
    }
}
