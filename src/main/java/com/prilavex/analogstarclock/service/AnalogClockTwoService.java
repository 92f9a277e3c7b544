/*
 * Runs a live wallpaper that draws an analog clock face with twinkling star bitmaps over it and
 * can speak the time aloud. onCreateEngine fills the service fields that the engine constructor
 * reads. The engine then builds its stars and listens to two preference files. Once its surface
 * exists, it drives a loop on a Handler in which RedrawTask queues the next run 40 ms ahead and
 * then calls drawFrame. drawFrame repaints the clock face into a cached square bitmap only when
 * the current minute differs from lastMinute; on each drawn frame it paints the background, the
 * cached face, the optional second hand and the stars, then advances the star animation. The
 * speech engine field is shared by the engines and the double-tap listener, and each new engine
 * replaces the shared gesture detector.
 */
package com.prilavex.analogstarclock.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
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
import com.prilavex.analogstarclock.drawing.ClockFaceRenderer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Wallpaper service whose StarEngine instances share the density, animation speed, random source,
 * decode options, gesture detector and speech engine held in its fields.
 */
public class AnalogClockTwoService extends WallpaperService {

    /**
     * Display density, set in onCreateEngine before the engine is built because the StarEngine
     * constructor multiplies its star coordinates by it.
     */
    public float density;
    /**
     * Scale change per animation step; at 0.02 a star growing from 0.01 reaches 0.96 after about
     * 48 steps, roughly 1.9 s at one step per 40 ms frame.
     */
    float speed;
    /**
     * Picks the new rotation and position of a star each time it shrinks to nothing in
     * updateStars.
     */
    Random random;
    /**
     * Decode settings used only by the branch for platform versions below 19 in the StarEngine
     * constructor.
     */
    BitmapFactory.Options decodeOptions;
    /**
     * Replaced each time a StarEngine is constructed, so the touch events of every engine go to
     * the most recently created detector.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * Speech engine shared by the engines and the double-tap listener; a newly constructed engine
     * shuts down the previous one, and the service shuts down the last one in onDestroy.
     */
    private TextToSpeech tts;

    /**
     * Sets density, speed, random and decodeOptions first, since the new engine's constructor
     * reads density and decodeOptions while building its stars.
     */
    @Override
    public Engine onCreateEngine() {

        // get screen density
        density = this.getResources().getDisplayMetrics().density;
        speed = 0.02f;

        // Create elements
        random = new Random();

        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
        // the star bitmaps decoded with these options.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // These flags are read only by older platform versions, which matches the branch that uses
        // these options.
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        return new StarEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine held in the shared field, which is the one created by the
        // most recently constructed engine.
        if (tts != null) tts.shutdown();
    }

    // Clock size scaled by the user's setting, always odd
    public int computeClockSize(int minDim) {
        // Multiplies before dividing so the percentage keeps integer precision: with the default
        // 100 and minDim 1080 this gives 100 * 1078 / 100 = 1078, and with 50 it gives 50 * 1078 /
        // 100 = 539.
        int curr = SettingsStore.getInstance().getInt(getString(R.string.prefKeyClockSize), 100) * (minDim - 2) / 100;
        // An even result drops by one, so 1078 becomes 1077 while 539 stays as it is; a size of 0
        // becomes -1.
        return (curr & 0x01) == 0 ? curr - 1 : curr;
    }

    /**
     * Engine that animates the stars and draws the clock; it listens for preference changes so
     * that any setting change forces the clock face to be repainted on the next frame.
     */
    private class StarEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Star state is changed in place by updateStars and read by drawStars, and both are called
         * from drawFrame.
         */
        ArrayList<Star> stars = new ArrayList<Star>();
        private final Handler handler;
        private final Runnable drawTask;
        private boolean running;
        private int surfaceWidth;
        private int surfaceHeight;
        /**
         * Minute of the last full face repaint; -1 matches no Calendar.MINUTE value (0 to 59), so
         * setting it forces the next drawFrame to repaint the face.
         */
        private int lastMinute;
        /**
         * Cached clock face, created on the first frame as a square with the canvas's shorter side
         * and kept for the engine's life; drawFrame repaints it once per minute.
         */
        private Bitmap backBuffer;

