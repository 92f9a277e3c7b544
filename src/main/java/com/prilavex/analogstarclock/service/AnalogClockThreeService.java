package com.prilavex.analogstarclock.service;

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
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.util.Star;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Live wallpaper service that draws an analog clock face with twinkling stars and can speak
 * the current time.
 */
public class AnalogClockThreeService extends WallpaperService {

    private TextToSpeech tts;
    /**
     * The GestureDetector that will handle detecting gestures on our live wallpaper.
     */
    private GestureDetectorCompat gestureDetector;
    float density;
    float starSpeed;
    Random random;
    BitmapFactory.Options decodeOptions;

    /**
     * Utility method for calculating the clock size based on the desktop size.
     */
    public int getClockSize(int screenSize) {

        // The percentage from settings, 100 by default, is applied to the screen size minus two
        // pixels. The multiplication happens before the integer division, so truncation happens
        // only once, at the end.
        int clockSize = SettingsStore.getInstance().getInt(getString(R.string.prefKeyClockSize), 100) * (screenSize - 2) / 100;
        // The result is always odd, because an even size is reduced by one. Example: a screenSize
        // of 1080 at the default 100 percent gives 100 * 1078 / 100 = 1078, which is returned as
        // 1077. At 50 percent the size is 539, which stays 539.
        return ((clockSize & 1) == 0) ? clockSize - 1 : clockSize;
    }

    @Override
    public Engine onCreateEngine() {
        // Display density, used to turn the fixed star coordinates into pixels.
        density = getResources().getDisplayMetrics().density;
        // This is the per-frame step for star scale. Going from 0.01 up to 0.96 takes about 48
        // steps, roughly 1.9 s at one step per 40 ms frame.
        starSpeed = 0.02f;
        random = new Random();
        decodeOptions = new BitmapFactory.Options();
        // These options are used only by the decodes for versions before KitKat. ARGB_4444 takes 2
        // bytes per pixel instead of 4.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        return new StarEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) tts.shutdown();
    }

