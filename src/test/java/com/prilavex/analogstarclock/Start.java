/*
 * Renders one app screen to a PNG. run() picks a wallpaper engine or an activity from the screen
 * property. tick then lets timers and posted frames run for two seconds. The current frame is
 * compressed at full quality.
 */
package com.prilavex.analogstarclock;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.prilavex.analogstarclock.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and writes what it shows to target/screens/NAME.png. The
 * screen property picks it: home (the launcher's start), settings, or the simple name of a
 * wallpaper service, drawn through the host's surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "home");
        Bitmap shot;
        // Names ending in Service are loaded from the service package and cast to
        // WallpaperService. The engine is shown on a 1080 by 1920 host surface, and the host's
        // latest frame is taken.
        if (screen.endsWith("Service")) {
            Class<?> type = Class.forName("com.prilavex.analogstarclock.service." + screen);
            WallpaperService service = (WallpaperService) Robolectric.setupService(type.asSubclass(Service.class));
            WallpaperHost.show(service.onCreateEngine(), 1080, 1920);
            tick(2000);
            shot = WallpaperHost.frame;
        } else {
            // Any name other than settings opens the home screen.
            Activity activity = screen.equals("settings")
                    ? Robolectric.buildActivity(SettingActivity.class).setup().get()
                    : TestApp.launch();
            tick(2000);
            shot = draw(activity.getWindow().getDecorView());
        }
        File out = new File("target/screens/" + screen + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out);
    }

    // Lets the timers and the main looper run for that many milliseconds
    static void tick(long millis) throws InterruptedException {
        // 2000 ms gives 50 rounds. In each round a real 40 ms sleep lets Timer threads run, then
        // the looper's clock moves 40 ms so that what they posted runs.
        for (long t = 0; t < millis; t += 40) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /**
     * The view must already be laid out, because createBitmap throws on a zero width or height.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
