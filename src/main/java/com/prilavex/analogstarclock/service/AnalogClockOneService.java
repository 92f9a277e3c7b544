/*
 * Runs a live wallpaper whose engine draws, every 40 ms while visible, a background colour, a
 * clock face, an optional second hand and twenty star bitmaps that grow, shrink, fade and jump to
 * new places. The face is rendered into an off-screen bitmap only when the minute changes or a
 * preference changes, then copied to the surface each frame. Face, centring and second hand go
 * through three package-private methods a subclass can override. One TextToSpeech, shared by the
 * service and its engines, speaks on double taps and on quarter, half and full hours.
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
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.drawing.ClockDrawer;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Live wallpaper of the first clock style: the ClockDrawer face with twinkling stars over it. It
 * speaks the time on a double tap and on the chosen announcements.
 */
public class AnalogClockOneService extends WallpaperService {

    // Start bitmap, then x and y in dp, scale, rotation and alpha of each star
    private static final int[] STAR_BITMAPS = {R.drawable.star1, R.drawable.star2, R.drawable.star3,
            R.drawable.star4, R.drawable.star5, R.drawable.star6, R.drawable.star7, R.drawable.star8,
            R.drawable.star9, R.drawable.star1, R.drawable.star2, R.drawable.star8, R.drawable.star9,
            R.drawable.star3, R.drawable.star4, R.drawable.star1, R.drawable.star4, R.drawable.star3,
            R.drawable.star5, R.drawable.star6};
    private static final float[][] STAR_PLACES = {{20.3333f, 533.3333f, 0.8f, 1, 50},
            {100, 450.3333f, 0.9f, 57, 120}, {120, 500.3333f, 0.5f, 27, 180}, {200, 255.3333f, 0.7f, 95, 220},
            {240, 150.3333f, 0.4f, 25, 20}, {280, 350.3333f, 0.2f, 95, 255}, {35, 400.3333f, 0.5f, 120, 25},
            {175, 100.3333f, 0.9f, 2, 200}, {280, 300.3333f, 0.7f, 25, 200}, {50.3333f, 533.3333f, 0.5f, 250, 155},
            {150.3333f, 500.3333f, 0.72f, 200, 24}, {300, 533.3333f, 0.3f, 2, 255}, {20, 250.3333f, 0.1f, 25, 200},
            {180, 124.3333f, 0.4f, 85, 200}, {280, 200.3333f, 0.9f, 35, 200}, {300, 450.3333f, 0.3f, 2, 255},
            {300, 500.3333f, 0.3f, 2, 255}, {20, 255.3333f, 0.1f, 25, 200}, {180, 400.3333f, 0.4f, 85, 200},
            {280, 100.3333f, 0.9f, 35, 200}};

    float speed;
    Random random;
    private GestureDetectorCompat gestureDetector;
    private TextToSpeech tts;

