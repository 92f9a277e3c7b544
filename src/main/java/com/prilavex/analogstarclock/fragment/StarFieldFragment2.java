/*
 * Shows an analog clock inside a card, with tinted star images that grow, shrink, turn and fade
 * over it, redrawn from a 40 ms Timer. Each tick on the Timer's thread posts a Runnable to the GUI
 * thread. That Runnable draws the clock face into a static background bitmap only when the minute
 * or a preference has changed, copies it into a second static bitmap, adds the second hand and
 * stars, and hands the result to an ImageView. The bitmaps, their canvas and their size are
 * static, so every instance shares them. initViews builds the timer, the Random and the star list,
 * and onDestroy stops the timer and the preference listener.
 */
package com.prilavex.analogstarclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.base.BaseFragment;
import com.prilavex.analogstarclock.drawing.ClockFaceRenderer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Analog Clock with stars
 */
public class StarFieldFragment2 extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so the bitmaps outlive this instance and are shared by every instance; they are
     * created only while starBitmap is still null.
     */
    private static Bitmap starBitmap; // clock face without second hand, redrawn when the minute changes
    private static Bitmap clockBitmap; // combined background + second hand in this bitmap
    private static Canvas clockCanvas; // canvas on which clock bitmap is draw
    private static int clockSize; // square bitmap, so only height is required
    private ImageView clockImageView;
    /**
     * Calendar.MINUTE is 0 to 59, so any other value, such as the -1 set in initViews and
     * onSharedPreferenceChanged, makes the next redrawClock draw the face again.
     */
    private int lastMinute; // stores last minute for which the clock was draw
    /**
     * Created once per initViews and posted again on every tick instead of allocating a Runnable
     * per frame.
     */
    private Runnable redrawTask;
    private Timer timer;
    private CardView cardView;

    public static StarFieldFragment2 newInstance() {
        return new StarFieldFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_two, container, false);
    }

    @Override
    public void initViews(View view) {
        // Any change in this preference file resets lastMinute, so the face is drawn again with
        // the new settings on the next tick; onDestroy unregisters it.
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = findView(R.id.fragment_analogclocktwo_cardMain, view);
        clockImageView = findView(R.id.fragment_clocktwo_ivclock, view);

        // Forces a full face draw on the first tick after the view is built.
        lastMinute = -1;
        redrawTask = new StarRedrawTask();
        if (starBitmap == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The side of the square bitmaps is the shorter screen edge, e.g. 1080 on a 1080 x
            // 1920 screen, so the clock fits in either orientation.
            clockSize = Math.min(dm.widthPixels, dm.heightPixels);
            starBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888); // background bitmap
            clockBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888); // bitmap displayed
            clockCanvas = new Canvas(clockBitmap);
        }
        // A cancelled Timer cannot be scheduled again, so every initViews creates a new one. The
        // field then points at the newest Timer, and the one a view made again replaces stops.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Delay 0 and period 40 ms give about 25 ticks per second; at a fixed rate, runs that
        // start late are followed by quicker ones to keep the average. If initViews runs on the
        // GUI thread, the first redraw posted there runs only after initViews returns, when
        // density, random and stars are already set.
        timer.scheduleAtFixedRate(new StarTimerTask(), 0, 40);
        density = getResources().getDisplayMetrics().density;
        // Scale change per tick: a star grows from 0.01 to 0.96 in about 48 ticks, roughly 1.9 s
        // at 25 ticks per second, and takes as long to shrink.
        starSpeed = 0.02f;

        random = new Random();
        starOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888; the purgeable flags
        // let the system reclaim the decoded pixels on these older versions.
        starOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        starOptions.inPurgeable = true;
        starOptions.inInputShareable = true;

        // A view made again on the same instance starts from a fresh list
        stars.clear();
        // Both branches add the same 20 stars with the same arguments in the same order; only the
        // decoding differs, so a change to one list must be made in the other too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Each position is a value in dp turned into pixels and rounded to the nearest one: at
            // density 2, 20.3333 becomes (int) (40.67 + 0.5) = 41. These first positions don't
            // depend on clockSize; moveStars places a star inside the bitmap only after it has
            // shrunk away once.
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, starOptions),
                    (int) (20.3333 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2, starOptions),
                    (int) (100 * density + 0.5f),
                    (int) (450.3333 * density + 0.5f), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, starOptions),
                    (int) (120 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, starOptions),
                    (int) (200 * density + 0.5f),
                    (int) (255.3333 * density + 0.5f), 0.7f, 95, 220));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star5, starOptions),
                    (int) (240 * density + 0.5f),
                    (int) (150.3333 * density + 0.5f), 0.4f, 25, 20));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star6, starOptions),
                    (int) (280 * density + 0.5f),
                    (int) (350.3333 * density + 0.5f), 0.2f, 95, 255));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star7, starOptions),
                    (int) (35 * density + 0.5f),
                    (int) (400.3333 * density + 0.5f), 0.5f, 120, 25));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star8, starOptions),
                    (int) (175 * density + 0.5f),
                    (int) (100.3333 * density + 0.5f), 0.9f, 2, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star9, starOptions),
                    (int) (280 * density + 0.5f),
                    (int) (300.3333 * density + 0.5f), 0.7f, 25, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, starOptions),
                    (int) (50.3333 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.5f, 250, 155));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star2, starOptions),
                    (int) (150.3333 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.72f, 200, 24));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star8, starOptions),
                    (int) (300 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star9, starOptions),
                    (int) (20 * density + 0.5f),
                    (int) (250.3333 * density + 0.5f), 0.1f, 25, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, starOptions),
                    (int) (180 * density + 0.5f),
                    (int) (124.3333 * density + 0.5f), 0.4f, 85, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, starOptions),
                    (int) (280 * density + 0.5f),
                    (int) (200.3333 * density + 0.5f), 0.9f, 35, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, starOptions),
                    (int) (300 * density + 0.5f),
                    (int) (450.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, starOptions),
                    (int) (300 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, starOptions),
                    (int) (20 * density + 0.5f),
                    (int) (255.3333 * density + 0.5f), 0.1f, 25, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star5, starOptions),
                    (int) (180 * density + 0.5f),
                    (int) (400.3333 * density + 0.5f), 0.4f, 85, 200));
            stars.add(new Star(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.star6, starOptions),
                    (int) (280 * density + 0.5f),
                    (int) (100.3333 * density + 0.5f), 0.9f, 35, 200));
        } else {
            // Decoded with default options, so the bitmaps keep their full colour depth.
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1),
                    (int) (20.3333 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2),
                    (int) (100 * density + 0.5f),
                    (int) (450.3333 * density + 0.5f), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3),
                    (int) (120 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4),
                    (int) (200 * density + 0.5f),
                    (int) (255.3333 * density + 0.5f), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5),
                    (int) (240 * density + 0.5f),
                    (int) (150.3333 * density + 0.5f), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6),
                    (int) (280 * density + 0.5f),
                    (int) (350.3333 * density + 0.5f), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star7),
                    (int) (35 * density + 0.5f),
                    (int) (400.3333 * density + 0.5f), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8),
                    (int) (175 * density + 0.5f),
                    (int) (100.3333 * density + 0.5f), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9),
                    (int) (280 * density + 0.5f),
                    (int) (300.3333 * density + 0.5f), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1),
                    (int) (50.3333 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2),
                    (int) (150.3333 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8),
                    (int) (300 * density + 0.5f),
                    (int) (533.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9),
                    (int) (20 * density + 0.5f),
                    (int) (250.3333 * density + 0.5f), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3),
                    (int) (180 * density + 0.5f),
                    (int) (124.3333 * density + 0.5f), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4),
                    (int) (280 * density + 0.5f),
                    (int) (200.3333 * density + 0.5f), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1),
                    (int) (300 * density + 0.5f),
                    (int) (450.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4),
                    (int) (300 * density + 0.5f),
                    (int) (500.3333 * density + 0.5f), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3),
                    (int) (20 * density + 0.5f),
                    (int) (255.3333 * density + 0.5f), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5),
                    (int) (180 * density + 0.5f),
                    (int) (400.3333 * density + 0.5f), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6),
                    (int) (280 * density + 0.5f),
                    (int) (100.3333 * density + 0.5f), 0.9f, 35, 200));
        }
    }

    /**
     * Calculates the size of the displayed analog clock from the given size in pixels and
     * the preferred clock size in % stored in the settings.
     * @param desiredSizeInPercent size in pixels that corresponds to a clock size of 100 %
     * @return new clock size, always odd
     */
    public int computeClockSize(int desiredSizeInPercent) {
        // The stored percentage, 100 by default, scales the given size less 2 pixels, with integer
        // division. At 100 % and 1080 this gives 100 * 1078 / 100 = 1078; at 50 % it gives 539.
        int z = SettingsStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) * (desiredSizeInPercent - 2) / 100;

        // enforce odd clock size
        if ((z & 1) == 0) {
            z -= 1;
        }
        return z;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called on the GUI thread for any key, so the face is drawn again on the next tick no
        // matter which setting changed.
        lastMinute = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks; a redraw already posted still checks isAdded before it draws.
        timer.cancel();
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs on the Timer's own background thread, so it touches no views and only posts the redraw
     * to the GUI thread.
     */
    private class StarTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isAdded()) {
                StarFieldFragment2.this.postRedraw();
            }
        }
    }

    // task executed on GUI thread
    private class StarRedrawTask implements Runnable {
        @Override
        public void run() {
            // Checked again here because the fragment can be removed between the post and this
            // run.
            if (isAdded()) {
                StarFieldFragment2.this.redrawClock();
            }
        }
    }

    // redraws the clock on every timer tick; the face itself only when the minute has changed
    private void redrawClock() {
        Calendar now = Calendar.getInstance();
        int newMinute = now.get(Calendar.MINUTE);
        boolean isNewMinute = false;

        // redraw background bitmap if minute has changed
        if (newMinute != lastMinute) {
            // Stored before drawing, so later ticks in the same minute skip the costly face draw
            // and only copy the cached bitmap.
            lastMinute = now.get(Calendar.MINUTE);
            // The face is drawn into starBitmap at the size from computeClockSize, which depends
            // on both clockSize and the size setting.
            ClockFaceRenderer.drawFullFace(getActivity(), starBitmap, computeClockSize(clockSize));
            isNewMinute = true;
        }

        // copy background bitmap to clock
        clockBitmap.eraseColor(Color.TRANSPARENT);
        ClockFaceRenderer.drawCenteredBitmap(clockCanvas, starBitmap);


        // only if seconds are shown, redraw seconds on every tick
        if (SettingsStore.getInstance().get(getString(R.string.prefKeyShowSecond), Boolean.valueOf(true))) {
            // Stars are drawn after the hand so they lie on top of it, and drawn before they move,
            // so each frame shows the values from the previous tick.
            ClockFaceRenderer.drawSecondHand(getActivity(), clockCanvas, computeClockSize(clockSize));
            drawStars(clockCanvas);
            moveStars();
            clockImageView.setImageBitmap(clockBitmap);
        } else if (isNewMinute) {
            drawStars(clockCanvas);
            moveStars();
            clockImageView.setImageBitmap(clockBitmap);
        }
        // the card colour follows the settings on every tick
        int backgroundColor = SettingsStore.getInstance().get(getString(R.string.prefKeyBackGroundColor),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // Read and applied on every tick, so a colour change shows within 40 ms, even when the
        // clock image isn't updated.
        cardView.setCardBackgroundColor(backgroundColor);
    }


    // posts the redraw task to the GUI thread
    private void postRedraw() {
        try {
            // getActivity() can return null once the fragment is detached after the isAdded check;
            // catching here keeps an exception from ending the Timer thread, which would stop
            // every later tick.
            getActivity().runOnUiThread(redrawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////// star
    BitmapFactory.Options starOptions;
    float starSpeed;
    Random random;
    /**
     * Cleared and refilled by initViews, then read and changed by drawStars and moveStars from
     * redrawClock on the GUI thread.
     */
    ArrayList<Star> stars = new ArrayList<>();
    public float density;

    /**
     * Advances each star by one tick: scale moves by starSpeed towards whichever end it is heading
     * for, and alpha by 1 per tick, each turning back at its limits.
     */
    public void moveStars() {
        for (int i = 0; i < stars.size(); i++) {
            if (stars.get(i).shrinking) {
                stars.get(i).scale -= starSpeed;
            } else {
                stars.get(i).scale += starSpeed;
            }
            // With steps of 0.02, a growing star turns at the first value of 0.96 or more, and a
            // shrinking one turns at 0.01 or less. On that low turn it also gets a new rotation
            // and position, so it appears somewhere else.
            if (stars.get(i).scale >= 0.96) {
                stars.get(i).shrinking = true;
            } else if (stars.get(i).scale <= 0.01) {
                // nextInt(350) gives 0 to 349 degrees, and nextInt(clockSize) gives 0 to clockSize
                // - 1 pixels on each axis.
                stars.get(i).rotation = random.nextInt(350);
                stars.get(i).shrinking = false;
                // a new place anywhere on the square bitmap the stars are drawn into
                stars.get(i).x = random.nextInt(clockSize);
                stars.get(i).y = random.nextInt(clockSize);
            }
            // Alpha swings between 50 and 250, one step per tick, so a full fade takes 200 ticks,
            // about 8 s. A star that starts above 250, e.g. at 255, fades out first, and one that
            // starts below 50 fades in first.
            if (stars.get(i).fadingOut) {
                stars.get(i).alpha--;
            } else {
                stars.get(i).alpha++;
            }
            if (stars.get(i).alpha >= 250) {
                stars.get(i).fadingOut = true;
            } else if (stars.get(i).alpha <= 50) {
                stars.get(i).fadingOut = false;
            }

        }
    }

    /**
     * Draws every star bitmap onto the canvas with its own scale, rotation, position and alpha.
     * All stars get the same colour, read from the settings on every call.
     */
    void drawStars(Canvas canvas) {
        canvas.save();
        final Paint paint = new Paint();

        // SRC_IN keeps each star's shape from its alpha but replaces its colour with the star
        // colour setting, white by default.
        paint.setColorFilter(
                new PorterDuffColorFilter(SettingsStore.getInstance().get(AppAnalogBubbleClock.getInstance().
                        getString(R.string.prefKeyStarColor),
                        ContextCompat.getColor(AppAnalogBubbleClock.getInstance(),
                                R.color.colorWhite)),
                        PorterDuff.Mode.SRC_IN));
        paint.setTextSize(72);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        for (int j = 0; j < stars.size(); j++) {
            final Matrix matrix = new Matrix();

            // Scale and rotation act about the origin, and the translation is applied last, so the
            // bitmap's top-left corner lands on (x, y) and the star turns around that corner.
            matrix.postScale(stars.get(j).scale, stars.get(j).scale);
            matrix.postRotate(stars.get(j).rotation);
            matrix.postTranslate(stars.get(j).x, stars.get(j).y);

            // Set per star; the paint's colour filter then applies this alpha to the tinted star.
            paint.setAlpha(stars.get(j).alpha);
            canvas.drawBitmap(stars.get(j).bitmap, matrix, paint);

        }
        canvas.restore();
    }
}
