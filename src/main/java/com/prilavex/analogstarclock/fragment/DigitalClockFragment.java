/*
 * Draws an animated clock: a clock face with twinkling, spinning star bitmaps layered over it,
 * shown in an ImageView inside a card. A Timer thread fires TickTask every 40 ms; it posts the
 * single ClockUpdater runnable to the UI thread, which calls updateClock to compose one frame.
 * Each frame clears the shared buffer, copies the face in, draws the stars and then advances their
 * scale, rotation, alpha and position. The face bitmap is redrawn only when the minute changes or
 * a preference change resets lastMinute. initViews sets up the views, the static bitmaps, the
 * timer and the stars, and onDestroyView stops the timer and the preference listener.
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
import com.prilavex.analogstarclock.drawing.CompactClockRenderer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DigitalClockFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Screen density read in initViews; the star positions are constants multiplied by it and
     * rounded.
     */
    public float density;
    /**
     * The one ClockUpdater that every tick posts; it is created in initViews before the timer
     * starts.
     */
    Runnable uiUpdater;
    /**
     * Live state of every star; drawStars reads it and moveStars changes it, both on the UI thread
     * inside updateClock.
     */
    ArrayList<Star> stars = new ArrayList<>();
    /**
     * Scale change per frame, set to 0.02 in initViews; a star growing from 0.01 to 0.96 takes
     * about 48 frames, roughly 1.9 s at 40 ms a frame.
     */
    float starSpeed;
    Random random;
    BitmapFactory.Options decodeOptions;
    private ImageView clockView;
    /**
     * Static, so all instances share it; it draws into buffer and is created together with it the
     * first time clockFace is null.
     */
    static Canvas bufferCanvas;
    /**
     * The composed frame handed to clockView; it has the same square size as clockFace.
     */
    static Bitmap buffer;
    private CardView cardView;

    /**
     * Static face bitmap that CompactClockRenderer redraws at most once a minute; the other frames
     * reuse it unchanged.
     */
    static Bitmap clockFace;
    /**
     * Smaller of the display width and height, taken only when the bitmaps are first created; it
     * is the side of both square bitmaps and the range for star respawn positions.
     */
    static int screenSize;
    /**
     * Minute of the face last drawn; -1 matches no real minute (0 to 59), so setting it forces a
     * redraw on the next frame.
     */
    int lastMinute;

    /**
     * Background timer thread; onDestroyView cancels it, and a new one is made in each initViews.
     */
    Timer timer;

    private void updateClock() {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = now.get(Calendar.MINUTE);
            // The face is only redrawn here, when the minute differs from lastMinute; the size
            // comes from the clock-size preference through computeClockSize.
            CompactClockRenderer.drawCompactFace(getActivity(), clockFace, computeClockSize(screenSize));
        }
        // Clearing to fully transparent stops the last frame's stars from leaving trails on the
        // face.
        buffer.eraseColor(0);
        CompactClockRenderer.drawCenteredBitmap(bufferCanvas, clockFace);
        // Stars are drawn in their current state and advanced afterwards, so the next frame shows
        // the new state.
        drawStars(bufferCanvas);
        moveStars();
        clockView.setImageBitmap(buffer);
        // The card colour is read from settings on every frame, falling back to colorPrimary, so a
        // changed colour shows within one tick without a face redraw.
        cardView.setCardBackgroundColor(SettingsStore.getInstance().getInt(getString(R.string.prefKeyBackGroundColor),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary)));

    }

    /**
     * Runs on the UI thread; the isAdded check drops a frame that arrives after the fragment left
     * its activity, because getString and getActivity in updateClock need an attached fragment.
     */
    private class ClockUpdater implements Runnable {
        @Override
        public void run() {
            if (isAdded()) {
                updateClock();
            }
        }
    }

    /**
     * Runs on the Timer thread, so it draws nothing itself and only hands the frame to the UI
     * thread.
     */
    private class TickTask extends TimerTask {
        @Override
        public void run() {
            if (isAdded()) {
                postToUi();
            }
        }
    }

    /**
     * getActivity can return null between the isAdded check and this call; the catch then prints
     * the exception and that frame is skipped.
     */
    private void postToUi() {
        try {
            getActivity().runOnUiThread(uiUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DigitalClockFragment newInstance() {
        DigitalClockFragment fragment = new DigitalClockFragment();
        return fragment;
    }

    /**
     * Each star's scale moves by starSpeed per frame between about 0.01 and 0.96, and its alpha
     * moves by 1 between 50 and 250. For example, a star growing at 0.92 reaches 0.94, then 0.96,
     * where it flips to shrinking. When it shrinks to 0.01 or below, it gets a new rotation and
     * position and grows again. A full alpha sweep from 250 down to 50 takes 200 frames, about 8
     * s.
     */
    public void moveStars() {
        for (int s = 0; s < stars.size(); s++) {
            if (stars.get(s).shrinking) {
                stars.get(s).scale = stars.get(s).scale - starSpeed;
            } else {
                stars.get(s).scale = stars.get(s).scale + starSpeed;
            }

            if (stars.get(s).scale >= .96) {
                stars.get(s).shrinking = true;
            } else if (stars.get(s).scale <= 0.01) {
                // nextInt(350) gives a rotation from 0 to 349 degrees.
                stars.get(s).rotation = random.nextInt(350);
                stars.get(s).shrinking = false;
                // A new place anywhere on the square buffer the stars are drawn into.
                stars.get(s).x = random.nextInt(screenSize);
                stars.get(s).y = random.nextInt(screenSize);
            }

            if (stars.get(s).fadingOut) {
                stars.get(s).alpha = stars.get(s).alpha - 1;//alpha speed
            } else {
                stars.get(s).alpha = stars.get(s).alpha + 1;//alpha speed
            }
            // Starting alphas outside 50 to 250 are also pulled back: a star at 20 that is fading
            // in climbs until it passes 250.
            if (stars.get(s).alpha >= 250) {
                stars.get(s).fadingOut = true;
            } else if (stars.get(s).alpha <= 50) {
                stars.get(s).fadingOut = false;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_digital_clock_, container, false);
    }

    /**
     * One Paint serves every star. Its SRC_IN colour filter recolours each star bitmap's visible
     * pixels with the star colour from settings (white by default) and keeps the bitmap's own
     * alpha shape. The per-star alpha is then set before each draw.
     */
    @SuppressWarnings("deprecation")
    void drawStars(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();

        paint.setColorFilter(new PorterDuffColorFilter(SettingsStore.getInstance().getInt(
                AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor),
                ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN));


        paint.setTextSize(72);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        for (int s = 0; s < stars.size(); s++) {
            // The transforms apply in order: scale and rotate about the bitmap's top-left corner,
            // then translate. So the star's x and y are where that corner lands, and the star
            // spins around it.
            Matrix matrix = new Matrix();
            matrix.postScale(stars.get(s).scale, stars.get(s).scale);
            matrix.postRotate(stars.get(s).rotation);
            matrix.postTranslate(stars.get(s).x, stars.get(s).y);
            paint.setAlpha(stars.get(s).alpha);
            canvas.drawBitmap(stars.get(s).bitmap, matrix, paint);
        }

        canvas.restore();
    }


    /**
     * Registers the preference listener before anything else, so a change made while the fragment
     * is shown resets lastMinute.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initViews(View view) {
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        cardView = findView(R.id.fragment_digitalclock_cardMain, view);
        clockView = findView(R.id.fragment_digitalclock_ivclock, view);
        // The bitmaps are static and made only once. Later instances, and later orientation
        // changes, reuse the size taken here.
        if (clockFace == null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            clockFace = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
            buffer = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        // Makes the first frame of this view draw the face.
        lastMinute = -1;
        uiUpdater = new ClockUpdater();

        timer = new Timer();
        // Starts with no delay and a period of 40 ms, which is 25 frames per second; at a fixed
        // rate, a delayed Timer runs missed ticks in quick succession.
        timer.scheduleAtFixedRate(new TickTask(), 0, 40);//25fps

        density = getResources().getDisplayMetrics().density;
        starSpeed = 0.02f;
        random = new Random();
        // These decode options are used only below SDK 19. ARGB_4444 stores 2 bytes per pixel
        // against 4 for ARGB_8888, and the purgeable flags are deprecated, hence the
        // SuppressWarnings.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        // A view made again on the same instance starts from a fresh list.
        stars.clear();
        // Both branches add the same 20 stars with the same numbers and differ only in
        // decodeOptions. Adding 0.5 before the int cast rounds positive values to the nearest
        // pixel: 20.3333 at density 1.5 gives 30.5 + 0.5 = 31.
        if (Build.VERSION.SDK_INT < 19) {
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), ((int) (20.3333 * density + 0.5)), ((int) ((533.3333) * density + 0.5)), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), ((int) (100 * density + 0.5f)), ((int) ((450.3333) * density + 0.5)), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), ((int) (120 * density + 0.5f)), ((int) (500.3333 * density + 0.5)), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), ((int) (200 * density + 0.5f)), ((int) (255.3333 * density + 0.5)), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), ((int) (240 * density + 0.5f)), ((int) (150.3333 * density + 0.5)), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), ((int) (280 * density + 0.5f)), ((int) (350.3333 * density + 0.5)), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7, decodeOptions), ((int) (35 * density + 0.5f)), ((int) (400.3333 * density + 0.5)), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), ((int) (175 * density + 0.5f)), ((int) (100.3333 * density + 0.5)), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), ((int) (280 * density + 0.5f)), ((int) (300.3333 * density + 0.5)), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), ((int) (50.3333 * density + 0.5)), ((int) (533.3333 * density + 0.5)), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), ((int) (150.3333 * density + 0.5)), ((int) (500.3333 * density + 0.5)), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), ((int) (300 * density + 0.5f)), ((int) (533.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), ((int) (20 * density + 0.5f)), ((int) (250.3333 * density + 0.5)), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), ((int) (180 * density + 0.5f)), ((int) (124.3333 * density + 0.5)), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), ((int) (280 * density + 0.5f)), ((int) (200.3333 * density + 0.5)), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), ((int) (300 * density + 0.5f)), ((int) (450.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), ((int) (300 * density + 0.5f)), ((int) (500.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), ((int) (20 * density + 0.5f)), ((int) (255.3333 * density + 0.5)), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), ((int) (180 * density + 0.5f)), ((int) (400.3333 * density + 0.5)), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), ((int) (280 * density + 0.5f)), ((int) (100.3333 * density + 0.5)), 0.9f, 35, 200));
        } else {
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), ((int) (20.3333 * density + 0.5)), ((int) ((533.3333) * density + 0.5)), 0.8f, 1, 50));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), ((int) (100 * density + 0.5f)), ((int) ((450.3333) * density + 0.5)), 0.9f, 57, 120));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), ((int) (120 * density + 0.5f)), ((int) (500.3333 * density + 0.5)), 0.5f, 27, 180));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), ((int) (200 * density + 0.5f)), ((int) (255.3333 * density + 0.5)), 0.7f, 95, 220));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), ((int) (240 * density + 0.5f)), ((int) (150.3333 * density + 0.5)), 0.4f, 25, 20));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), ((int) (280 * density + 0.5f)), ((int) (350.3333 * density + 0.5)), 0.2f, 95, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7), ((int) (35 * density + 0.5f)), ((int) (400.3333 * density + 0.5)), 0.5f, 120, 25));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), ((int) (175 * density + 0.5f)), ((int) (100.3333 * density + 0.5)), 0.9f, 2, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), ((int) (280 * density + 0.5f)), ((int) (300.3333 * density + 0.5)), 0.7f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), ((int) (50.3333 * density + 0.5)), ((int) (533.3333 * density + 0.5)), 0.5f, 250, 155));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), ((int) (150.3333 * density + 0.5)), ((int) (500.3333 * density + 0.5)), 0.72f, 200, 24));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), ((int) (300 * density + 0.5f)), ((int) (533.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), ((int) (20 * density + 0.5f)), ((int) (250.3333 * density + 0.5)), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), ((int) (180 * density + 0.5f)), ((int) (124.3333 * density + 0.5)), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), ((int) (280 * density + 0.5f)), ((int) (200.3333 * density + 0.5)), 0.9f, 35, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), ((int) (300 * density + 0.5f)), ((int) (450.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), ((int) (300 * density + 0.5f)), ((int) (500.3333 * density + 0.5)), 0.3f, 2, 255));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), ((int) (20 * density + 0.5f)), ((int) (255.3333 * density + 0.5)), 0.1f, 25, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), ((int) (180 * density + 0.5f)), ((int) (400.3333 * density + 0.5)), 0.4f, 85, 200));
            stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), ((int) (280 * density + 0.5f)), ((int) (100.3333 * density + 0.5)), 0.9f, 35, 200));
        }
    }

    /**
     * The clock-size preference is a percentage, 100 by default, applied to screenSize minus 2
     * with integer division. An even result is lowered by one, so the size is always odd. For
     * example, screenSize 1080 at 100 gives 1078, then 1077; at 50 it gives 539 and stays.
     */
    public int computeClockSize(int screenSize) {
        int size = (SettingsStore.getInstance().getInt(getString(R.string.prefKeyClockSize), 100)) * (screenSize - 2) / 100;
        if ((size & 0x01) == 0) {
            --size;
        }
        return size;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers a face redraw on the next frame, so size and other face
        // settings take effect without waiting for the minute to change.
        lastMinute = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks and the preference callbacks once the views are gone. Otherwise the
        // Timer thread would keep posting frames. initViews starts both again.
        timer.cancel();
        // This listener is unregistered on the same preferences file that initViews registered it
        // on.
        getActivity().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }
}