    @Override
    public Engine onCreateEngine() {
        // Scale change per frame: about two seconds from 0.01 to 0.96 at 40 ms a frame
        speed = 0.02f;
        random = new Random();
        return new StarEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) tts.shutdown();
    }

    // Clock size scaled by the user's setting, always odd
    public int computeClockSize(int minDim) {
        // Integer arithmetic on the stored percentage, 100 by default, of minDim minus 2. Example:
        // 100 percent of a 1080-pixel side gives 1078, which is even, so 1077 is returned; 50
        // percent gives 539, already odd.
        int curr = SettingsStore.getInstance().getInt(getString(R.string.prefKeyClockSize), 100) * (minDim - 2) / 100;
        return (curr & 0x01) == 0 ? curr - 1 : curr;
    }

    void drawFace(Bitmap face, int size) {
        ClockDrawer.drawFace(getApplicationContext(), face, size);
    }

    void drawFaceCentered(Canvas c, Bitmap face) {
        ClockDrawer.drawCentered(c, face);
    }

    void drawSecondHand(Canvas c, int size) {
        ClockDrawer.drawSecondHand(this, c, size);
    }

    // Speaks the current time as "hh:mm a" or, with the 24-hour setting, "HH:mm"
    void speakTime() {
        // With no stored setting the 12-hour pattern is used. Locale.US keeps digits and the AM/PM
        // marker in ASCII whatever the device language, so the speech engine reads text such as
        // 09:05 PM.
        String pattern = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true) ? "hh:mm a" : "HH:mm";
        tts.speak(new SimpleDateFormat(pattern, Locale.US).format(Calendar.getInstance().getTime()),
                TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Engine that redraws every 40 ms while visible. The face is rendered into backBuffer only
     * when the minute changes or a setting changed.
     */
    private class StarEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        final ArrayList<Star> stars = new ArrayList<>();
        private final Handler handler = new Handler();
        /**
         * The one Runnable ever posted; since removeCallbacks matches this instance,
         * scheduleNextFrame can always cancel a pending frame before posting the next.
         */
        private final Runnable drawTask = new RedrawTask();
        private boolean running = true;
        private int surfaceWidth;
        private int surfaceHeight;
        // -1 never equals a real minute, so the first frame renders the face
        private int lastMinute = -1;
        private Bitmap backBuffer;

        StarEngine() {
            gestureDetector = new GestureDetectorCompat(getApplicationContext(), new GestureDetector.SimpleOnGestureListener());
            gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    // Down, moves and up of the second tap come here; the up speaks
                    if (event.getAction() == MotionEvent.ACTION_UP && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyisSpeak), true)) {
                        speakTime();
                    }
                    return false;
                }
            });
            // Engines share the service's speech engine; the one replaced is shut down
            if (tts != null) tts.shutdown();
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // On ERROR the language is left unset. Otherwise the device's default language
                    // is used when isLanguageAvailable reports LANG_AVAILABLE or better, and
                    // English when it is missing or unsupported.
                    if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(tts.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE
                                ? Locale.getDefault() : Locale.ENGLISH);
                    }
                }
            });
            // Star places are in dp; adding 0.5 before the cast rounds to the nearest pixel.
            // Example: x 100 at density 2.75 gives 275.5, cast to 275.
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < STAR_BITMAPS.length; i++) {
                float[] place = STAR_PLACES[i];
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), STAR_BITMAPS[i]),
                        (int) (place[0] * density + 0.5f), (int) (place[1] * density + 0.5f),
                        place[2], (int) place[3], (int) place[4]));
            }
            // Listening on the file SettingsStore writes means a put from any screen resets
            // lastMinute, so the next frame renders the face with the new settings.
            getSharedPreferences(SettingsStore.PREFS_NAME, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawTask);
            getSharedPreferences(SettingsStore.PREFS_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            lastMinute = -1;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            lastMinute = -1;
            running = true;
            // Scheduling before drawing keeps the 40 ms cadence independent of how long the frame
            // takes.
            scheduleNextFrame();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            running = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Posting here without removing can leave two drawTask posts pending, but each run
                // calls scheduleNextFrame, which removes all of them before posting one, so the
                // loop never doubles.
                handler.post(drawTask);
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        // With the second hand hidden, frames within the same minute leave the surface as it is
        void drawFrame() {
            Calendar cal = Calendar.getInstance();
            boolean showSecond = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyShowSecond), true);
            // Returning here also skips updateStars, so with the second hand hidden the stars
            // stand still and change only on the frame that renders a new minute.
            if (!showSecond && cal.get(Calendar.MINUTE) == lastMinute) return;

            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = holder.lockCanvas();
            if (c == null) return;
            try {
                int minDim = Math.min(c.getWidth(), c.getHeight());
                if (backBuffer == null) {
                    backBuffer = Bitmap.createBitmap(minDim, minDim, Bitmap.Config.ARGB_8888);
                }
                if (cal.get(Calendar.MINUTE) != lastMinute) {
                    lastMinute = cal.get(Calendar.MINUTE);
                    drawFace(backBuffer, computeClockSize(minDim));
                    // Frames are 40 ms apart, so the first frame of a new minute normally falls in
                    // second 0 and may announce. A face forced mid-minute by a preference change
                    // or a new surface gets a non-zero second and speaks nothing.
                    announce(cal.get(Calendar.SECOND));
                }
                // Filling the whole canvas erases the last frame's hand and stars; the order
                // background, face, hand, stars leaves the stars on top.
                c.drawColor(SettingsStore.getInstance().getInt(getString(R.string.prefKeyBackGroundColor),
                        ContextCompat.getColor(AnalogClockOneService.this, R.color.colorPrimary)));
                drawFaceCentered(c, backBuffer);
                if (showSecond) drawSecondHand(c, computeClockSize(minDim));
                drawStars(c);
                if (running) updateStars();
            } catch (RuntimeException e) {
                Log.e("AnalogClockOneService", "frame not drawn", e);
            } finally {
                holder.unlockCanvasAndPost(c);
            }
        }

        // On the first frame of a minute, at second 0: every 15 or 30 minutes, or on the hour
        void announce(int second) {
            if (second != 0) return;
            SettingsStore settings = SettingsStore.getInstance();
            // The tests overlap: minute 30 passes the 15- and 30-minute checks and minute 0 all
            // three, but one call speaks at most once. Example: at 10:45 only the 15-minute
            // setting speaks; at 11:00 the hourly setting, on by default, is enough.
            if ((lastMinute % 15 == 0 && settings.getBoolean(getString(R.string.prefKeyInterval15minute), false))
                    || (lastMinute % 30 == 0 && settings.getBoolean(getString(R.string.prefKeyInterval30minute), false))
                    || (lastMinute == 0 && settings.getBoolean(getString(R.string.prefKeyInterval1hour), true))) {
                speakTime();
            }
        }

        // Stars are tinted with the star colour and faded by their own alpha
        void drawStars(Canvas c) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // SRC_IN keeps each bitmap's own alpha as the star's shape and fills it with the
            // chosen colour, white by default; the paint alpha set per star then fades it.
            paint.setColorFilter(new PorterDuffColorFilter(SettingsStore.getInstance().getInt(getString(R.string.prefKeyStarColor),
                    ContextCompat.getColor(AnalogClockOneService.this, R.color.colorWhite)), PorterDuff.Mode.SRC_IN));
            for (Star star : stars) {
                // Scale, then rotate about the bitmap's top-left corner, then move to (x, y);
                // applying the translate earlier would make scale and rotation shift the star
                // across the screen.
                Matrix matrix = new Matrix();
                matrix.postScale(star.scale, star.scale);
                matrix.postRotate(star.rotation);
                matrix.postTranslate(star.x, star.y);
                paint.setAlpha(star.alpha);
                c.drawBitmap(star.bitmap, matrix, paint);
            }
        }

        // Scale swings between 0.01 and 0.96, where the star moves to a new random place; alpha
        // swings between 50 and 250
        void updateStars() {
            for (Star star : stars) {
                star.scale += star.shrinking ? -speed : speed;
                if (star.scale >= 0.96) {
                    star.shrinking = true;
                } else if (star.scale <= 0.01) {
                    // At the bottom of a shrink the star is reborn with a rotation from 0 to 349
                    // degrees and a new top-left anywhere on the surface, then grows again.
                    star.rotation = random.nextInt(350);
                    star.shrinking = false;
                    star.x = random.nextInt(surfaceWidth);
                    star.y = random.nextInt(surfaceHeight);
                }
                // One step a frame, so a full swing between 50 and 250 takes 200 frames, about 8
                // seconds. A start outside that range, such as 20, climbs until it reaches 250.
                star.alpha += star.fadingOut ? -1 : 1;
                if (star.alpha >= 250) {
                    star.fadingOut = true;
                } else if (star.alpha <= 50) {
                    star.fadingOut = false;
                }
            }
        }

        void scheduleNextFrame() {
            handler.removeCallbacks(drawTask);
            if (running) handler.postDelayed(drawTask, 40);
        }

        class RedrawTask implements Runnable {
            @Override
            public void run() {
                scheduleNextFrame();
                drawFrame();
            }
        }
    }
}
