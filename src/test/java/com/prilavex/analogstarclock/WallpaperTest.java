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
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    @After
    public void endProcess() throws Exception {
        TestApp.endProcess();
    }

    private static final Class<?>[] SERVICES = {AnalogClockOneService.class, AnalogClockTwoService.class,
            DigitalClockService.class, AnalogClockThreeService.class, AnalogClockForService.class};

    @Test
    public void setWallpaperPreviewsThePageShownElseTheChooserElseAToast() {
        MainActivity activity = TestApp.launch();
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);

        // Neither screen: the error toast
        activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.wallpaperSetActionError), ShadowToast.getTextOfLatestToast());

        // Only the chooser
        TestApp.handle(activity, new Intent(activity.getString(R.string.intentLiveWallpaper)));
        SystemClock.sleep(1000);
        activity.findViewById(R.id.fragment_home_for_setwallpaper).performClick();
        assertEquals(activity.getString(R.string.intentLiveWallpaper), shadowOf(activity).getNextStartedActivity().getAction());

        // The preview, of the page shown
        TestApp.handle(activity, new Intent(activity.getString(R.string.intentMainAction)));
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
        activity.findViewById(R.id.fragment_home_for_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachWallpaperDrawsBackgroundAndFaceAndRedrawsOnASettingChange() {
        for (Class<?> type : SERVICES) {
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.BLACK);
            WallpaperHost.show(service.onCreateEngine(), 300, 500);
            Bitmap frame = WallpaperHost.frame;
            assertEquals(type.getName(), Color.BLACK, frame.getPixel(2, 498));
            assertTrue(type.getName(), count(frame, Color.WHITE) > 300);

            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.GREEN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertEquals(type.getName(), Color.GREEN, frame.getPixel(2, 498));
            // The cached face's disc follows the background colour too
            assertTrue(type.getName(), count(frame, Color.GREEN) > 300 * 500 * 0.6);
        }
    }

    @Test
    public void respawnedStarsStayOnAWideSurface() {
        for (Class<?> type : new Class<?>[]{AnalogClockThreeService.class, AnalogClockForService.class}) {
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            SettingsStore.getInstance().put(service.getString(R.string.prefKeyBackGroundColor), Color.BLACK);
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
    public void doubleTapSpeaksTheTimeOnlyWhenSpeakingIsOn() {
        WallpaperService service = Robolectric.setupService(AnalogClockTwoService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        WallpaperHost.show(engine, 300, 500);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        SettingsStore.getInstance().put(service.getString(R.string.prefKeyisSpeak), false);
        doubleTap(engine);
        assertNull(speech.getLastSpokenText());

        SettingsStore.getInstance().put(service.getString(R.string.prefKeyisSpeak), true);
        doubleTap(engine);
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d [AP]M"));

        SettingsStore.getInstance().put(service.getString(R.string.prefKeyis12Hr), false);
        doubleTap(engine);
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d"));

        // The home screen speaks too
        MainActivity activity = TestApp.launch();
        TextToSpeech homeSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 300, 0));
        }
        assertTrue(shadowOf(homeSpeech).getLastSpokenText().matches("\\d\\d:\\d\\d"));
    }

    private static void doubleTap(WallpaperService.Engine engine) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            engine.onTouchEvent(MotionEvent.obtain(t, t + i * 100, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 300, 0));
        }
    }

    private static int count(Bitmap frame, int color) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (frame.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }
}