        public StarEngine() {
            super();
            // The listeners are service fields initialised along with the service itself, so they
            // exist before any engine is constructed.
            gestureDetector = new GestureDetectorCompat(getApplicationContext(),
                    gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);

            // The speech engine is shared by the service's engines; the one replaced is shut down
            if (tts != null) tts.shutdown();
            // Initialisation finishes asynchronously: onInit runs later, and when the status is
            // ERROR no language is set.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        // Use the default language when available, with or without its country,
                        // else English
                        if (tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE)
                            tts.setLanguage(Locale.getDefault());
                        else
                            tts.setLanguage(Locale.ENGLISH);
                    }
                }
            });
            // Resets the shared speed field, which onCreateEngine already set, to the same value.
            speed = 0.02f;
            // Create the stars shown over the clock
            if (Build.VERSION.SDK_INT < 19) {
                // Below platform version 19 the bitmaps are decoded with decodeOptions; the else
                // branch adds the same 20 stars with the same drawables and values but default
                // decoding. Each density-scaled value is rounded to the nearest pixel by adding
                // 0.5 before the int cast, e.g. 20.3333 at density 2 gives 41.1666, which
                // truncates to 41.
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions),
                        (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5),
                        (float) 0.8, 1, 50));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions),
                        (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5),
                        (float) 0.9, 57, 120));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions),
                        (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5),
                        (float) 0.5, 27, 180));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions),
                        (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5),
                        (float) 0.7, 95, 220));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions),
                        (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5),
                        (float) 0.4, 25, 20));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions),
                        (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5),
                        (float) 0.2, 95, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star7, decodeOptions),
                        (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5),
                        (float) 0.5, 120, 25));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions),
                        (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5),
                        (float) 0.9, 2, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions),
                        (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5),
                        (float) 0.7, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions),
                        (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5),
                        (float) 0.5, 250, 155));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions),
                        (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5),
                        (float) 0.72, 200, 24));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions),
                        (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5),
                        (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions),
                        (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5),
                        (float) 0.1, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions),
                        (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5),
                        (float) 0.4, 85, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions),
                        (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5),
                        (float) 0.9, 35, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions),
                        (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5),
                        (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions),
                        (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5),
                        (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions),
                        (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5),
                        (float) 0.1, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions),
                        (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5),
                        (float) 0.4, 85, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions),
                        (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5),
                        (float) 0.9, 35, 200));
            } else {
                // Same star list as the branch above, decoded with the platform's default bitmap
                // configuration.
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (20.3333 * density + 0.5),
                        (int) (533.3333 * density + 0.5), (float) 0.8, 1, 50));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (100 * density + 0.5f),
                        (int) (450.3333 * density + 0.5), (float) 0.9, 57, 120));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (120 * density + 0.5f),
                        (int) (500.3333 * density + 0.5), (float) 0.5, 27, 180));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (200 * density + 0.5f),
                        (int) (255.3333 * density + 0.5), (float) 0.7, 95, 220));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (240 * density + 0.5f),
                        (int) (150.3333 * density + 0.5), (float) 0.4, 25, 20));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280 * density + 0.5f),
                        (int) (350.3333 * density + 0.5), (float) 0.2, 95, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star7), (int) (35 * density + 0.5f),
                        (int) (400.3333 * density + 0.5), (float) 0.5, 120, 25));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (175 * density + 0.5f),
                        (int) (100.3333 * density + 0.5), (float) 0.9, 2, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (280 * density + 0.5f),
                        (int) (300.3333 * density + 0.5), (float) 0.7, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (50.3333 * density + 0.5),
                        (int) (533.3333 * density + 0.5), (float) 0.5, 250, 155));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star2), (int) (150.3333 * density + 0.5),
                        (int) (500.3333 * density + 0.5), (float) 0.72, 200, 24));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star8), (int) (300 * density + 0.5f),
                        (int) (533.3333 * density + 0.5), (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star9), (int) (20 * density + 0.5f),
                        (int) (250.3333 * density + 0.5), (float) 0.1, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (180 * density + 0.5f),
                        (int) (124.3333 * density + 0.5), (float) 0.4, 85, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (280 * density + 0.5f),
                        (int) (200.3333 * density + 0.5), (float) 0.9, 35, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star1), (int) (300 * density + 0.5f),
                        (int) (450.3333 * density + 0.5), (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star4), (int) (300 * density + 0.5f),
                        (int) (500.3333 * density + 0.5), (float) 0.3, 2, 255));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star3), (int) (20 * density + 0.5f),
                        (int) (255.3333 * density + 0.5), (float) 0.1, 25, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star5), (int) (180 * density + 0.5f),
                        (int) (400.3333 * density + 0.5), (float) 0.4, 85, 200));
                stars.add(new Star(
                        BitmapFactory.decodeResource(getResources(), R.drawable.star6), (int) (280 * density + 0.5f),
                        (int) (100.3333 * density + 0.5), (float) 0.9, 35, 200));
            }
            // Listens to the file named by SettingsStore.PREFS_NAME here and to the default
            // preferences in onCreate; onDestroy unregisters from both.
            SharedPreferences prefs = AnalogClockTwoService.this.getSharedPreferences(
                    SettingsStore.PREFS_NAME, MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);

            // Lets scheduleNextFrame queue frames and drawFrame advance the stars;
            // onSurfaceDestroyed clears it.
            running = true;

            // Created on the thread that constructs the engine, so drawTask runs on that thread's
            // looper.
            handler = new Handler();
            lastMinute = -1;
            drawTask = new RedrawTask();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Second registration, on the default preferences file, so that changes saved to
            // either file reset lastMinute.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes any queued frame so it does not run after the engine is destroyed.
            handler.removeCallbacks(drawTask);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            getSharedPreferences(SettingsStore.PREFS_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Only forwards to the superclass; the drawing does not depend on the home-screen
            // scroll offset.
            super.onOffsetsChanged(xOffset, yOffset,
                    xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Forcing a face repaint also gets past drawFrame's early return when seconds are
            // hidden, so changed settings show at once rather than at the next minute.
            lastMinute = -1;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Stored as the upper bounds for the random position a star gets when it respawns in
            // updateStars; until this runs both are 0, and Random.nextInt(0) throws, which
            // drawFrame's catch logs.
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new surface needs the cached face drawn onto it, so the minute check is reset.
            lastMinute = -1;
            running = true;
            // Queues the next frame before drawing this one, the same order RedrawTask uses, so
            // the 40 ms loop starts from here.
            scheduleNextFrame();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops scheduleNextFrame from requeueing and stops drawFrame from advancing the
            // stars.
            running = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // The return value is not used; every event is fed to the detector so that the
            // double-tap listener can speak the time.
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Posting runs a frame right away, and that run queues the next one. Hiding removes
            // the queued frame, so the loop stays stopped until the engine is visible again or a
            // new surface is created.
            if (visible) {
                handler.post(drawTask);
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        void drawFrame() {
            Calendar cal = Calendar.getInstance();
            // With the second hand hidden, frames within the same minute return before locking the
            // canvas, so nothing is redrawn and the stars stop moving until the minute changes or
            // lastMinute is reset.
            if (!SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyShowSecond), true) &&
                    cal.get(Calendar.MINUTE) == lastMinute) return;

            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null, in which case nothing is drawn for this frame.
                c = holder.lockCanvas();
                if (c != null) {
                    int minDim = Math.min(c.getWidth(), c.getHeight());
                    if (backBuffer == null) {
                        backBuffer = Bitmap.createBitmap(minDim, minDim, Bitmap.Config.ARGB_8888);
                    }

                    // Only the first frame of a new minute repaints the face and may speak; with
                    // one frame every 40 ms, that frame normally falls in second 0.
                    if (cal.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = cal.get(Calendar.MINUTE);
                        ClockFaceRenderer.drawFullFace(getApplicationContext(), backBuffer, computeClockSize(minDim));
                        // Speech needs sec == 0, so if the first frame of a minute lands at second
                        // 1 or later, for example after the wallpaper was hidden, nothing is
                        // spoken for that minute. The checks run in order and the first match
                        // wins: at minute 0 with the 15-minute setting on, only that branch
                        // speaks; at minute 30 with the 15-minute setting off and the 30-minute
                        // setting on, the second branch speaks; at minute 0 with both off, the
                        // hourly check runs, and its setting defaults to true.
                        int sec = cal.get(Calendar.SECOND);
                        //To Speak Time Over Every 15 Minute
                        if (sec == 0 && lastMinute % 15 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval15minute), false)) {
                            String time;
                            if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                // hh:mm a gives 12-hour text such as 03:05 PM; the US locale keeps
                                // the AM/PM marker and the digits in English.
                                SimpleDateFormat inFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = inFormat.format(Calendar.getInstance().getTime());
                            } else {
                                // HH:mm gives 24-hour text such as 15:05.
                                SimpleDateFormat inFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
                                time = inFormat24.format(Calendar.getInstance().getTime());
                            }
                            // QUEUE_FLUSH drops any speech still queued or playing before speaking
                            // the time.
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                            //To Speak Time Over Every 30 Minute
                        } else if (sec == 0 && lastMinute % 30 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval30minute), false)) {
                            String time;
                            if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                SimpleDateFormat inFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = inFormat.format(Calendar.getInstance().getTime());

                            } else {
                                SimpleDateFormat inFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
                                time = inFormat24.format(Calendar.getInstance().getTime());
                            }
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                            //To Speak Time Over Every 1 Hour
                        } else if (sec == 0 && lastMinute == 0 && SettingsStore.getInstance()
                                .getBoolean(getString(R.string.prefKeyInterval1hour), true)) {
                            String time;
                            if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                SimpleDateFormat inFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                time = inFormat.format(Calendar.getInstance().getTime());
                            } else {
                                SimpleDateFormat inFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
                                time = inFormat24.format(Calendar.getInstance().getTime());
                            }
                            tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }

                    // Fills the whole canvas on each drawn frame, so the face and stars are drawn
                    // over a fresh background; the default is the app's primary colour.
                    c.drawColor(SettingsStore.getInstance().getInt(getString(R.string.prefKeyBackGroundColor),
                            ContextCompat.getColor(AnalogClockTwoService.this, R.color.colorPrimary)));

                    // The cached face is only copied here; its contents change only in the minute
                    // branch above.
                    ClockFaceRenderer.drawCenteredBitmap(c, backBuffer);

                    // The second hand is drawn straight onto the canvas each frame, since the
                    // cached face is repainted only once per minute.
                    if (SettingsStore.getInstance().getBoolean(AnalogClockTwoService.this.getString(R.string.prefKeyShowSecond), true))
                        ClockFaceRenderer.drawSecondHand(AnalogClockTwoService.this,
                                c, computeClockSize(minDim));
                    // Stars are drawn in their current state and then advanced, so each update
                    // shows on the next frame.
                    drawStars(c);

                    if (running) {
                        updateStars();
                    }
                }
            } catch (Throwable e) {
                // Any error, including one from the star update, is logged, and the finally block
                // still posts the frame if a canvas was locked.
                Log.e("AnalogClockTwoService", "frame not drawn", e);
            } finally {
                // A locked canvas has to be posted back to release the surface; the null check
                // skips this when no canvas was locked.
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }


        // Method to Draw Star On Screen
        void drawStars(Canvas c) {
            c.save();
            Paint paint = new Paint();
            // SRC_IN keeps the alpha shape of each star bitmap but replaces its colours with the
            // chosen star colour, which is white by default.
            ColorFilter cf = new PorterDuffColorFilter(SettingsStore.getInstance().getInt(AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(cf);
            paint.setTextSize(72.0f);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            for (int i = 0; i < stars.size(); i++) {
                // Each matrix scales, then rotates about the origin, then translates, so a star is
                // scaled and turned around its top-left corner, which then lands at (x, y).
                Matrix matrix = new Matrix();
                matrix.postScale(stars.get(i).scale, stars.get(i).scale);
                matrix.postRotate(stars.get(i).rotation);
                matrix.postTranslate(stars.get(i).x, stars.get(i).y);
                // The per-star alpha multiplies with the bitmap's own alpha, which gives the fade
                // that updateStars drives.
                paint.setAlpha(stars.get(i).alpha);
                c.drawBitmap(stars.get(i).bitmap, matrix, paint);
            }
            c.restore();
        }

        // Method to update Scale, Alpha and Rotation on Stars
        public void updateStars() {
            // The direction flags flip after the step, so a value can pass its bound by up to one
            // step: a scale of 0.95 grows to 0.97 before shrinking starts.
            for (int i = 0; i < stars.size(); i++) {
                if (stars.get(i).shrinking) {
                    stars.get(i).scale -= speed;
                } else {
                    stars.get(i).scale += speed;
                }
                if (stars.get(i).scale >= 0.96) {
                    stars.get(i).shrinking = true;
                } else if (stars.get(i).scale <= 0.01) {
                    // A star that has shrunk to 0.01 or less respawns with a new rotation from 0
                    // to 349 degrees and a new position anywhere within the surface, and it grows
                    // again from there; its alpha carries on unchanged.
                    stars.get(i).rotation = random.nextInt(350);
                    stars.get(i).shrinking = false;
                    stars.get(i).x = random.nextInt(surfaceWidth);
                    stars.get(i).y = random.nextInt(surfaceHeight);
                }
                if (stars.get(i).fadingOut) {
                    // Alpha moves one unit per frame between 50 and 250, so a full fade from 50 up
                    // to 250 takes 200 frames, about 8 s at 40 ms per frame.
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

        void scheduleNextFrame() {
            // Clearing pending runs before queueing means each call leaves a single queued frame,
            // so extra posts from onVisibilityChanged do not multiply the loop.
            handler.removeCallbacks(drawTask);
            // A 40 ms delay gives about 25 frames per second; nothing is queued once running is
            // false.
            if (running) handler.postDelayed(drawTask, 40);
        }

        /**
         * Queues the next frame before drawing, so the 40 ms delay counts from the start of this
         * frame, and a failing draw cannot stop the loop.
         */
        class RedrawTask implements Runnable {
            @Override
            public void run() {
                scheduleNextFrame();
                drawFrame();
            }
        }
    }

    // Speaks the current time on double tap
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        // Returning false leaves single taps unhandled; the detector still reports double taps
        // through the other callbacks.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            return false;
        }

        // Called for the down, move and up events of the second tap; only the up speaks, so the
        // time is spoken once per double tap.
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Speaks only when the speak setting is on, which it is by default, and uses the same
            // 12- or 24-hour choice as the timed announcements in drawFrame.
            if (event.getAction() == MotionEvent.ACTION_UP && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyisSpeak), true)) {
                String time;
                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                    SimpleDateFormat inFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    time = inFormat.format(Calendar.getInstance().getTime());
                } else {
                    SimpleDateFormat inFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
                    time = inFormat24.format(Calendar.getInstance().getTime());
                }
                // QUEUE_FLUSH cuts off any announcement still playing, so repeated double taps do
                // not pile up.
                tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
                // Logs the spoken text at error level under the tag Time.
                Log.e("Time", "" + time);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            return false;
        }
    };

    // Gesture listener that handles nothing itself
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        // Return values in this listener have no effect on the engine, which ignores what the
        // detector's onTouchEvent returns.
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX,
                               float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {


        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

    };

}
