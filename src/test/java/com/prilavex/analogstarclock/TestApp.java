/*
 * Helpers that start MainActivity as the launcher would, step the main looper and the display's
 * frames, and drive the home pager and the drawer. launch records each controller in a static
 * list. endProcess later destroys every activity in that list that is still alive. It then nulls
 * the static fields of the store and preview classes, which is what resets state between tests.
 */
package com.prilavex.analogstarclock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.fragment.ClockThreeFragment;
import com.prilavex.analogstarclock.fragment.DigitalClockFragment;
import com.prilavex.analogstarclock.fragment.StarClockFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment2;
import com.prilavex.analogstarclock.util.SettingsStore;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app as the launcher starts it, with the store's billing stand-in handed in,
 * and a user's taps.
 */
public class TestApp {

    /**
     * Every MainActivity started through launch, kept so that endProcess and destroyFinished can
     * finish their lifecycle.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    public static MainActivity launch() {
        return launch(new BillingStandIn(RuntimeEnvironment.getApplication()));
    }

    public static MainActivity launch(BillingStandIn billing) {
        // Registers billing as what any bindService call with this intent connects to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                null, billing);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest's launcher entry points at MainActivity, so tests start the
        // screen the launcher opens.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        launched.add(controller);
        // Runs the work the activity posted during setup before the caller looks at it.
        idle();
        return controller.get();
    }

    // The system destroys a finished activity once the one started in its place shows
    public static void destroyFinished() {
        for (ActivityController<MainActivity> controller : launched) {
            // Only activities that have called finish and are not yet destroyed are taken down, in
            // the order pause, stop, destroy.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    // The app's process ends with each test: its activities are destroyed, so the previews' timers
    // post no more frames, and the previews' static bitmaps and the settings store go
    public static void endProcess() throws IllegalAccessException, InterruptedException {
        for (ActivityController<MainActivity> controller : launched) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        launched.clear();
        // A tick already running still posts its frame
        Thread.sleep(100);
        idle();
        // Nulling each listed class's non-final static object fields drops whatever the previous
        // test left in them.
        for (Field field : staticFields(SettingsStore.class, StarFieldFragment.class, StarFieldFragment2.class,
                DigitalClockFragment.class, ClockThreeFragment.class, StarClockFragment.class)) {
            field.set(null, null);
        }
    }

    private static List<Field> staticFields(Class<?>... types) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A final field cannot be set this way and a primitive field rejects null, so only
                // non-final object fields are kept.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // Makes an app that handles the intent resolve, as if it were installed
    public static void handle(Activity activity, Intent intent) {
        // The package and class need not exist, because only a match for the intent is registered.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A second of the display's frames, which move the drawer's and the pager's slides on
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Drawing into this offscreen bitmap makes each view compute its scroll, which moves the
        // pager's and the drawer's scrollers on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to 960 ms of looper time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    // Turns the home pager to the page and gives the preview shown there
    public static Fragment page(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);
        // With false the pager skips the smooth scroll, so the page is current at once.
        pager.setCurrentItem(page, false);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The views of neighbouring pages are children of the pager too, so the user visible
            // hint picks the current one. If no fragment matches, the result is null.
            if (fragment.getView() != null && fragment.getView().getParent() == pager && fragment.getUserVisibleHint()) return fragment;
        }
        return null;
    }

    // The card colour of each preview, a tick after its page shows
    public static int[] cardColours(MainActivity activity) throws InterruptedException {
        int[] colours = new int[activity.<ViewPager>findViewById(R.id.fragment_home_vp_main).getAdapter().getCount()];
        for (int i = 0; i < colours.length; i++) {
            // The preview's root view must be a CardView, or this cast fails.
            CardView card = (CardView) page(activity, i).getView();
            // The real sleep lets the preview's timer tick, and idle applies the frame it posted.
            Thread.sleep(100);
            idle();
            colours[i] = card.getCardBackgroundColor().getDefaultColor();
        }
        return colours;
    }

    // The toolbar's navigation button: the drawer icon or the back arrow
    public static View navigation(MainActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Returns the first ImageButton child, or null when the toolbar has none.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }

    // Opens the drawer with the toolbar's icon and taps the entry, a second after the last tap
    public static void menu(MainActivity activity, int name) {
        SystemClock.sleep(1000);
        navigation(activity).performClick();
        frames(activity);
        ViewGroup rows = activity.findViewById(R.id.main_activity_rv_menu);
        // Starts at 1 to skip the first row, which matches the launcher test's count of one extra
        // row.
        for (int i = 1; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.row_menu_item_tvDrawerItemName);
            if (text.getText().toString().equals(activity.getString(name))) {
                rows.getChildAt(i).findViewById(R.id.row_menu_item_llDrawerItem).performClick();
                idle();
                return;
            }
        }
        // Fails the test with the name of the entry that was not found.
        throw new AssertionError("no menu entry " + activity.getString(name));
    }
}