    /**
     * Listener that speaks the current time on a double tap when speaking is enabled.
     */
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {


        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // This is called for the down, move and up events of the second tap; only the up
            // speaks, so the time is spoken once per double tap. QUEUE_FLUSH drops any earlier
            // pending utterance. Returning false leaves the event unconsumed. Speaking is on by
            // default.
            if (event.getAction() == MotionEvent.ACTION_UP && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyisSpeak), true)) {
                SimpleDateFormat dateFormat;
                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                    // Locale.US keeps the AM/PM marker and the digits in English whatever the
                    // device locale. At 14:05 this pattern gives "02:05 PM" and the 24-hour
                    // pattern gives "14:05".
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                } else {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                }
                String str = dateFormat.format(Calendar.getInstance().getTime());
                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                Log.e("Time", "" + str);

            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }
    };

    /**
     * Gesture listener required by the gesture detector; it handles no gestures itself.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * The engine that draws the clock and the stars.
     */
    private class StarEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * List order is drawing order: later stars are drawn over earlier ones.
         */
        ArrayList<Star> stars = new ArrayList<>();
        private int surfaceWidth;
        private int surfaceHeight;
        private final Handler handler;
        private final Runnable redrawTask;
        private boolean visible;
        private Bitmap cacheBitmap;
        private int lastMinute;

        StarEngine() {
            super();

            // These are service fields, so each new engine replaces the detector and speech engine
            // that earlier engines also read. The speech engine replaced is shut down.
            gestureDetector = new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);
            if (tts != null) tts.shutdown();
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i != TextToSpeech.ERROR) {
                        // isLanguageAvailable returns 0 (LANG_AVAILABLE) for a match on language
                        // alone and 1 or 2 for a country-level match; a negative result takes the
                        // English branch. On ERROR no language is set.
                        if (tts.isLanguageAvailable(Locale.getDefault()) >= 0) {
                            tts.setLanguage(Locale.getDefault());
                        } else {
                            tts.setLanguage(Locale.ENGLISH);
                        }
                    }
                }
            });
            starSpeed = 0.02f;

            // Both branches add the same stars with the same values and differ only in decode
            // options, so a change to one list belongs in the other as well. Adding 0.5 before the
            // int cast rounds to the nearest pixel. Example: 100 at density 2.0 gives (int) 200.5
            // = 200, and 20.3333 at density 3.0 gives (int) 61.4999 = 61.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (20.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.8f, 1, 50));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), (int) (100 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.9f, 57, 120));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (120 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.5f, 27, 180));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (200 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.7f, 95, 220));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), (int) (240 * density + 0.5f), (int) (150.3333 * density + 0.5), 0.4f, 25, 20));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), (int) (280 * density + 0.5f), (int) (350.3333 * density + 0.5), 0.2f, 95, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star7, decodeOptions), (int) (35 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.5f, 120, 25));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), (int) (175 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 2, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), (int) (280 * density + 0.5f), (int) (300.3333 * density + 0.5), 0.7f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (50.3333 * density + 0.5), (int) (533.3333 * density + 0.5), 0.5f, 250, 155));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star2, decodeOptions), (int) (150.3333 * density + 0.5), (int) (500.3333 * density + 0.5), 0.72f, 200, 24));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star8, decodeOptions), (int) (300 * density + 0.5f), (int) (533.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star9, decodeOptions), (int) (20 * density + 0.5f), (int) (250.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (180 * density + 0.5f), (int) (124.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (280 * density + 0.5f), (int) (200.3333 * density + 0.5), 0.9f, 35, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star1, decodeOptions), (int) (300 * density + 0.5f), (int) (450.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star4, decodeOptions), (int) (300 * density + 0.5f), (int) (500.3333 * density + 0.5), 0.3f, 2, 255));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star3, decodeOptions), (int) (20 * density + 0.5f), (int) (255.3333 * density + 0.5), 0.1f, 25, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star5, decodeOptions), (int) (180 * density + 0.5f), (int) (400.3333 * density + 0.5), 0.4f, 85, 200));
                stars.add(new Star(BitmapFactory.decodeResource(getResources(), R.drawable.star6, decodeOptions), (int) (280 * density + 0.5f), (int) (100.3333 * density + 0.5), 0.9f, 35, 200));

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

            // The listener is registered on the settings file here and on the default preferences
            // in onCreate. A change in either resets lastMinute so that the face is redrawn.
            getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
            visible = true;
            handler = new Handler();
            // -1 matches no real minute, so the first frame draws the clock face.
            lastMinute = -1;
            redrawTask = new RedrawTask();
        }

        void drawFrame() {
            Calendar now = Calendar.getInstance();
            String showSecondKey = getString(R.string.prefKeyShowSecond);

            // With seconds shown, a frame is drawn on every 40 ms tick. Otherwise a frame is drawn
            // only when the minute differs from lastMinute, so the stars below move only on those
            // frames. Setting lastMinute to -1 always forces a draw, because MINUTE runs from 0 to
            // 59.
            if (SettingsStore.getInstance().getBoolean(showSecondKey, true) || now.get(Calendar.MINUTE) != lastMinute) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;

                try {
                    canvas = holder.lockCanvas();

                    // lockCanvas returns null when the surface is not ready; nothing is drawn or
                    // posted then.
                    if (canvas != null) {
                        // The clock face is a square as large as the shorter side of the canvas.
                        final int width = canvas.getWidth();
                        final int height = canvas.getHeight();
                        final int combinedDimension = Math.min(width, height);

                        if (cacheBitmap == null) {
                            // Create the cached clock face Bitmap once and reuse it afterwards.
                            cacheBitmap = Bitmap.createBitmap(combinedDimension, combinedDimension, Bitmap.Config.ARGB_8888);
                        }

                        if (now.get(Calendar.MINUTE) != lastMinute) {
                            // The minute has changed: remember it and redraw the cached clock face.
                            lastMinute = now.get(Calendar.MINUTE);

                            // Use the ClockFaceDrawer helper class to draw the clock's face on the Bitmap.
                            com.prilavex.analogstarclock.drawing.ClockFaceDrawer.drawClockFace(getApplicationContext(), cacheBitmap,
                                    getClockSize(combinedDimension));

                            // Announce the time at the chosen intervals.
                            int second = now.get(Calendar.SECOND);
                            // Only a minute change seen in second 0 can speak, so a redraw forced
                            // later in a minute by a preference change or a new surface stays
                            // silent. The branches are tried in order and at most one speaks.
                            // Minutes 0, 15, 30 and 45 go to the 15-minute check first, and the
                            // 30-minute check counts only when that setting is off. The hourly
                            // check, on by default, speaks at minute 0 only when neither earlier
                            // setting is on.
                            if (second == 0 && lastMinute % 15 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval15minute), false)) {
                                SimpleDateFormat dateFormat;
                                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                String str = dateFormat.format(Calendar.getInstance().getTime());
                                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                            } else if (second == 0 && lastMinute % 30 == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval30minute), false)) {
                                SimpleDateFormat dateFormat;
                                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                String str = dateFormat.format(Calendar.getInstance().getTime());
                                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                            } else if (second == 0 && lastMinute == 0 && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyInterval1hour), true)) {
                                SimpleDateFormat dateFormat;
                                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                } else {
                                    dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                                }
                                String str = dateFormat.format(Calendar.getInstance().getTime());
                                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                            }

                        }

                        // Start with a blank wallpaper since we are manually drawing all layers
                        // ourselves.
                        canvas.drawColor(SettingsStore.getInstance().getInt(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(AnalogClockThreeService.this, R.color.colorPrimary)));

                        // Draw the cached Bitmap.
                        com.prilavex.analogstarclock.drawing.ClockFaceDrawer.drawCenteredBitmap(canvas, cacheBitmap);

                        // Use the ClockFaceDrawer helper class to draw the second hand when enabled.
                        if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyShowSecond), true)) {
                            com.prilavex.analogstarclock.drawing.ClockFaceDrawer.drawSecondHand(AnalogClockThreeService.this, canvas,
                                    getClockSize(combinedDimension));
                        }

                        // Stars are drawn after the face and the second hand, so they appear on
                        // top of both.
                        drawStars(canvas);

                        // Stars advance only while visible; drawing alone leaves them where they
                        // are.
                        if (visible) {
                            moveStars();
                        }
                    }
                } catch (Throwable e) {
                    Log.e("AnalogClockThreeService", "frame not drawn", e);
                } finally {
                    if (canvas != null) {
                        // Always make sure to unlock the canvas once we've drawn onto it.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        void drawStars(Canvas canvas) {
            canvas.save();


            // SRC_IN replaces each star pixel's colour with the chosen star colour, white by
            // default, and keeps that pixel's alpha. The bitmap therefore supplies only the shape.
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(SettingsStore.getInstance().getInt(AppAnalogBubbleClock.getInstance().getString(R.string.prefKeyStarColor), ContextCompat.getColor(AppAnalogBubbleClock.getInstance(), R.color.colorWhite)), PorterDuff.Mode.SRC_IN));
            paint.setTextSize(72f);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            for (int i = 0; i < stars.size(); i++) {
                // Scale and rotation act about the bitmap's top-left corner, and the translate
                // then moves that corner to (x, y). Reordering these calls changes where the star
                // lands.
                Matrix matrix = new Matrix();
                matrix.postScale(stars.get(i).scale, stars.get(i).scale);
                matrix.postRotate(stars.get(i).rotation);
                matrix.postTranslate(stars.get(i).x, stars.get(i).y);
                // The star's own alpha is applied on top of the colour filter. One paint is reused
                // for every star, so this must be set each time.
                paint.setAlpha(stars.get(i).alpha);
                canvas.drawBitmap(stars.get(i).bitmap, matrix, paint);
            }
            canvas.restore();
        }

        public void moveStars() {
            for (int i = 0; i < stars.size(); i++) {
                //scaling
                if (stars.get(i).shrinking) {
                    stars.get(i).scale = stars.get(i).scale - starSpeed;
                } else {
                    stars.get(i).scale = stars.get(i).scale + starSpeed;
                }
                // Scale bounces between the two thresholds. Reaching 0.96 starts the shrink.
                // Reaching 0.01 starts growth again with a new random rotation from 0 to 349
                // degrees and a new random position.
                if (stars.get(i).scale >= 0.96) {
                    stars.get(i).shrinking = true;
                } else if (stars.get(i).scale <= 0.01) {
                    stars.get(i).rotation = random.nextInt(350);
                    stars.get(i).shrinking = false;
                    stars.get(i).x = random.nextInt(surfaceWidth);
                    stars.get(i).y = random.nextInt(surfaceHeight);
                }

                //Opacity
                if (stars.get(i).fadingOut) {
                    stars.get(i).alpha = stars.get(i).alpha - 1;
                } else {
                    stars.get(i).alpha = stars.get(i).alpha + 1;
                }
                // Alpha moves one step per frame between 50 and 250. One full fade between the
                // bounds therefore takes 200 frames, about 8 s at 40 ms per frame.
                if (stars.get(i).alpha >= 250) {
                    stars.get(i).fadingOut = true;
                } else if (stars.get(i).alpha <= 50) {
                    stars.get(i).fadingOut = false;
                }
            }


        }

        /**
         * Scheduling before drawing starts the 40 ms delay first, so drawing time is not added to
         * the interval.
         */
        class RedrawTask implements Runnable {

            @Override
            public void run() {
                // Schedule the next redraw.
                scheduleRedraw();

                // Paint a new frame.
                drawFrame();
            }
        }

        /**
         * Method called to schedule the next update.  Will only schedule it if the wallpaper is visible.
         */
        void scheduleRedraw() {
            // Remove any pending draw requests.
            handler.removeCallbacks(redrawTask);

            // Make sure that we are visible before requesting a redraw of the wallpaper.
            if (visible) {
                // 40 ms gives about 25 frames per second. The removeCallbacks call above keeps at
                // most one redraw pending.
                handler.postDelayed(redrawTask, 40L);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);


            // Register for notifications to changes to the clock's preferences.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Stop running the drawFrame() method while we're no longer needed.
            handler.removeCallbacks(redrawTask);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Any preference change forces the cached face to be redrawn with the new settings on
            // the next frame.
            lastMinute = -1;

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // These sizes serve only as the range for new random star positions. They stay 0 until
            // the first surface change.
            surfaceWidth = width;
            surfaceHeight = height;


        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // Force the clock face to be redrawn.
            lastMinute = -1;
            visible = true;

            // Make sure to start drawing once we have been created.
            scheduleRedraw();
            // Drawing once right away means the first frame does not wait for the first 40 ms
            // tick.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // Make sure to set our state back to not visible.
            visible = false;

            // Make sure that once the wallpaper has disappeared, that we stop drawing.
            handler.removeCallbacks(redrawTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Forwarding every touch lets the detector recognise the double tap that speaks the
            // time.
            gestureDetector.onTouchEvent(event);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Posting the task draws a frame now, and the task reschedules itself through
            // scheduleRedraw.
            if (visible) {
                // Update the desktop wallpaper again.
                handler.post(redrawTask);
            } else {
                // No need to draw the wallpaper if we're not going to see it.
                handler.removeCallbacks(redrawTask);
            }
        }
    }
}
