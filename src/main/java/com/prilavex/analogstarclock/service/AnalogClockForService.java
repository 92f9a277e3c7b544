/*
 * Runs a live wallpaper that draws an analog clock over a solid background with pulsing star
 * bitmaps, and speaks the time aloud through TextToSpeech. onCreateEngine sets shared display
 * values, then builds a ClockEngine, whose constructor loads the stars, starts speech and
 * registers for preference changes. While visible, a Handler reposts RedrawTask every 40 ms. Each
 * drawFrame re-renders the clock face into an off-screen bitmap when the minute changes or a
 * preference changes, then paints background, face, optional hands and stars onto the surface.
 * Double taps and quarter, half or full hours trigger a spoken time, depending on the stored
 * settings.
 */
package com.prilavex.analogstarclock.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.drawing.ClockRenderer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AnalogClockForService extends WallpaperService {

    /**
     * Screen density factor read in onCreateEngine; the ClockEngine constructor multiplies the
     * star coordinates by it to get pixels.
     */
    public float density;
    /**
     * Scale step per frame shared by all stars; at 0.02 and 25 frames per second a star grows from
     * 0.01 to 0.96 in about 48 frames, just under two seconds.
     */
    float starSpeed;
    /**
     * Supplies the new rotation and position of a star each time it shrinks away.
     */
    Random random;
    /**
     * Decode options used only for the star bitmaps below API level 19, where they request 16-bit
     * ARGB_4444 pixels and purgeable memory.
     */
    BitmapFactory.Options bitmapOptions;
    /**
     * Shared by the double-tap listener and the timed announcements in drawFrame; each new
     * ClockEngine replaces it.
     */
    private TextToSpeech tts;


    /**
     * The confirmed single tap and the double tap itself do nothing; the speaking happens in
     * onDoubleTapEvent.
     */
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }

        // This callback fires for the down, move and up events of the second tap; only the up
        // speaks, so the time is spoken once per double tap.
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            // Speaking on double tap counts as on when the setting was never stored. The patterns
            // give, for example, "09:05 PM" in 12-hour mode and "21:05" in 24-hour mode, formatted
            // with US conventions whatever the speech language is.
            if (e.getAction() == MotionEvent.ACTION_UP && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyisSpeak), true)) {
                SimpleDateFormat systemDate = null;
                boolean is12Hr = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true);
                if (is12Hr) {
                    systemDate = new SimpleDateFormat("hh:mm a", Locale.US);
                } else {
                    systemDate = new SimpleDateFormat("HH:mm", Locale.US);
                }
                Date date = Calendar.getInstance().getTime();

                String currentDateandTime = systemDate.format(date);
                // QUEUE_FLUSH drops any utterance still waiting, so quick repeated double taps do
                // not stack up announcements.
                tts.speak(currentDateandTime, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + currentDateandTime);
            }

            return false;
        }
    };
    /**
     * Every callback here does nothing and returns false; GestureDetectorCompat needs this
     * listener before the double-tap listener can be attached to it.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    };
    private GestureDetectorCompat gestureDetector;

    /**
     * Takes the shorter surface side, leaves a 2-pixel margin and applies the clock-size
     * percentage (default 100), with integer division truncating. For a 1080-pixel side at 100
     * percent, (1078 * 100) / 100 = 1078, which is even and becomes 1077; at 50 percent the result
     * 539 is already odd and is kept.
     */
    public int computeClockSize(int wallpaperSize) {
        int percentage = SettingsStore.getInstance().getInt(getString(R.string.prefKeyClockSize), 100);
        int result = ((wallpaperSize - 2) * percentage) / 100;

        if ((result & 1) == 0)
            result = result - 1; // Make it an odd number, for a true center

        return result;
    }

    @Override
    public Engine onCreateEngine() {
        // These fields must be set before ClockEngine is built, because its constructor reads
        // density and bitmapOptions to place and decode the stars.
        density = getResources().getDisplayMetrics().density;
        starSpeed = 0.02f;
        random = new Random();
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;
        return new ClockEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever engine's TextToSpeech is current at the time.
        if (tts != null) tts.shutdown();
    }

    /**
     * One wallpaper instance. It owns the star list, the off-screen clock face and the redraw
     * loop, and it clears lastMinute whenever a watched preference changes.
     */
    private class ClockEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Gates both the rescheduling of frames and the star animation; cleared when the surface
         * is destroyed or hidden.
         */
        private boolean visible;
        private final Handler handler;
        /**
         * Minute of the last clock-face render. The value -1 forces a redraw on the next frame,
         * since no real minute matches it.
         */
        private int lastMinute;
        private final Runnable frameTask;
        /**
         * Square buffer holding the rendered face. It is created once, on the first drawn frame,
         * from the smaller canvas side and reused afterwards.
         */
        private Bitmap offscreenBitmap;
        /**
         * Set by onSurfaceChanged and used as bounds for random star positions. They must be
         * positive by the time a star respawns, because Random.nextInt throws on zero.
         */
        private int surfaceWidth;
        private int surfaceHeight;
        /**
         * updateStars changes each Star's scale, rotation, position and alpha in place on every
         * visible frame.
         */
        ArrayList<Star> stars = new ArrayList<>();

        /**
         * Each new engine replaces the service-wide gestureDetector and tts, so the double-tap
         * listener always speaks through the latest engine's TextToSpeech. The one replaced is shut
         * down, since no engine speaks through it any more.
         */
        ClockEngine() {
            gestureDetector = new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);
            if (tts != null) tts.shutdown();
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    // The default locale is kept when its language is available, with or without
                    // its country. Otherwise speech switches to English.
                    if (status != TextToSpeech.ERROR) {
                        if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE)
                            tts.setLanguage(Locale.getDefault());
                        else
                            tts.setLanguage(Locale.ENGLISH);
                    }
                }
            });

            // Both branches add the same twenty stars with the same arguments; only below API 19
            // are they decoded with bitmapOptions. Coordinates are multiplied by density and
            // rounded by adding 0.5 before truncating, so at density 2.0 the value 20.3333 becomes
            // (int) 41.17 = 41.
            starSpeed = 0.02f;
            if (Build.VERSION.SDK_INT < 19) {
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, bitmapOptions), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, bitmapOptions), (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, bitmapOptions), (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, bitmapOptions), (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, bitmapOptions), (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, bitmapOptions), (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7, bitmapOptions), (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, bitmapOptions), (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, bitmapOptions), (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, bitmapOptions), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, bitmapOptions), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, bitmapOptions), (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, bitmapOptions), (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, bitmapOptions), (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, bitmapOptions), (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, bitmapOptions), (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, bitmapOptions), (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, bitmapOptions), (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, bitmapOptions), (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, bitmapOptions), (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
            } else {
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7), (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));
            }
            // Listens on the app's named preference file; onCreate adds the default preference
            // file as well, and onDestroy removes both.
            getSharedPreferences(SettingsStore.PREFS_NAME, MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(this);

            visible = true;
            // The Handler binds to the thread that builds the engine, so RedrawTask and drawFrame
            // run on that thread.
            handler = new Handler();
            lastMinute = -1;
            frameTask = new RedrawTask();
        }

        /**
         * Does nothing when seconds are hidden and the minute has not changed. Without seconds the
         * surface is therefore repainted, and the stars advanced, only once per minute or after a
         * preference change.
         */
        void drawFrame() {
            Calendar now = Calendar.getInstance();
            String prefKey = getString(R.string.prefKeyShowSecond);
            if (SettingsStore.getInstance().getBoolean(prefKey, true)
                    || now.get(Calendar.MINUTE) != lastMinute) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();

                    if (canvas != null) { // Should never be null. But can be!
                        int wallpaperSize = Math.min(canvas.getWidth(),
                                canvas.getHeight());

                        if (offscreenBitmap == null)
                            offscreenBitmap = Bitmap.createBitmap(
                                    wallpaperSize, wallpaperSize,
                                    Bitmap.Config.ARGB_8888);

                        if (now.get(Calendar.MINUTE) != lastMinute) { // First,
                            // see
                            // if
                            // it's
                            // time
                            // to
                            // update
                            // the
                            // off-screen
                            // buffer

                            lastMinute = now.get(Calendar.MINUTE);

                            // Renders into the off-screen bitmap rather than the canvas, so the
                            // face is drawn once per minute and then copied onto every frame.
                            ClockRenderer
                                    .drawClockFace(
                                            getApplicationContext(),
                                            offscreenBitmap,
                                            computeClockSize(wallpaperSize));
                            // Announcements fire only when the minute change is seen during second
                            // 0; at 40 ms per frame that is normally the first frame of the new
                            // minute. The branches are tried in order, so at most one announcement
                            // plays. For example, 10:30:00 is spoken by the 15-minute branch when
                            // that setting is on, and by the 30-minute branch only when it is off.
                            int sec = now.get(Calendar.SECOND);
                            if (sec == 0 && lastMinute % 15 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval15minute), false)) {

                                SimpleDateFormat systemDate = null;
                                boolean is12Hr = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true);
                                if (is12Hr) {
                                    systemDate = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    systemDate = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                Date date = Calendar.getInstance().getTime();

                                String currentDateandTime = systemDate.format(date);
                                tts.speak(currentDateandTime, TextToSpeech.QUEUE_FLUSH, null);

                            } else if (sec == 0 && lastMinute % 30 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval30minute), false)) {

                                // Reached for minutes 0 and 30 when the 15-minute branch did not
                                // speak.
                                SimpleDateFormat systemDate = null;
                                boolean is12Hr = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true);
                                if (is12Hr) {
                                    systemDate = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    systemDate = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                Date date = Calendar.getInstance().getTime();

                                String currentDateandTime = systemDate.format(date);
                                tts.speak(currentDateandTime, TextToSpeech.QUEUE_FLUSH, null);
                            } else if (sec == 0 && lastMinute == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval1hour), true)) {

                                // Reached at minute 0 when neither earlier branch spoke. The
                                // hourly setting counts as on when never stored, so without saved
                                // settings every hour is announced.
                                SimpleDateFormat systemDate = null;
                                boolean is12Hr = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true);
                                if (is12Hr) {
                                    systemDate = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    systemDate = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                Date date = Calendar.getInstance().getTime();

                                String currentDateandTime = systemDate.format(date);
                                tts.speak(currentDateandTime, TextToSpeech.QUEUE_FLUSH, null);

                            }
                        }

                        // Filling the whole canvas first erases the previous frame's stars and
                        // hands before the face bitmap is copied on. The colour falls back to
                        // colorPrimary when none is stored.
                        canvas.drawColor(SettingsStore.getInstance()
                                .getInt(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(AnalogClockForService.this, R.color.colorPrimary)));
                        ClockRenderer.drawBitmapCentered(canvas,
                                offscreenBitmap);

                        boolean showSeconds = SettingsStore.getInstance().getBoolean(
                                getString(R.string.prefKeyShowSecond), true);
                        // Hands are drawn directly on the canvas, and only when seconds are shown.
                        if (showSeconds)
                            ClockRenderer.drawClockHands(
                                    AnalogClockForService.this, canvas,
                                    computeClockSize(wallpaperSize));

                        // Stars are painted after the clock, so they appear over it. updateStars
                        // runs after drawing, so the next frame shows the new state.
                        drawStars(canvas);
                        if (visible) {
                            updateStars();
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, errors included, is logged and the frame dropped; the finally
                    // block still posts a canvas that was locked.
                    Log.e("AnalogClockForService", "frame not drawn", e);
                } finally {
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            }

        }

        void drawStars(Canvas canvas) {

            canvas.save();

            // The SRC_IN filter recolours each star bitmap to the chosen star colour (default
            // white) while keeping the bitmap's own alpha as its shape. The paint alpha then fades
            // the whole star.
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(SettingsStore.getInstance().getInt(AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN));
            paint.setTextSize(72);
            paint.setAntiAlias(true);

            paint.setFilterBitmap(true);
            paint.setDither(true);
            for (int i = 0; i < stars.size(); i++) {
                // postScale, postRotate and postTranslate apply in that order, so each star is
                // scaled and rotated about its bitmap's top-left corner, then moved so that corner
                // sits at (x, y).
                Matrix matrix = new Matrix();
                matrix.postScale(stars.get(i).scale, stars.get(i).scale);
                matrix.postRotate(stars.get(i).rotation);

                matrix.postTranslate(stars.get(i).x, stars.get(i).y);
                paint.setAlpha(stars.get(i).alpha);
                canvas.drawBitmap(stars.get(i).bitmap, matrix, paint);
            }

            canvas.restore();
        }

        /**
         * Each star pulses in scale between 0.01 and 0.96 and, independently, fades in alpha
         * between 50 and 250; the bounds are checked after each step.
         */
        public void updateStars() {
            for (int i = 0; i < stars.size(); i++) {
                if (stars.get(i).shrinking)
                    stars.get(i).scale -= starSpeed;
                else
                    stars.get(i).scale += starSpeed;

                // A star that reaches the lower scale bound grows again from a new random rotation
                // of 0 to 349 degrees and a random position inside the surface, so it seems to
                // vanish and reappear elsewhere.
                if (stars.get(i).scale >= 0.96)
                    stars.get(i).shrinking = true;
                else if (stars.get(i).scale <= 0.01) {
                    stars.get(i).rotation = random.nextInt(350);
                    stars.get(i).shrinking = false;
                    stars.get(i).x = (random.nextInt(surfaceWidth));
                    stars.get(i).y = (random.nextInt(surfaceHeight));
                }

                // Alpha changes by 1 per frame, so one sweep between 50 and 250 takes 200 frames,
                // eight seconds at 25 frames per second.
                if (stars.get(i).fadingOut)
                    stars.get(i).alpha--;
                else
                    stars.get(i).alpha++;

                if (stars.get(i).alpha >= 250)
                    stars.get(i).fadingOut = true;
                else if (stars.get(i).alpha <= 50) {
                    stars.get(i).fadingOut = false;
                }
            }
        }

        /**
         * removeCallbacks clears every pending copy of frameTask, so posts from onSurfaceCreated,
         * onVisibilityChanged and RedrawTask collapse into a single next frame. In integer
         * division, 1000 / 25 is 40 ms.
         */
        void scheduleNextFrame() {
            handler.removeCallbacks(frameTask); // Makes sure that we don't have
            // pending redraws

            if (visible)
                handler.postDelayed(frameTask, 1000 / 25);
            // 25 frames per second
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Adds the default preference file to the one registered in the constructor, so a
            // change in either file clears lastMinute.
            PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext())
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the redraw loop, then unregisters from both preference files that the engine
            // listens to.
            handler.removeCallbacks(frameTask);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            getSharedPreferences(SettingsStore.PREFS_NAME, MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            // Any key change makes the next drawn frame rebuild the face, since -1 never equals a
            // real minute.
            lastMinute = -1;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Only the area where stars respawn follows the new size; offscreenBitmap keeps the
            // size it was created with.
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            lastMinute = -1; // Forces a re-draw of the clock
            visible = true;
            // Queues the next tick and then draws at once, so the clock appears without waiting 40
            // ms.
            scheduleNextFrame();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // Clearing visible stops scheduleNextFrame from reposting, even when a RedrawTask is
            // already running.
            visible = false;
            handler.removeCallbacks(frameTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Passes every touch to the detector, whose double-tap listener speaks the time.
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) { // Start the clock ticking!
                // Runs the task at once; it then reschedules itself through scheduleNextFrame.
                handler.post(frameTask);
            } else { // Stop the clock from ticking!
                handler.removeCallbacks(frameTask);
            }
        }

        /**
         * Queues the next frame before drawing, so the 40 ms delay counts from the start of this
         * frame rather than from its end.
         */
        class RedrawTask implements Runnable {
            @Override
            public void run() {
                scheduleNextFrame();
                drawFrame();
            }
        }
    }

}
