/*
 * Draws an analog clock with twinkling stars over it inside a card. A Timer fires every 40 ms on a
 * background thread, ClockTimerTask posts the shared RedrawRunnable to the UI thread, and
 * redrawClock builds each frame. The clock face is painted into clockBitmap only when the minute
 * or a preference changes; on each tick it is copied centred into starBitmap along with the second
 * hand and the stars. The two bitmaps, their canvas and clockSize are static, so every instance
 * draws into the same pixels at the size read from the first display. initViews sets up the stars,
 * random source, timer and bitmaps that the redraw reads.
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
import com.prilavex.analogstarclock.drawing.ClockDrawer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StarFieldFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Side of both static bitmaps in pixels: the smaller of the display's width and height when
     * they were first made, e.g. 1080 on a 1080 x 1920 screen. It is also the range for random
     * star positions.
     */
    private static int clockSize;
    /**
     * Holds only the clock face. It is repainted on a minute change or after a preference change,
     * and copied into starBitmap on every tick.
     */
    private static Bitmap clockBitmap;
    /**
     * The frame given to clockImage, cleared and rebuilt on each tick through starCanvas.
     */
    private static Bitmap starBitmap;
    private static Canvas starCanvas;
    private Timer timer;
    /**
     * moveStars changes each Star's scale, alpha, rotation and position in place, and drawStars
     * reads them.
     */
    ArrayList<Star> stars = new ArrayList<Star>();
    /**
     * Scale step per tick, set to 0.02 in initViews.
     */
    float starSpeed;
    public float density;
    /**
     * One runnable is reused by every tick instead of a new object per post.
     */
    private Runnable redrawTask;
    /**
     * Minute of the hour last drawn. -1 matches no minute, so storing it forces the face to be
     * repainted on the next tick.
     */
    private int lastMinute;
    Random random;
    /**
     * Used only when decoding star bitmaps below KitKat.
     */
    BitmapFactory.Options decodeOptions;
    private ImageView clockImage;
    private CardView cardView;

    public static StarFieldFragment newInstance() {
        return new StarFieldFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the inflated view is returned for the caller to add rather
        // than added to container here.
        final View view = inflater.inflate(R.layout.fragment_clock_one, container, false);

        return view;
    }

    @Override
    public void initViews(View rootView) {

        // Registered here and unregistered in onDestroy. Any change in this preference file resets
        // lastMinute.
        SharedPreferences prefs = getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        cardView = findView(R.id.fragment_analogclockone_cardMain, rootView);

        clockImage = findView(R.id.fragment_clockone_ivclock, rootView);

        lastMinute = -1;
        // Set before the timer below starts, since every tick posts this runnable.
        redrawTask = new RedrawRunnable();

        // The bitmaps are made once and kept across instances, so a later change of screen size or
        // orientation keeps the first size.
        if (clockBitmap == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // use smaller dimension (width or height)
            clockSize = Math.min(dm.widthPixels, dm.heightPixels);

            // ARGB_8888 uses 4 bytes per pixel, so each bitmap costs clockSize squared times 4
            // bytes, about 4.7 MB for a side of 1080.
            clockBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            starBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            starCanvas = new Canvas(starBitmap);
        }

        // Ticks start at once, every 40 ms (25 per second), and each one hands drawing to the UI
        // thread. onDestroy() cancels this instance's timer; a view made again stops the one it replaces.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new ClockTimerTask(), 0, 40);

        // Pixels per dp, e.g. 2.0 on an xhdpi screen. It turns the star offsets below into pixels.
        density = getResources().getDisplayMetrics().density;

        // At 0.02 per 40 ms tick, a star grows from 0.01 to 0.96 in about 48 ticks (roughly 1.9 s)
        // and takes about as long to shrink back.
        starSpeed = 0.02f;

        random = new Random();
        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at the cost of colour depth.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        // Both branches add the same 20 stars in the same order with the same arguments. Below
        // KitKat the bitmaps are decoded with decodeOptions; otherwise the defaults are used. Any
        // change to one list must be copied to the other. A view made again on the same instance
        // starts from a fresh list.
        stars.clear();
        // KitKat is API level 19. Only older releases decode with the 4444 options.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Adding 0.5 before the int cast rounds to the nearest pixel. With density 2.0,
            // 20.3333 dp gives 40.67 + 0.5 = 41.17, truncated to 41, and 533.3333 dp gives 1067.
            int dp1 = (int) (20.3333 * density + 0.5);
            int dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1, decodeOptions), dp1, dp2, 0.8f, 1, 50));

            dp1 = (int) (100f * density + 0.5f);
            dp2 = (int) (450.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star2, decodeOptions), dp1, dp2, 0.9f, 57, 120));

            dp1 = (int) (120f * density + 0.5f);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3, decodeOptions), dp1, dp2, 0.5f, 27, 180));

            dp1 = (int) (200f * density + 0.5f);
            dp2 = (int) (255.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4, decodeOptions), dp1, dp2, 0.7f, 95, 220));

            dp1 = (int) (240f * density + 0.5f);
            dp2 = (int) (150.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star5, decodeOptions), dp1, dp2, 0.4f, 25, 20));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (350.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star6, decodeOptions), dp1, dp2, 0.2f, 95, 255));

            dp1 = (int) (35f * density + 0.5f);
            dp2 = (int) (400.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star7, decodeOptions), dp1, dp2, 0.5f, 120, 25));

            dp1 = (int) (175f * density + 0.5f);
            dp2 = (int) (100.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star8, decodeOptions), dp1, dp2, 0.9f, 2, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (300.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star9, decodeOptions), dp1, dp2, 0.7f, 25, 200));

            dp1 = (int) (50.3333 * density + 0.5);
            dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1, decodeOptions), dp1, dp2, 0.5f, 250, 155));

            dp1 = (int) (150.3333 * density + 0.5);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star2, decodeOptions), dp1, dp2, 0.72f, 200, 24));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star8, decodeOptions), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (20f * density + 0.5f);
            dp2 = (int) (250.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star9, decodeOptions), dp1, dp2, 0.1f, 25, 200));

            dp1 = (int) (180f * density + 0.5f);
            dp2 = (int) (124.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3, decodeOptions), dp1, dp2, 0.4f, 85, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (200.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4, decodeOptions), dp1, dp2, 0.9f, 35, 200));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (450.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1, decodeOptions), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4, decodeOptions), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (20f * density + 0.5f);
            dp2 = (int) (255.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3, decodeOptions), dp1, dp2, 0.1f, 25, 200));

            dp1 = (int) (180f * density + 0.5f);
            dp2 = (int) (400.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star5, decodeOptions), dp1, dp2, 0.4f, 85, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (100.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star6, decodeOptions), dp1, dp2, 0.9f, 35, 200));
        } else {
            int dp1 = (int) (20.3333 * density + 0.5);
            int dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1), dp1, dp2, 0.8f, 1, 50));

            dp1 = (int) (100f * density + 0.5f);
            dp2 = (int) (450.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star2), dp1, dp2, 0.9f, 57, 120));

            dp1 = (int) (120f * density + 0.5f);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3), dp1, dp2, 0.5f, 27, 180));

            dp1 = (int) (200f * density + 0.5f);
            dp2 = (int) (255.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4), dp1, dp2, 0.7f, 95, 220));

            dp1 = (int) (240f * density + 0.5f);
            dp2 = (int) (150.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star5), dp1, dp2, 0.4f, 25, 20));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (350.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star6), dp1, dp2, 0.2f, 95, 255));

            dp1 = (int) (35f * density + 0.5f);
            dp2 = (int) (400.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star7), dp1, dp2, 0.5f, 120, 25));

            dp1 = (int) (175f * density + 0.5f);
            dp2 = (int) (100.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star8), dp1, dp2, 0.9f, 2, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (300.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star9), dp1, dp2, 0.7f, 25, 200));

            dp1 = (int) (50.3333 * density + 0.5);
            dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1), dp1, dp2, 0.5f, 250, 155));

            dp1 = (int) (150.3333 * density + 0.5);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star2), dp1, dp2, 0.72f, 200, 24));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (533.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star8), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (20f * density + 0.5f);
            dp2 = (int) (250.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star9), dp1, dp2, 0.1f, 25, 200));

            dp1 = (int) (180f * density + 0.5f);
            dp2 = (int) (124.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3), dp1, dp2, 0.4f, 85, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (200.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4), dp1, dp2, 0.9f, 35, 200));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (450.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star1), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (300f * density + 0.5f);
            dp2 = (int) (500.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star4), dp1, dp2, 0.3f, 2, 255));

            dp1 = (int) (20f * density + 0.5f);
            dp2 = (int) (255.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star3), dp1, dp2, 0.1f, 25, 200));

            dp1 = (int) (180f * density + 0.5f);
            dp2 = (int) (400.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star5), dp1, dp2, 0.4f, 85, 200));

            dp1 = (int) (280f * density + 0.5f);
            dp2 = (int) (100.3333 * density + 0.5);
            stars.add(new Star(BitmapFactory.decodeResource(getResources(),
                    R.drawable.star6), dp1, dp2, 0.9f, 35, 200));
        }

    }

    /**
     * Runs on the UI thread from RedrawRunnable. Gating the face on the minute means
     * ClockDrawer.drawFace runs at most once a minute, plus once after each preference change,
     * while the centred copy runs every tick.
     */
    private void redrawClock() {
        boolean drawFace = false;
        // The minute is read from the current default-zone time on each tick. Going from 59 to 0
        // at the top of the hour also counts as a change.
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = cal.get(Calendar.MINUTE);
            drawFace = true;
        }


        if (drawFace) {
            // The face size comes from computeClockSize, so a new size percentage takes effect
            // once the preference listener has reset lastMinute.
            ClockDrawer.drawFace(getActivity(), clockBitmap, computeClockSize(clockSize));
        }

        // Each tick draws over the same bitmap, so clearing first stops earlier second hands and
        // stars from smearing.
        starBitmap.eraseColor(Color.TRANSPARENT);
        ClockDrawer.drawCentered(starCanvas, clockBitmap);

        SettingsStore prefs = SettingsStore.getInstance();

        // The second-hand setting defaults to true when unset. With it on, the stars move and the
        // view is updated on every tick.
        if (prefs.get(getString(R.string.prefKeyShowSecond), true)) {
            ClockDrawer.drawSecondHand(getActivity(), starCanvas, computeClockSize(clockSize));

            drawStars(starCanvas);
            moveStars();

            clockImage.setImageBitmap(starBitmap);


        } else if (drawFace) {
            // With seconds hidden, the stars advance one step and the view is handed the bitmap
            // only when the face was repainted, i.e. at a minute change or after a preference
            // change. Ticks in between still clear and rebuild starBitmap but do not pass it to
            // the view.
            drawStars(starCanvas);
            moveStars();

            clockImage.setImageBitmap(starBitmap);
        }
        // The background colour is reapplied on every tick, so a new colour shows within 40 ms.
        cardView.setCardBackgroundColor(prefs.get(getString(
                R.string.prefKeyBackGroundColor), ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
    }

    /**
     * On each tick, every star's scale changes by starSpeed and its alpha changes by one. When
     * shrinking is set the star shrinks, and when fadingOut is set it fades.
     */
    public void moveStars() {
        // Direction flips only after the step, so a value can pass a bound by up to one step. For
        // example, scale 0.95 becomes 0.97 before shrinking starts. The method relies on random,
        // which initViews creates.
        for (int i = 0; i < stars.size(); i++) {

            if (stars.get(i).shrinking) {
                stars.get(i).scale = stars.get(i).scale - starSpeed;
            } else {
                stars.get(i).scale = stars.get(i).scale + starSpeed;
            }

            // At 0.96 or more the star turns to shrink. At 0.01 or less it is reborn.
            if (stars.get(i).scale >= 0.96) {
                stars.get(i).shrinking = true;
            } else if (stars.get(i).scale <= 0.01) {
                // A reborn star gets a rotation from 0 to 349 degrees and a new place, then grows
                // again from its small scale, so stars reappear at random spots.
                stars.get(i).rotation = random.nextInt(350);
                stars.get(i).shrinking = false;
                // Positions span starBitmap, which is clockSize square.
                stars.get(i).x = random.nextInt(clockSize);
                stars.get(i).y = random.nextInt(clockSize);
            }


            if (stars.get(i).fadingOut) {
                stars.get(i).alpha = stars.get(i).alpha - 1;
            } else {
                stars.get(i).alpha = stars.get(i).alpha + 1;
            }

            // Alpha bounces between 50 and 250, taking 200 ticks (8 s) each way. A starting value
            // outside that range takes one more step, then turns back: 255 with fadingOut false
            // goes to 256, then falls.
            if (stars.get(i).alpha >= 250) {
                stars.get(i).fadingOut = true;
            } else if (stars.get(i).alpha <= 50) {
                stars.get(i).fadingOut = false;
            }


        }
    }

    /**
     * The tint and paint are built once per call and shared by all stars. Only the alpha changes
     * from star to star.
     */
    void drawStars(Canvas c) {
        c.save();
        Paint bitPaint = new Paint();
        // SRC_IN replaces each drawn pixel's colour with the star-colour preference (white when
        // unset) while keeping the bitmap's own alpha shape, so any star image takes the chosen
        // colour. The preference is read on every call, so a new colour shows on the next tick.
        bitPaint.setColorFilter(new PorterDuffColorFilter(SettingsStore.getInstance().get(AppAnalogBubbleClock.getInstance()
                .getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN));
        bitPaint.setTextSize(72);
        bitPaint.setAntiAlias(true);
        bitPaint.setFilterBitmap(true);
        bitPaint.setDither(true);

        for (int i = 0; i < stars.size(); i++) {
            // With post-order calls the matrix scales, then rotates, both about the bitmap's
            // top-left corner, then moves that corner to (x, y). A star is therefore not centred
            // on its position.
            Matrix m = new Matrix();
            m.postScale(stars.get(i).scale, stars.get(i).scale);
            m.postRotate(stars.get(i).rotation);
            m.postTranslate(stars.get(i).x, stars.get(i).y);

            // Paint alpha multiplies with the bitmap's own alpha, so the 50 to 250 range runs from
            // faint to almost opaque.
            bitPaint.setAlpha(stars.get(i).alpha);

            c.drawBitmap(stars.get(i).bitmap, m, bitPaint);
        }


        c.restore();
    }

    /**
     * Removes 2 pixels from the available side, scales the rest by the size percentage (100 when
     * unset), then makes the result odd so it has a single centre pixel. For example, 1080 at 100
     * % gives 1078, which is even and becomes 1077. At 50 % it gives 539, already odd. A 0 %
     * setting gives 0, which becomes -1.
     */
    public int computeClockSize(int minSize) {
        SettingsStore prefs = SettingsStore.getInstance();
        int sizePercent = prefs.get(getString(R.string.prefKeyClockSize), 100);
        // Integer division truncates. With 1078 at 33 %, 35574 / 100 gives 355.
        int modSize = (minSize - 2) * sizePercent / 100;

        if ((modSize & 1) == 0) {
            --modSize;
        }

        return modSize;
    }

    /**
     * Called from the Timer thread. If getActivity() returns null, the resulting exception is
     * caught and printed, and that tick is dropped.
     */
    private void postToUiThread() {
        try {
            getActivity().runOnUiThread(redrawTask);//redrawTask will run on the UI thread
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle changes to SharedPreferences that are interesting to us.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String changedKey) {
        // Just force the clock to be redrawn.
        lastMinute = -1;
    }

    /**
     * Stops further ticks and removes the preference listener. Runnables already posted still
     * check isAdded before drawing. The static bitmaps stay for the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        timer.cancel();
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);

    }

    /**
     * Runs on the Timer's own background thread, so it only posts work and never touches views.
     */
    private class ClockTimerTask extends TimerTask {
        @Override
        public void run() {
            // Once the fragment is no longer added, ticks post nothing.
            if (isAdded()) {
                postToUiThread();
            }
        }
    }

    /**
     * Used by the ClockTimerTask to dispatch the actual drawing to the UI
     * thread.
     */
    private class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            // Checked again on the UI thread because the fragment can be removed between the post
            // and this run.
            if (isAdded()) {
                redrawClock();
            }
        }
    }


}
