/*
 * Robolectric tests of the home screen and the dial geometry. They start MainActivity through
 * TestApp and check the pager's previews, the indicator, the buttons and the drawer menu. They
 * also check that remaking a preview's view adds no timer thread and keeps its stars, and that the
 * banner follows the network state. CircleGeometry's formulas are pinned with worked values.
 */
package com.prilavex.analogstarclock;

import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.fragment.ClockThreeFragment;
import com.prilavex.analogstarclock.fragment.DigitalClockFragment;
import com.prilavex.analogstarclock.fragment.HomeFragment;
import com.prilavex.analogstarclock.fragment.StarClockFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment2;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.Star;
import com.prilavex.analogstarclock.widget.RoundCornerIndicaor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endProcess() throws Exception {
        TestApp.endProcess();
    }

    @Test
    public void launcherOpensHomeWithFivePreviewsIndicatorButtonsAndMenu() {
        MainActivity activity = TestApp.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main) instanceof HomeFragment);
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);
        // The pager must hold exactly these previews in this order. page() turns to each index and
        // returns the fragment shown there.
        Class<?>[] previews = {StarFieldFragment.class, StarFieldFragment2.class, DigitalClockFragment.class,
                ClockThreeFragment.class, StarClockFragment.class};
        assertEquals(previews.length, pager.getAdapter().getCount());
        for (int i = 0; i < previews.length; i++) {
            assertEquals(previews[i], TestApp.page(activity, i).getClass());
        }
        // Returns to the first page so that the indicator and both buttons are checked there.
        TestApp.page(activity, 0);
        assertNotNull(activity.<RoundCornerIndicaor>findViewById(R.id.fragment_home_indicator));
        assertTrue(activity.findViewById(R.id.fragment_home_for_setwallpaper).isShown());
        assertTrue(activity.findViewById(R.id.fragment_home_for_setting).isShown());

        // A sideways fling turns the page, and the indicator follows
        long t = SystemClock.uptimeMillis();
        // Down at x 600, a move to 400 and up at 100 within 40 ms is a fast 500 px swipe to the
        // left. It makes page 1 current before any scroll animation runs.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, pager.getCurrentItem());
        TestApp.frames(activity);
        // After a second of frames the scroll rests at exactly one pager width, with page 1 fully
        // in place.
        assertEquals(pager.getWidth(), pager.getScrollX());

        ViewGroup rows = activity.findViewById(R.id.main_activity_rv_menu);
        String[] menu = activity.getResources().getStringArray(R.array.array_menus);
        assertEquals(7, menu.length);
        // One extra row comes before the seven entries, so entry i is child i + 1.
        assertEquals(1 + menu.length, rows.getChildCount());
        for (int i = 0; i < menu.length; i++) {
            assertEquals(menu[i], ((TextView) rows.getChildAt(i + 1).findViewById(R.id.row_menu_item_tvDrawerItemName)).getText());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @SuppressWarnings("unchecked")
    public void previewsKeepTwentyStarsOnTheirClockWhenTheirViewIsMadeAgain() throws Exception {
        MainActivity activity = TestApp.launch();
        ViewPager pager = activity.findViewById(R.id.fragment_home_vp_main);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // side is the smaller display edge in pixels, and every star must end inside that square.
        int side = Math.min(display.widthPixels, display.heightPixels);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment preview = TestApp.page(activity, i);
            long timers = timerThreads();
            // As a pager lets go of a page's view and makes it again
            activity.getSupportFragmentManager().beginTransaction().detach(preview).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(preview).commitNow();
            // The preview ticks on one timer still
            assertTrue(preview.getClass().getName(), timerThreads() <= timers);
            // getDeclaredField finds only a field that the concrete preview class declares itself,
            // and getMethod finds only a public method.
            Field field = preview.getClass().getDeclaredField("stars");
            field.setAccessible(true);
            List<Star> stars = (List<Star>) field.get(preview);
            assertEquals(preview.getClass().getName(), 20, stars.size());
            // Within a hundred ticks each star shrinks away and comes back somewhere on the clock
            for (int tick = 0; tick < 100; tick++) {
                preview.getClass().getMethod("moveStars").invoke(preview);
            }
            for (Star star : stars) {
                assertTrue(preview.getClass().getName(), star.x < side && star.y < side);
            }
        }
    }

    /**
     * java.util.Timer names its thread Timer- by default. The 100 ms sleep first lets the threads
     * of cancelled timers end.
     */
    private static long timerThreads() throws InterruptedException {
        Thread.sleep(100);
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void theBannerShowsOnlyWhileANetworkIsUp() throws Exception {
        assertEquals(View.VISIBLE, TestApp.launch().findViewById(R.id.bannerAdView).getVisibility());
        TestApp.endProcess();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // endProcess has destroyed the first activity. With no active network info, a fresh launch
        // must hide the banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, TestApp.launch().findViewById(R.id.bannerAdView).getVisibility());
    }

    @Test
    public void pointsOnTheDialGoClockwiseFrom12() {
        float quarter = (float) (Math.PI / 2);
        // Here 40 is the radius and 100 the centre. Angle 0 gives (100, 60), a quarter turn gives
        // (140, 100), and half a turn gives y 140. This fits x = centre + r·sin(angle) and y =
        // centre − r·cos(angle), with y growing downward.
        assertEquals(100, CircleGeometry.pointX(0, 40, 100), 0.001);
        assertEquals(60, CircleGeometry.pointY(0, 40, 100), 0.001);
        assertEquals(140, CircleGeometry.pointX(quarter, 40, 100), 0.001);
        assertEquals(100, CircleGeometry.pointY(quarter, 40, 100), 0.001);
        assertEquals(140, CircleGeometry.pointY(2 * quarter, 40, 100), 0.001);
    }
}
