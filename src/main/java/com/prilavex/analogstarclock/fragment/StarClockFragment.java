/*
 * Shows an analog clock on a card with animated star sprites drawn over it, redrawn from a
 * background timer. initViews sets up the views, sizes the shared static bitmaps once, builds the
 * star list and starts a Timer that fires every 40 ms. Each tick, ClockTickTask posts
 * ClockRefreshRunnable to the UI thread, which calls updateClock. updateClock redraws the face
 * only when the minute changes, then erases the frame, draws the face, optionally the hands, then
 * the stars, and advances the star animation through moveStars. A preference change resets
 * lastMinute so the next tick redraws the face, and onDestroy stops the timer and unregisters the
 * preference listener that initViews registered.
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
import com.prilavex.analogstarclock.drawing.ClockRenderer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own preferences file so that any setting change forces a face redraw on the next
 * tick.
 */
public class StarClockFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created once in initViews and reused for every post to the UI thread instead of allocating a
     * runnable per tick.
     */
    private Runnable refreshTask;

    private Timer timer;

    private CardView cardView;

    private ImageView imageView;

    /**
     * Minute of the last face redraw; -1 can never equal a Calendar minute (0 to 59), so it forces
     * a redraw on the next tick.
     */
    private int lastMinute;

    /**
     * The three static bitmap fields are shared by every instance: clockFace holds the face
     * redrawn once a minute, clockFrame the composed picture handed to imageView, and clockCanvas
     * draws into clockFrame.
     */
    private static Bitmap clockFace;

    private static Bitmap clockFrame;

    private static Canvas clockCanvas;

    /**
     * Smaller of screen width and height in pixels when the bitmaps were first made; it also
     * bounds the random star positions.
     */
    private static int clockSize;

    /**
     * Display density, used to turn the star start coordinates from dp into pixels.
     */
    public float density;

    /**
     * Scale step applied to every star on each moveStars call.
     */
    float starSpeed;

    Random random;

    /**
     * Used only by the pre-KitKat star decoding branch.
     */
    BitmapFactory.Options decodeOptions;

    /**
     * Filled in initViews; drawStars and moveStars walk it on every shown frame.
     */
    ArrayList<Star> stars = new ArrayList<Star>();

    public static StarClockFragment newInstance() {
        return new StarClockFragment();
    }

    /**
     * Runs on the UI thread only, through ClockRefreshRunnable, so the views and the shared canvas
     * are touched from one thread.
     */
    private void updateClock() {
        boolean newClockFace = false;

        Calendar current = Calendar.getInstance();

        // On the first tick lastMinute is -1, so the face is drawn at once; after that, for
        // example at 12:05:00, minute 5 differs from the stored 4 and the face is redrawn.
        if (current.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = current.get(Calendar.MINUTE);

            // The face diameter comes from computeClockSize; with clockSize 1080 and the size
            // setting at 100 it is 1077.
            ClockRenderer.drawClockFace(getActivity(), clockFace, computeClockSize(clockSize));
            newClockFace = true;

        }

        // The frame is composed from scratch each tick; without clearing it, earlier hands and
        // stars would stay visible underneath the new ones.
        clockFrame.eraseColor(Color.TRANSPARENT);

        // The face goes down first so that the hands and stars are layered on top of it.
        ClockRenderer.drawBitmapCentered(clockCanvas, clockFace);

        // With seconds shown, hands and stars are redrawn every tick. Otherwise the frame is
        // rebuilt but shown only when the face changed, so stars advance one step per minute. The
        // card colour is set on every tick either way.
        boolean showsecond = SettingsStore.getInstance().get(getString(R.string.prefKeyShowSecond), Boolean.TRUE);
        if (showsecond) {
            // Stars are drawn in their current state before moveStars advances them, so each shown
            // frame lags the animation state by one step.
            ClockRenderer.drawClockHands(getActivity(), clockCanvas, computeClockSize(clockSize));
            drawStars(clockCanvas);
            moveStars();
            imageView.setImageBitmap(clockFrame);
        } else {
            if (newClockFace) {
                drawStars(clockCanvas);
                moveStars();
                imageView.setImageBitmap(clockFrame);
            }
        }
        // Falls back to colorPrimary when no background colour is stored.
        cardView.setCardBackgroundColor(SettingsStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
    }

    /**
     * Called from the Timer thread; runOnUiThread hands refreshTask to the main thread, because
     * views may only be changed there.
     */
    private void scheduleUiRefresh() {
        try {
            getActivity().runOnUiThread(refreshTask);
        } catch (Exception e) {
            // If the fragment is detached between the isAdded check and this call, getActivity()
            // can be null; the exception is printed and that tick is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread every 40 ms; ticks while the fragment is not attached post nothing.
     */
    private class ClockTickTask extends TimerTask {
        @Override
        public void run() {
            if (isAdded()) {
                scheduleUiRefresh();
            }
        }
    }

    private class ClockRefreshRunnable implements Runnable {
        @Override
        public void run() {
            // Checked again on the UI thread, because the fragment can be detached between the
            // post and this run.
            if (isAdded()) {
                updateClock();
            }
        }
    }

    /**
     * While shrinking is true, scale shrinks by starSpeed per call. It turns at 0.96 and respawns at
     * or below 0.01. At 0.02 per 40 ms tick, a full shrink takes about 48 ticks, roughly 1.9 s.
     */
    public void moveStars() {
        for (int i = 0; i < stars.size(); i++) {
            if (stars.get(i).shrinking) {
                stars.get(i).scale = stars.get(i).scale - starSpeed;
            } else {
                stars.get(i).scale = stars.get(i).scale + starSpeed;
            }

            // Example: a star at scale 0.8 growing by 0.02 passes 0.96 after about 8 calls, then
            // begins shrinking.
            if (stars.get(i).scale >= 0.96) {
                stars.get(i).shrinking = true;
            } else if (stars.get(i).scale <= 0.01) {
                // A respawned star gets a rotation of 0 to 349 degrees and starts growing again
                // from its current small scale.
                stars.get(i).rotation = random.nextInt(350);
                stars.get(i).shrinking = false;
                // The star lands anywhere inside the square clock bitmap.
                stars.get(i).x = random.nextInt(clockSize);
                stars.get(i).y = random.nextInt(clockSize);
            }

            // While fadingOut is true, alpha drops by 1 per call. It bounces between 50 and 250, so
            // one sweep is about 200 ticks, or 8 s with seconds shown.
            if (stars.get(i).fadingOut) {
                stars.get(i).alpha = stars.get(i).alpha - 1;
            } else {
                stars.get(i).alpha = stars.get(i).alpha + 1;
            }

            // Paint alpha runs from 0 to 255, so the 50 to 250 bounce keeps every star partly
            // visible.
            if (stars.get(i).alpha >= 250) {
                stars.get(i).fadingOut = true;
            } else if (stars.get(i).alpha <= 50) {
                stars.get(i).fadingOut = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_clock_for, container, false);
    }

    /**
     * Draws every star into the given canvas using its own matrix, so the canvas transform itself
     * is left unchanged.
     */
    void drawStars(Canvas canvas) {
        canvas.save();

        Paint paint = new Paint();
        // Reads the colour through the application instance with white as default.
        int starcolor = SettingsStore.getInstance().get(AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite));
        // SRC_IN keeps each star bitmap's shape (its alpha) but replaces its pixels with the
        // chosen star colour.
        paint.setColorFilter(new PorterDuffColorFilter(starcolor, PorterDuff.Mode.SRC_IN));
        paint.setTextSize(72);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        for (int i = 0; i < stars.size(); i++) {
            // Scale and rotation both pivot on the bitmap's top-left corner, and the translation
            // then moves that corner to (x, y). Example: scale 0.5 and rotation 90 send the bitmap
            // point (w, 0) to (0.5w, 0), then (0, 0.5w), then (x, y + 0.5w).
            Matrix starmatrix = new Matrix();
            starmatrix.postScale(stars.get(i).scale, stars.get(i).scale);
            starmatrix.postRotate(stars.get(i).rotation);
            starmatrix.postTranslate(stars.get(i).x, stars.get(i).y);

            // The per-star alpha is combined with the colour filter when drawing, fading the
            // recoloured star.
            paint.setAlpha(stars.get(i).alpha);

            canvas.drawBitmap(stars.get(i).bitmap, starmatrix, paint);
        }

        canvas.restore();
    }


    @Override
    public void initViews(View view){
        // Registers the preference listener that onDestroy removes.
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        cardView = findView(R.id.fragment_analogclockfor_cardMain, view);
        imageView = findView(R.id.fragment_clockfor_ivclock, view);

        // Forces the face to be drawn on the first tick of this view.
        lastMinute = -1;
        refreshTask = new ClockRefreshRunnable();

        // The bitmaps are static, so only the first instance sizes them; since the smaller screen
        // side is the same in both orientations, a rotation still fits them.
        if (clockFace == null) {
            final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

            clockFace = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            clockFrame = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            clockCanvas = new Canvas(clockFrame);
        }

        // A view made again stops the timer it replaces
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first tick runs at once, then one every 40 ms (about 25 frames a second) on the
        // Timer thread. Each instance holds its own timer.
        timer.scheduleAtFixedRate(new ClockTickTask(), 0, 40);

        density = this.getResources().getDisplayMetrics().density;
        starSpeed = 0.02f;
        random = new Random();
        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
        // each decoded star.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        // Both branches add the same 20 stars with the same positions and parameters; only the
        // decoding differs. An edit to one list must be copied to the other. A view made again on
        // the same instance starts from a fresh list.
        stars.clear();
        // Each coordinate is converted with (int)(dp * density + 0.5), rounding to the nearest
        // pixel: 100 dp at density 3 gives 300.5, so 300, and 20.3333 at density 2 gives 41.17, so
        // 41.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, decodeOptions), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2, decodeOptions), (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, decodeOptions), (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, decodeOptions), (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5, decodeOptions), (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6, decodeOptions), (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star7, decodeOptions), (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8, decodeOptions), (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9, decodeOptions), (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, decodeOptions), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2, decodeOptions), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8, decodeOptions), (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9, decodeOptions), (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, decodeOptions), (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, decodeOptions), (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1, decodeOptions), (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4, decodeOptions), (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3, decodeOptions), (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5, decodeOptions), (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6, decodeOptions), (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
        } else {
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2), (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3), (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4), (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5), (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6), (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star7), (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8), (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9), (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star2), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star8), (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star9), (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3), (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4), (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star1), (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star4), (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star3), (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star5), (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(this.getResources(), R.drawable.star6), (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
        }
    }

    // scales the given size by the clock size percentage setting and makes the result odd
    public int computeClockSize(int maxSize) {
        // Integer percentage of maxSize - 2, made odd by subtracting one when even. Example:
        // maxSize 1080 at 100 gives 1078, then 1077; at 50 it gives 539, which is already odd and
        // kept.
        int result = (SettingsStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) * (maxSize - 2)) / 100;
        if ((result & 1) == 0) {
            result -= 1;
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key resets the minute, so the next tick redraws the face with the new settings; with
        // seconds hidden this also shows a new frame at once instead of waiting for the minute.
        lastMinute = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels this instance's timer, so no further ticks are posted. A tick already running
        // still finishes.
        timer.cancel();
        // Matches the registration in initViews, so a destroyed instance no longer receives
        // preference changes.
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }
}
