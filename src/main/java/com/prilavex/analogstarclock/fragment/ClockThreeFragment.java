/*
 * Draws an analog clock into an ImageView on a CardView, with twenty star bitmaps that grow,
 * shrink, fade and jump about over the face. initViews finds the views and allocates the shared
 * bitmaps once. It then loads the stars and starts a Timer that fires every 40 ms. Each tick,
 * RedrawTask posts ClockUpdateTask to the UI thread through postUpdate, and that task calls
 * updateClock. updateClock repaints the face only when the minute changes or a preference change
 * resets lastMinute, composes the face, second hand and stars into outputBitmap, and advances the
 * stars with moveStars. onDestroyView undoes the timer and the preference listener that initViews
 * sets up, so the two methods must stay paired.
 */
package com.prilavex.analogstarclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.prilavex.analogstarclock.drawing.ClockFaceDrawer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the settings file so that any change, whatever its key, makes the next tick redraw
 * the face.
 */
public class ClockThreeFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CardView cardView;
    private Runnable updateTask;
    private ImageView clockView;
    /**
     * Minute the face was last drawn for. Calendar.MINUTE is 0 to 59, so -1 never matches, and
     * setting it to -1 forces a redraw on the next tick.
     */
    private int lastMinute;
    /**
     * These four are static and shared by every instance. They are only created while faceBitmap
     * is null, so the first initViews fixes clockSize, and the bitmap sizes, for the life of the
     * process.
     */
    private static int clockSize;
    private static Bitmap faceBitmap;
    private static Bitmap outputBitmap;
    private static Canvas outputCanvas;
    private Timer timer;
    /**
     * Filled in initViews, mutated in place by moveStars and read by drawStars. Both of those run
     * inside updateClock on the UI thread.
     */
    ArrayList<Star> stars = new ArrayList<Star>();
    // used for scaling
    public float density;
    /**
     * Only used when decoding the star images below API 19.
     */
    BitmapFactory.Options decodeOptions;
    Random random;
    /**
     * Scale change per animation step. At 0.02 a star needs about 48 steps to go from 0.01 to
     * 0.96, close to two seconds at the 40 ms tick while the second hand is shown.
     */
    float starSpeed;
    /**
     * Runs on the UI thread once per timer tick.
     */
    private void updateClock() {
        boolean redrawFace = false;
        Calendar nowDate = Calendar.getInstance();
        if (nowDate.get(Calendar.MINUTE) != lastMinute) {
            redrawFace = true;
            lastMinute = nowDate.get(Calendar.MINUTE);
            // faceBitmap is clockSize square, while the size passed is the odd, percentage-scaled
            // value from computeClockSize.
            ClockFaceDrawer.drawClockFace(getActivity(), faceBitmap, computeClockSize(clockSize));
        }
        // Clearing to transparent removes the previous frame's stars and second hand before the
        // face is copied back in.
        outputBitmap.eraseColor(0);
        ClockFaceDrawer.drawCenteredBitmap(outputCanvas, faceBitmap);
        // With the second hand on, the whole picture is refreshed every tick; with it off, the
        // stars only advance and the view only updates once a minute. The card colour is applied
        // on every tick either way.
        if (SettingsStore.getInstance().get(getString(R.string.prefKeyShowSecond), true)) {
            ClockFaceDrawer.drawSecondHand(getActivity(), outputCanvas, computeClockSize(clockSize));
            drawStars(outputCanvas);
            moveStars();
            clockView.setImageBitmap(outputBitmap);
        } else if (redrawFace) {
            drawStars(outputCanvas);
            moveStars();
            clockView.setImageBitmap(outputBitmap);
        }
        // Uses colorPrimary when no background colour has been saved.
        cardView.setCardBackgroundColor(SettingsStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
    }

    /**
     * Called on the Timer thread. An exception escaping a TimerTask would end the Timer thread, so
     * failures here are only printed. One example is getActivity returning null when the fragment
     * detaches after the isAdded check.
     */
    private void postUpdate() { // post an updater to the GUI tasks
        try {
            getActivity().runOnUiThread(updateTask);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public static ClockThreeFragment newInstance() {
        return new ClockThreeFragment();
    }
    /**
     * Advances each star by one step. Scale swings between 0.96 and 0.01 in steps of starSpeed,
     * and alpha swings between 250 and 50 in steps of 1.
     */
    public void moveStars() {
// Now we need to move stars
        for (int i = 0; i < stars.size(); i++) {
            if (stars.get(i).shrinking) stars.get(i).scale -= starSpeed;
            else stars.get(i).scale += starSpeed;

            if (stars.get(i).scale >= 0.96) stars.get(i).shrinking = true;
            else if (stars.get(i).scale <= 0.01) {
                stars.get(i).rotation = random.nextInt(350);
                stars.get(i).shrinking = false;
                // A new place anywhere on the square bitmap the stars are drawn into
                stars.get(i).x = random.nextInt(clockSize);
                stars.get(i).y = random.nextInt(clockSize);
            }
            // Alpha takes 200 steps each way between 50 and 250, about 8 seconds per half cycle at
            // 25 ticks a second.
            if (stars.get(i).fadingOut) stars.get(i).alpha--;
            else stars.get(i).alpha++;

            if (stars.get(i).alpha >= 250) stars.get(i).fadingOut = true;
            else if (stars.get(i).alpha <= 50) stars.get(i).fadingOut = false;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_three, container, false);
    }
    void drawStars(Canvas c) {
        c.save();
        Paint paint = new Paint();
        // SRC_IN replaces the colour of every star pixel with the chosen star colour (white by
        // default) and keeps the bitmap's own transparency. This lets one set of images serve any
        // colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(SettingsStore.getInstance().get(AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        paint.setTextSize(72);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
// Here we are drawing all stars from array “stars” one by one
        for (int i = 0; i < stars.size(); i++) {
            // Scale first, then rotate about the bitmap's top-left corner, then move that corner
            // to (x, y). Reordering these post calls changes where and how the star lands.
            Matrix matrix = new Matrix();
            matrix.postScale(stars.get(i).scale, stars.get(i).scale);
            matrix.postRotate(stars.get(i).rotation);
            matrix.postTranslate(stars.get(i).x, stars.get(i).y);
            // This per-star alpha is combined with the bitmap's own transparency.
            paint.setAlpha(stars.get(i).alpha);
            c.drawBitmap(stars.get(i).bitmap, matrix, paint);
        }
        c.restore();
    }
    @Override
    public void initViews(View view) {
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = findView(R.id.fragment_analogclockthree_cardMain, view);
        clockView = findView(R.id.fragment_clockthree_ivclock, view);
        // Forces the first tick to draw the face.
        lastMinute = -1;
        updateTask = new ClockUpdateTask();
        if (faceBitmap == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The smaller screen side, so the square fits in either orientation.
            clockSize = Math.min(dm.widthPixels, dm.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            outputCanvas = new Canvas(outputBitmap);
        }
        timer = new Timer();
        // First run is immediate, then every 40 ms, which is 25 ticks a second. Each tick only
        // posts work to the UI thread.
        timer.scheduleAtFixedRate(new RedrawTask(), 0, 40);

        density = getResources().getDisplayMetrics().density;
// Now we need to load picture files and put them in stars array
        starSpeed = 0.02f;
        random = new Random();
        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // A view made again on the same instance starts from a fresh list
        stars.clear();
        // Both branches add the same twenty stars with the same numbers; only the decoding options
        // differ.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            // Positions are multiplied by density and rounded to the nearest pixel. At density 2,
            // 20.3333 gives 41 and 533.3333 gives 1067. The last three numbers are passed to Star
            // as they stand.
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), (int) (100.0f * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (120.0f * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (200.0f * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), (int) (240.0f * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), (int) (280.0f * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7, decodeOptions), (int) (35.0f * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), (int) (175.0f * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), (int) (280.0f * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), (int) (300.0f * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), (int) (20.0f * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (180.0f * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (280.0f * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (300.0f * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (300.0f * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (20.0f * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), (int) (180.0f * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), (int) (280.0f * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
        } else {
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (100.0f * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (120.0f * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (200.0f * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (240.0f * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280.0f * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7), (int) (35.0f * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (175.0f * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (280.0f * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (300.0f * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (20.0f * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (180.0f * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (280.0f * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (300.0f * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (300.0f * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (20.0f * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (180.0f * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280.0f * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
        }
    }
    /**
     * Takes the saved size percentage (100 by default) of the zone minus 2 pixels, using integer
     * division. At 1080 and 100 percent this gives 1078, and at 75 percent it gives 80850 / 100 =
     * 808.
     */
    public int computeClockSize(int clockZoneSize) {
        int n = SettingsStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) * (clockZoneSize - 2) / 100;
        // An even result is lowered by one, so the value returned is always odd: 1078 becomes 1077
        // and 808 becomes 807.
        return (n & 0x01) != 0 ? n : n - 1;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The next updateClock then redraws the face with the new settings, even within the same
        // minute.
        lastMinute = -1;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer thread and the preference callbacks; initViews starts both again.
        timer.cancel();
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }
    // background task performed at a specified rate
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; nothing is posted while the fragment is not added.
            if (isAdded()) {
                postUpdate();
            }
        }
    }
    private class ClockUpdateTask implements Runnable {
        @Override
        public void run() {
            // Checked again on the UI thread because the fragment can detach between posting and
            // running.
            if (isAdded()) {
                updateClock();
            }
        }
    }
}
