/*
 * Paints an analog clock in two layers. drawClockFace fills a bitmap with the face, the hour and
 * minute hands, the date boxes and the digital time for the current minute. drawClockHands draws
 * only the second hand on a given canvas, and drawBitmapCentered places a finished bitmap in the
 * middle of a canvas. Colours, font and which parts are shown come from SettingsStore under
 * string-resource keys. Each angle is built in degrees, turned into radians with the factor
 * 0.017453292 and passed to CircleGeometry.pointX and pointY with a radius and a centre
 * coordinate. One Paint is reused through drawClockFace, so each section resets the colour, style,
 * shader, stroke and shadow it needs.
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
import android.graphics.Typeface;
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

public class ClockRenderer {

    /**
     * Redraws the whole bitmap on each call, and one Calendar read serves every field, so all of
     * them show the same instant. size scales every radius and text size, while the centre is half
     * the bitmap's height on both axes, so the face is centred only when the bitmap is square.
     */
    public static void drawClockFace(Context context, Bitmap bitmap, int size) {
        float mPadding = bitmap.getHeight() / 2;
        // Clearing to transparent keeps the corners outside the face see-through and removes the
        // previous minute's hands.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The stored font index, default 0, picks a typeface from the application object for the
        // numerals, label, date and time.
        int fontStyle = SettingsStore.getInstance().get(context.getString(R.string.prefKeyFontStyle), 0);
        Typeface typeface = AppAnalogBubbleClock.getInstance().getTypeface(fontStyle);
        paint.setTypeface(typeface);

        float mciFaceRadiusMult = 0.95f;
        float mMinuteTickStartRadiusMult = 0.9f;
        float mMinuteNumberRadiusMult = 0.709f;
        float mMinuteTen = 0.7f;
        float mMinuteTickLengthMult = 0.02f;
        float mMinuteTickLengthMultMin = 0.007f;

        // All radii scale from half of size. With size 400 that half is 200, so the face fill
        // reaches 186, ticks sit 180 out, numerals 141.8 out, and the tick dots have radius 4 or
        // 1.4.
        float mRadius = size / 2;
        float radiusPadding = (size / 2) * mciFaceRadiusMult;
        float mMinuteTickStartRadius = (size / 2) * mMinuteTickStartRadiusMult;
        float mMinuteTopNumberRadius = (size / 2) * mMinuteNumberRadiusMult;
        float mMinuteTopNumberTen = (size / 2) * mMinuteTen;
        float mMinuteTickLength = (size / 2) * mMinuteTickLengthMult;
        float mMinuteTickLengthMin = (size / 2) * mMinuteTickLengthMultMin;

        //fill background circle
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack)));
        canvas.drawCircle(mPadding, mPadding, mRadius * 0.93f, paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(size / 9.5f);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)));

        // Each of the 60 steps is 6 degrees, and steps divisible by 5 get the larger dot and a
        // numeral. For i = 15 the angle is 90 degrees, about 1.5708 radians, and the numeral is 3.
        for (int i = 0; i < 60; i++) {
            float minuteTickStartX = CircleGeometry.pointX(0.017453292f * (i * 6), mMinuteTickStartRadius, mPadding);
            float minuteTickStartY = CircleGeometry.pointY(0.017453292f * (i * 6), mMinuteTickStartRadius, mPadding);
            float activeRadius = (i % 5 == 0) ? mMinuteTickLength : mMinuteTickLengthMin;
            canvas.drawCircle(minuteTickStartX, minuteTickStartY, activeRadius, paint);

            if ((i) % 5 == 0) {
                Integer mark = (i / 5);
                // Step 0 gives mark 0, which is shown as 12.
                if (mark == 0) {
                    mark = 12;
                }

                // Only numeral 10 sits on the shorter 0.7 radius, which is 140 instead of 141.8 at
                // size 400.
                float minuteRadius = (mark == 10) ? mMinuteTopNumberTen : mMinuteTopNumberRadius;

                float xMinutePos = CircleGeometry.pointX(0.017453292f * (i * 6), minuteRadius, mPadding);
                float yMinutePos = CircleGeometry.pointY(0.017453292f * (i * 6), minuteRadius, mPadding);

                String time = DigitLocalizer.localize(context, String.valueOf(mark));
                // ascent is negative, so subtracting half of ascent plus 0.9 of descent lowers the
                // baseline and centres the glyphs near the computed point. With ascent -30 and
                // descent 8, the baseline moves down 11.4.
                canvas.drawText(time, xMinutePos, yMinutePos - (paint.ascent() + paint.descent() * 0.9f) / 2, paint);
            }
        }

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setTextSize((size / 2) / 9f);
        // The label is drawn a third of the radius above the centre. It defaults to the prilavex
        // string resource.
        canvas.drawText(SettingsStore.getInstance().get(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)), mPadding, mPadding - (mRadius / 3), paint);

        float mHourHandLengthMult = 0.55f;
        float mMinuteHandLengthMult = 0.75f;
        float mCenterMult = 0.06f;
        float mCenterCircleMult = .04f;

        int mHourHandWidthMult = 30;
        int mMinuteHandWidthMult = 40;
        // Hand shadows use blur size/200 and offset size/150. Both are integer divisions, so size
        // 400 gives 2 and 2.
        float mShadoorRadius = size / 200;
        float mShadowOffset = size / 150;

        int mClockDateHeightMult = 175;
        int mClockDateTextSizeMult = 17;
        int mClockDayTextSizeMult = 16;
        int mClockDayLongTextSizeMult = 23;
        float mClockAmPmTextSizeMult = 13f;

        float mSecondHandRadiusMult = 0.35f;

        // The hour hand reaches 0.55 of the radius and the minute hand, held in mSecondHandLength,
        // reaches 0.75. The coloured inlay on both stops at 0.35 of the radius,
        // mClockSecondLengthSecond.
        float mHourHandLength = (size / 2) * mHourHandLengthMult;
        float mSecondHandLength = (size / 2) * mMinuteHandLengthMult;
        float mCenterR = (size / 2) * mCenterMult;
        float mCenterCircleR = (size / 2) * mCenterCircleMult;

        // Hand widths are size/30 for the hour hand and size/40 for the minute hand. Each inlay is
        // 0.6 of its hand's width.
        float mHourHandWidth = size / mHourHandWidthMult;
        float mMinuteHandWidth = size / mMinuteHandWidthMult;

        float mClockWtextHeight = size / mClockDateHeightMult;
        float mClockDateTextSize = size / mClockDateTextSizeMult;
        float mClockDayTextSize = size / mClockDayTextSizeMult;
        float mClockDayLongTextSize = size / mClockDayLongTextSizeMult;


        float secondHandWidth = mHourHandWidth * 0.6f;
        float secondHandWidth1 = mMinuteHandWidth * 0.6f;

        float mClockSecondLengthSecond = (size / 2) * mSecondHandRadiusMult;

        // create the calendar
        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());


        paint.setTextAlign(Paint.Align.CENTER);
        // The date text takes the chosen date colour. Until one is chosen it keeps the boxes' grey,
        // since white would not show on the white boxes.
        int dateColor = SettingsStore.getInstance().get(context.getString(R.string.prefKeyDateColor), Color.rgb(128, 128, 128));
        paint.setColor(dateColor);

        // date box
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate), Boolean.valueOf(true))) {

            // All three boxes test the same prefKeyShowDate setting, default true, so they appear
            // or hide together. They share one band from 0.08 of the radius above the centre to
            // 0.095 below it.
            final RectF oval2 = new RectF();

            oval2.left = mPadding + mRadius * 0.4f;
            oval2.top = mPadding - mRadius * 0.08f;
            oval2.right = mPadding + (mRadius * 0.6f);
            oval2.bottom = mPadding + mRadius * 0.095f;
            // Each box is outlined in grey at stroke width size/175, then filled over the same
            // rectangle.
            paint.setARGB(255, 128, 128, 128);
            // Stroke width
            paint.setStrokeWidth(mClockWtextHeight);

            // Stroke style
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(oval2, paint);
            // The gradient runs from near-white at the box top to white at the centre line and
            // mirrors beyond it, so the lower half shades back toward the top tint.
            Shader shader = new LinearGradient(0, oval2.top, 0, mPadding, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(oval2, paint);
            // The shader is cleared before the text, or the digits would take the gradient instead
            // of dateColor.
            paint.setShader(null);
            paint.setColor(dateColor);
            paint.setTextSize(mClockDateTextSize);

            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
            String date = sdf.format(mCalendar.getTime());
            date = DigitLocalizer.localize(context, date);
            // The day of month is centred half a radius right of centre, the middle of its box.
            // The baseline drops by half of ascent plus half of descent, halved again, so the
            // digits sit near the band's middle.
            canvas.drawText(date, (mPadding + (mRadius / 2)), mPadding - (paint.ascent() + paint.descent() / 2) / 2, paint);

        }
        // day of week box
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate), Boolean.valueOf(true))) {

            paint.setARGB(255, 128, 128, 128);
            final RectF oval3 = new RectF();

            oval3.left = mPadding + mRadius * 0.17f;
            oval3.top = mPadding - mRadius * 0.08f;
            oval3.right = mPadding + (mRadius * 0.42f);
            oval3.bottom = mPadding + mRadius * 0.095f;
            // Stroke width
            paint.setStrokeWidth(mClockWtextHeight);

            // Stroke style
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(oval3, paint);

            Shader shader2 = new LinearGradient(0, oval3.top, 0, mPadding, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paint.setShader(shader2);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(oval3, paint);
            paint.setShader(null);
            paint.setColor(dateColor);
            // The short weekday name in the default locale is uppercased and cut to three
            // characters.
            String day = new SimpleDateFormat("EEE", Locale.getDefault()).format(mCalendar.getTime()).toUpperCase();
            if (day.length() > 3) {
                day = day.substring(0, 3);
            }
            // Day of the week

            float mClockDayTextSizeCalculated = (day.length() <= 2) ? mClockDayTextSize : mClockDayLongTextSize;
            // Names of one or two characters get size/16 and three-character names get size/23. At
            // size 460 that is 28 against 20, since both are integer divisions.
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(mClockDayTextSizeCalculated);
            canvas.drawText(day, mPadding + mRadius * 0.298f, mPadding - (paint.ascent() + paint.descent() / 2) / 2, paint);
        }

        // month box
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDate), Boolean.valueOf(true))) {
            paint.setARGB(255, 128, 128, 128);
            final RectF oval4 = new RectF();
            oval4.left = mPadding - mRadius * 0.35f;
            oval4.top = mPadding - mRadius * 0.08f;
            oval4.right = mPadding - (mRadius * 0.63f);
            oval4.bottom = mPadding + mRadius * 0.095f;
            // Stroke width
            paint.setStrokeWidth(mClockWtextHeight);

            // Stroke style
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(oval4, paint);

            Shader shader3 = new LinearGradient(0, oval4.top, 0, mPadding, Color.rgb(245, 245, 245), Color.rgb(255, 255, 255), Shader.TileMode.MIRROR);
            paint.setShader(shader3);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(oval4, paint);
            paint.setShader(null);
            paint.setColor(dateColor);

            // Same truncation and the same two text sizes as the weekday, not the date's size.
            String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(mCalendar.getTime()).toUpperCase();
            if (month.length() > 3) {
                month = month.substring(0, 3);
            }
            float mClockDateTextSizeCalculated = (month.length() <= 2) ? mClockDayTextSize : mClockDayLongTextSize;
            paint.setTextSize(mClockDateTextSizeCalculated);
            canvas.drawText(month, mPadding - (mRadius / 2), mPadding - (paint.ascent() + paint.descent() / 2) / 2, paint);

        }

        //digital clock
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)));
        // The 24-hour choice follows the system setting, not a stored preference. A time of 15:07
        // shows as 15:07 or 03:07.
        boolean is24Hour = DateFormat.is24HourFormat(context);
        if (SettingsStore.getInstance().get(context.getString(R.string.prefKeyShowDigitalClock), Boolean.valueOf(true))) {
            SimpleDateFormat sdf = is24Hour ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm", Locale.getDefault());
            String time = sdf.format(mCalendar.getTime());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(mClockDateTextSize);
            String localizedTime = DigitLocalizer.localize(context, time);
            // The time is centred 0.4 of the radius below the face centre.
            canvas.drawText(localizedTime, mPadding, mPadding + (mRadius * 0.4f), paint);
            if (!is24Hour) {
                sdf = new SimpleDateFormat("a", Locale.getDefault());
                String am_pm = sdf.format(mCalendar.getTime());
                // Markers longer than two characters are replaced by AM or PM from HOUR_OF_DAY, so
                // hour 13 gives PM.
                if (am_pm.length() > 2) {
                    am_pm = (mCalendar.get(Calendar.HOUR_OF_DAY) < 12) ? "AM" : "PM";
                }
                // Measured while the paint still holds the time's text size, which is why this
                // comes before the size change below.
                float width = paint.measureText(localizedTime);
                paint.setTextSize(mRadius / mClockAmPmTextSizeMult);
                paint.setTextAlign(Paint.Align.LEFT);

                // Left-aligned at half the time's width right of centre, the marker starts where
                // the centred time ends, slightly higher at 0.355 of the radius.
                canvas.drawText(am_pm, mPadding + (width / 2), mPadding + (mRadius * 0.355f), paint);
            }
        }


        // This shadow applies to the hour hand only. It is cleared before the inlay, so the inlay
        // casts none.
        paint.setShadowLayer(mShadoorRadius, mShadowOffset, mShadowOffset, Color.argb(128, 0, 0, 0));

        paint.setColor(Color.BLACK);


        // find the current time
        float minutes = mCalendar.get(Calendar.MINUTE);
        float hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        // compute and draw the hour hand
        float hourAngle = ((hour + (minutes / 60)) * 360) / 12;
        // The hour angle adds the minutes as a fraction of the hour at 30 degrees per hour. At
        // 15:30 that is 15.5 × 30 = 465 degrees, the same direction as 105, or about 8.116
        // radians.
        hourAngle *= 0.017453292f;
        float mHourHandAngleX = CircleGeometry.pointX(hourAngle, mHourHandLength, mPadding);
        float mHourHandAngleY = CircleGeometry.pointY(hourAngle, mHourHandLength, mPadding);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)));
        paint.setStrokeWidth(mHourHandWidth);
        canvas.drawLine(mHourHandAngleX, mHourHandAngleY, mPadding, mPadding, paint);
        paint.clearShadowLayer();

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        paint.setStrokeWidth(secondHandWidth);
        float mHourHandExtAngleX = CircleGeometry.pointX(hourAngle, mClockSecondLengthSecond, mPadding);
        float mHourHandExtAngleY = CircleGeometry.pointY(hourAngle, mClockSecondLengthSecond, mPadding);
        // The inlay, in the second-hand colour, runs round-capped from the hour tip back to 0.35
        // of the radius.
        canvas.drawLine(mHourHandAngleX, mHourHandAngleY, mHourHandExtAngleX, mHourHandExtAngleY, paint);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // A square-capped stroke runs from halfway between 0.35 and 0.55 of the radius down to
        // 0.35, squaring the inlay's inner end.
        canvas.drawLine(CircleGeometry.pointX(hourAngle, mClockSecondLengthSecond + (mHourHandLength - mClockSecondLengthSecond) / 2, mPadding), CircleGeometry.pointY(hourAngle, mClockSecondLengthSecond + (mHourHandLength - mClockSecondLengthSecond) / 2, mPadding), mHourHandExtAngleX, mHourHandExtAngleY, paint);

        //minute hand draw
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShadowLayer(mShadoorRadius, mShadowOffset, mShadowOffset, Color.argb(128, 0, 0, 0));

        // compute and draw the minute hand
        float minuteAngle = 0.017453292f * (minutes * (360 / 60));
        // Whole minutes times 6 degrees, with no seconds part, so the hand moves once a minute. 45
        // minutes gives 270 degrees.
        float mMinuteHandAngleX = CircleGeometry.pointX(minuteAngle, mSecondHandLength, mPadding);
        float mMinuteHandAngleY = CircleGeometry.pointY(minuteAngle, mSecondHandLength, mPadding);
        paint.setStrokeWidth(mMinuteHandWidth);
        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)));
        canvas.drawLine(mMinuteHandAngleX, mMinuteHandAngleY, mPadding, mPadding, paint);
        paint.clearShadowLayer();

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        paint.setStrokeWidth(secondHandWidth1);
        float mMinuteHandAngleY1 = CircleGeometry.pointY(minuteAngle, mClockSecondLengthSecond, mPadding);
        float mMinuteHandAngleX1 = CircleGeometry.pointX(minuteAngle, mClockSecondLengthSecond, mPadding);
        // The minute inlay repeats the hour pattern, between the 0.75 tip and 0.35 of the radius.
        canvas.drawLine(mMinuteHandAngleX, mMinuteHandAngleY, mMinuteHandAngleX1, mMinuteHandAngleY1, paint);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawLine(CircleGeometry.pointX(minuteAngle, mClockSecondLengthSecond + (mSecondHandLength - mClockSecondLengthSecond) / 2, mPadding), CircleGeometry.pointY(minuteAngle, mClockSecondLengthSecond + (mSecondHandLength - mClockSecondLengthSecond) / 2, mPadding), mMinuteHandAngleX1, mMinuteHandAngleY1, paint);

        paint.setColor(Color.BLACK);


        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShadowLayer(mShadoorRadius, mShadowOffset, mShadowOffset, Color.argb(128, 0, 0, 0));
        // A shadowed disc of 0.06 of the half size covers where the hands meet. A flat
        // second-colour dot of 0.04 is drawn on top of it.
        canvas.drawCircle(mPadding, mPadding, mCenterR, paint);

        paint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        paint.clearShadowLayer();
        canvas.drawCircle(mPadding, mPadding, mCenterCircleR, paint);
    }

    // Draws the second hand with its opposite tail and the center dot
    public static void drawClockHands(Context context, Canvas canvas, int size) {
        // The centre here is half the canvas's width and height, and size only scales the lengths.
        // The hand reaches 0.8 of size/2 and the tail 0.3, with widths size/100 and size/50.
        float mRadius = size / 2;
        float mSecondHandLengthMult = 0.8f;
        float mSecondSecondHandLengthMult = 0.3f;
        float mBottomCircleMult = .04f;
        int mSecondHandWidthMult = 100;
        int mSecondHandWidthMult1 = 50;
        float mShadoorRadius = size / 200;
        float mShadowOffset = size / 150;

        float mSecondSecondHandLength = mRadius * mSecondSecondHandLengthMult;

        float mSecondHandLength = mRadius * mSecondHandLengthMult;
        float secondHandWidth = size / mSecondHandWidthMult;
        float secondHandWidth1 = size / mSecondHandWidthMult1;

        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        float mBottomCircleRadius = mRadius * mBottomCircleMult;

        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
        Paint mHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandPaint.setStrokeCap(Paint.Cap.ROUND);

        mHandPaint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        mHandPaint.setShadowLayer(mShadoorRadius, mShadowOffset, mShadowOffset, Color.argb(128, 0, 0, 0));
        float second = mCalendar.get(Calendar.SECOND);
        // Seconds come from a fresh Calendar on each call. At 30 seconds the angle is 180 degrees.
        float secondAngle = 0.017453292f * (second * (360 / 60));
        float secondHandPointX = CircleGeometry.pointX(secondAngle, mSecondHandLength, centerX);
        float secondHandPointY = CircleGeometry.pointY(secondAngle, mSecondHandLength, centerY);
        mHandPaint.setStrokeWidth(secondHandWidth);
        canvas.drawLine(secondHandPointX, secondHandPointY, centerX, centerY, mHandPaint);

        // Adding pi turns the tail half a circle away from the hand, so at 30 seconds the tail
        // lies at 360 degrees. It is drawn twice as wide as the hand.
        float secondAngle1 = 3.1415927f + secondAngle;
        float mHourHandAngleX1 = CircleGeometry.pointX(secondAngle1, mSecondSecondHandLength, centerX);
        float mHourHandAngleY1 = CircleGeometry.pointY(secondAngle1, mSecondSecondHandLength, centerY);
        mHandPaint.setStrokeWidth(secondHandWidth1);
        canvas.drawLine(mHourHandAngleX1, mHourHandAngleY1, centerX, centerY, mHandPaint);

        mHandPaint.setColor(SettingsStore.getInstance().get(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)));
        mHandPaint.clearShadowLayer();
        // The centre dot of 0.04 of size/2 is drawn after the shadow is cleared, so it has none.
        canvas.drawCircle(centerX, centerY, mBottomCircleRadius, mHandPaint);
    }

    /**
     * Draws the whole bitmap at its own size, offset so its centre meets the canvas centre. A
     * 400-pixel bitmap on a 500-pixel canvas lands at 50. A bitmap larger than the canvas gets
     * negative offsets and is cut at the edges.
     */
    public static void drawBitmapCentered(Canvas canvas, Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int x = (canvas.getWidth() - bitmapWidth) / 2;
        int y = (canvas.getHeight() - bitmapHeight) / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmapWidth, bitmapHeight),
                new Rect(x, y, bitmapWidth + x, bitmapHeight + y), paint);
    }
}
