/*
 * Robolectric tests for the five wallpaper services and the home screen. Each test builds a
 * service, shows its engine through WallpaperHost and reads pixels from the shared frame, or sends
 * touch events and checks the shadowed text-to-speech. Settings change through SettingsStore, and
 * the main looper is then idled briefly so the engine's pending redraw runs before pixels are
 * checked. TestApp.endProcess runs after every test, including failed ones.
 */
package com.prilavex.analogstarclock;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.service.AnalogClockForService;
import com.prilavex.analogstarclock.service.AnalogClockOneService;
import com.prilavex.analogstarclock.service.AnalogClockThreeService;
import com.prilavex.analogstarclock.service.AnalogClockTwoService;
import com.prilavex.analogstarclock.service.DigitalClockService;
import com.prilavex.analogstarclock.setting.SettingActivity;
import com.prilavex.analogstarclock.util.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Canvas really rasterise into the Bitmap, which every pixel assertion
 * here depends on; the shadow gives each engine WallpaperHost's holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    @After
    public void endProcess() throws Exception {
        TestApp.endProcess();
    }

    /**
     * Order must match the home pager: page i is expected to preview SERVICES[i].
     */
    private static final Class<?>[] SERVICES = {AnalogClockOneService.class, AnalogClockTwoService.class,
            DigitalClockService.class, AnalogClockThreeService.class, AnalogClockForService.class};

    @Test
    public void setWallpaperPreviewsThePageShownElseTheChooserElseAToast() {
        MainActivity activity = TestApp.launch();
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);

        // Neither screen: the error toast
        activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
        // With neither intent handled, no activity starts and only the error toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.wallpaperSetActionError), ShadowToast.getTextOfLatestToast());

        // Only the chooser
        TestApp.handle(activity, new Intent(activity.getString(R.string.intentLiveWallpaper)));
        SystemClock.sleep(1000);
        activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
        assertEquals(activity.getString(R.string.intentLiveWallpaper), shadowOf(activity).getNextStartedActivity().getAction());

        // The preview, of the page shown
        TestApp.handle(activity, new Intent(activity.getString(R.string.intentMainAction)));
        // Each page's preview intent must carry, under the intentActionCompinent extra, the
        // component of that page's service.
        for (int page = 0; page < SERVICES.length; page++) {
            pager.setCurrentItem(page);
            SystemClock.sleep(1000);
            activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getString(R.string.intentMainAction), preview.getAction());
            ComponentName service = preview.getParcelableExtra(activity.getString(R.string.intentActionCompinent));
            assertEquals(SERVICES[page].getName(), service.getClassName());
        }

        SystemClock.sleep(1000);
        // The setting button starts SettingActivity by explicit component, not by action.
        activity.findViewById(R.id.fragment_home_for_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachWallpaperDrawsBackgroundAndFaceAndRedrawsOnASettingChange() {
        // Each service is shown on a 300 by 500 surface with a black background and a magenta date
        // colour.
        for (Class<?> type : SERVICES) {
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.BLACK);
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyDateColor), Color.MAGENTA);
            WallpaperHost.show(service.onCreateEngine(), 300, 500);
            Bitmap frame = WallpaperHost.frame;
            // Pixel (2, 498) is the bottom-left corner and is taken as pure background; more than
            // 300 white pixels count as the face being drawn.
            assertEquals(type.getName(), Color.BLACK, frame.getPixel(2, 498));
            assertTrue(type.getName(), count(frame, Color.WHITE) > 300);
            // The date is written in the chosen colour
            assertTrue(type.getName(), count(frame, pixel -> Color.red(pixel) > 200 && Color.green(pixel) < 120 && Color.blue(pixel) > 200) > 10);

            // No call is made on the engine: the setting change alone must bring a redraw within
            // 40 ms of looper time into the same bitmap.
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.GREEN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertEquals(type.getName(), Color.GREEN, frame.getPixel(2, 498));
            // The cached face's disc follows the background colour too
            assertTrue(type.getName(), count(frame, Color.GREEN) > 300 * 500 * 0.6);
        }
    }

    @Test
    public void eachWallpaperGoesOnDrawingAfterANewSurfaceOrAFailedFrame() {
        for (Class<?> type : SERVICES) {
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            WallpaperService.Engine engine = service.onCreateEngine();
            WallpaperHost.show(engine, 300, 500);
            // The surface is destroyed and created again on the same holder with no new size, and
            // the setting change after it must still show.
            engine.onSurfaceDestroyed(WallpaperHost.HOLDER);
            engine.onSurfaceCreated(WallpaperHost.HOLDER);
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.GREEN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertEquals(type.getName(), Color.GREEN, WallpaperHost.frame.getPixel(2, 498));

            // The failed frame's canvas goes back to the surface, and the next frame is drawn
            WallpaperHost.failNextFrame = true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertNull(type.getName(), WallpaperHost.locked);
            // A later change must still appear in blue, so the thrown frame did not stop further
            // drawing.
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.BLUE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertEquals(type.getName(), Color.BLUE, WallpaperHost.frame.getPixel(2, 498));
        }
    }

    @Test
    public void respawnedStarsStayOnAWideSurface() {
        for (Class<?> type : new Class<?>[]{AnalogClockThreeService.class, AnalogClockForService.class}) {
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.BLACK);
            // A 2000 by 100 surface with six seconds of looper time; at least one non-black pixel
            // must lie at x 1200 to 1999, the right 40 percent of the width.
            WallpaperHost.show(service.onCreateEngine(), 2000, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            int starPixels = 0;
            for (int x = 1200; x < 2000; x++) {
                for (int y = 0; y < 100; y++) {
                    if (WallpaperHost.frame.getPixel(x, y) != Color.BLACK) starPixels++;
                }
            }
            assertTrue(type.getName(), starPixels > 0);
        }
    }

    @Test
    public void doubleTapSpeaksTheTimeOnlyWhenSpeakingIsOnInTheDevicesLanguage() {
        // The default locale becomes Germany, and is made available to the shadowed speech engine;
        // finally restores the device's so later code sees the original.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        try {
            for (Class<?> type : SERVICES) {
                // buildService with create instead of setupService keeps the controller, so
                // destroy can be called and the speech engine's shutdown checked.
                ServiceController<? extends Service> controller = Robolectric.buildService(type.asSubclass(Service.class)).create();
                WallpaperService service = (WallpaperService) controller.get();
                // The preview's engine, then the wallpaper's: the speech engine replaced is shut down
                service.onCreateEngine();
                // The first engine's speech instance is kept to check that creating the second
                // engine shut it down.
                TextToSpeech replaced = ShadowTextToSpeech.getLastTextToSpeechInstance();
                WallpaperService.Engine engine = service.onCreateEngine();
                WallpaperHost.show(engine, 300, 500);
                ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
                assertTrue(type.getName(), shadowOf(replaced).isShutdown());
                // Success is delivered by hand, after which the engine's speech language must
                // equal the default locale.
                speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
                assertEquals(type.getName(), Locale.GERMANY, speech.getCurrentLanguage());

                // With speaking off, a double tap must speak nothing at all.
                SettingsStore.getInstance().put(service.getString(R.string.prefKeyisSpeak), false);
                doubleTap(engine);
                assertNull(speech.getLastSpokenText());

                SettingsStore.getInstance().put(service.getString(R.string.prefKeyisSpeak), true);
                SettingsStore.getInstance().put(service.getString(R.string.prefKeyis12Hr), true);
                doubleTap(engine);
                // 12-hour mode speaks two-digit hour and minute with AM or PM, e.g. 03:07 PM;
                // 24-hour mode below drops the suffix.
                assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d [AP]M"));

                SettingsStore.getInstance().put(service.getString(R.string.prefKeyis12Hr), false);
                doubleTap(engine);
                assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d"));

                controller.destroy();
                // Destroying the service must shut down its engine's speech instance.
                assertTrue(type.getName(), speech.isShutdown());
            }

            // The home screen speaks too
            MainActivity activity = TestApp.launch();
            // The activity's speech instance is the latest one created after launch.
            ShadowTextToSpeech homeSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            doubleTap(activity::dispatchTouchEvent);
            // The 12-hour setting left false by the loop makes the expected text plain hh:mm.
            assertTrue(homeSpeech.getLastSpokenText().matches("\\d\\d:\\d\\d"));
        } finally {
            Locale.setDefault(device);
        }
    }

    /**
     * Wraps the engine's onTouchEvent as a predicate so one tap sequence serves both engines and
     * activities; its result is ignored.
     */
    private static void doubleTap(WallpaperService.Engine engine) {
        doubleTap(event -> {
            engine.onTouchEvent(event);
            return true;
        });
    }

    private static void doubleTap(Predicate<MotionEvent> touch) {
        // Four events from the current uptime, 100 ms apart: down at t, up at t+100, down at
        // t+200, up at t+300, all at (100, 300) with down time t.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            touch.test(MotionEvent.obtain(t, t + i * 100, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 300, 0));
        }
    }

    private static int count(Bitmap frame, int color) {
        return count(frame, pixel -> pixel == color);
    }

    /**
     * Visits every pixel column by column, e.g. 150000 getPixel calls for a 300 by 500 frame.
     */
    private static int count(Bitmap frame, IntPredicate pixels) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (pixels.test(frame.getPixel(x, y))) n++;
            }
        }
        return n;
    }
}
