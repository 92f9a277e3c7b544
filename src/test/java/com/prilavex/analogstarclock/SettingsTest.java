/*
 * Robolectric tests of the settings screen and its effect on the home previews. Each test opens
 * SettingActivity or MainActivity and drives its views with clicks and setters. It then reads the
 * result back through the shared SettingsStore and through a freshly opened screen. The store is
 * written directly to set up a case and read to check what a control saved. TestApp.endProcess
 * runs after every test and resets the store and the previews' statics, so each test starts from
 * default settings.
 */
package com.prilavex.analogstarclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.setting.SettingActivity;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CircularTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Without this, values stored by one test would replace the defaults that the next test
     * expects.
     */
    @After
    public void endProcess() throws Exception {
        TestApp.endProcess();
    }

    /**
     * JUnit builds a new test instance for every test, so this runs after the previous test's
     * endProcess has nulled SettingsStore's static fields.
     */
    private final SettingsStore store = SettingsStore.getInstance();

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * its listeners are attached before any click. These controllers are not added to TestApp's
     * launched list.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void everyControlIsStoredAtOnceAndShownWhenReopened() {
        SettingActivity activity = open();
        // Each click flips a box from its default. The asserts below show that speaking, second
        // hand, digital clock, date and the hourly interval start ticked, and the 15 and 30 minute
        // intervals start clear.
        activity.<SeekBar>findViewById(R.id.activity_setting_seekbar_size).setProgress(30);
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_speaktime).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_show_secondhand).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_show_digitalclock).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_show_date).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_interval_15minute).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_interval_30minute).performClick();
        activity.<CheckBox>findViewById(R.id.activity_setting_ck_interval_1hour).performClick();
        // The spaces are set on purpose, because the store is expected to hold the trimmed text.
        activity.<EditText>findViewById(R.id.activity_setting_edt_label).setText("  My clock ");
        RadioGroup fonts = activity.findViewById(R.id.activity_setting_rbg_font);
        fonts.getChildAt(3).performClick();

        // Each read passes the opposite of the expected value as the default, so an assert passes
        // only if the control really wrote the key. A bar progress of 30 is expected to be stored
        // as 80, not as the raw progress.
        assertEquals(80, store.get(TestApp.string(R.string.prefKeyClockSize), 0));
        assertFalse(store.get(TestApp.string(R.string.prefKeyisSpeak), true));
        assertFalse(store.get(TestApp.string(R.string.prefKeyShowSecond), true));
        assertFalse(store.get(TestApp.string(R.string.prefKeyShowDigitalClock), true));
        assertFalse(store.get(TestApp.string(R.string.prefKeyShowDate), true));
        assertTrue(store.get(TestApp.string(R.string.prefKeyInterval15minute), false));
        assertTrue(store.get(TestApp.string(R.string.prefKeyInterval30minute), false));
        assertFalse(store.get(TestApp.string(R.string.prefKeyInterval1hour), true));
        assertEquals("My clock", store.get(TestApp.string(R.string.prefKeyLabel), ""));
        assertEquals(3, store.get(TestApp.string(R.string.prefKeyFontStyle), 0));

        // This second activity must load every control from the store, because the first
        // activity's views are not shared with it.
        SettingActivity reopened = open();
        // No ad loads, so the native ad cards stay hidden
        assertEquals(View.GONE, reopened.findViewById(R.id.card_nativead1).getVisibility());
        assertEquals(30, reopened.<SeekBar>findViewById(R.id.activity_setting_seekbar_size).getProgress());
        assertFalse(reopened.<CheckBox>findViewById(R.id.activity_setting_ck_speaktime).isChecked());
        assertFalse(reopened.<CheckBox>findViewById(R.id.activity_setting_ck_show_date).isChecked());
        assertTrue(reopened.<CheckBox>findViewById(R.id.activity_setting_ck_interval_30minute).isChecked());
        assertEquals("My clock", reopened.<EditText>findViewById(R.id.activity_setting_edt_label).getText().toString());
        RadioGroup reopenedFonts = reopened.findViewById(R.id.activity_setting_rbg_font);
        assertTrue(((RadioButton) reopenedFonts.getChildAt(3)).isChecked());
        // All six font buttons must be drawn in the typeface that AppAnalogBubbleClock gives for
        // their own index, the same index that is stored.
        for (int i = 0; i < 6; i++) {
            assertEquals(AppAnalogBubbleClock.getInstance().getTypeface(i), ((RadioButton) reopenedFonts.getChildAt(i)).getTypeface());
        }

        // The toolbar's back arrow closes the screen
        Toolbar toolbar = reopened.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes the navigation icon, so
        // its position does not matter.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void aColourChosenInThePickerIsStoredAndPaintedAndCancelChangesNothing() {
        SettingActivity activity = open();
        activity.findViewById(R.id.activity_setting_card_bgcolor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheel = (ViewGroup) shadowOf(picker).getView();
        // The picker's content view holds twelve swatches as direct children. Selecting one saves
        // nothing until the positive button is pressed.
        assertEquals(12, wheel.getChildCount());
        wheel.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's click posted to the main looper before the store and the
        // swatch are read.
        TestApp.idle();

        // The swatch at index 4 is expected to be pure green: hue 120 with full saturation and
        // value.
        int green = Color.HSVToColor(new float[]{120, 1, 1});
        assertEquals(green, store.get(TestApp.string(R.string.prefKeyBackGroundColor), 0));
        CircularTextView swatch = activity.findViewById(R.id.activity_setting_tv_bgcolor);
        assertEquals(green, ((GradientDrawable) swatch.getCompoundDrawablesRelative()[0]).getColor().getDefaultColor());

        activity.findViewById(R.id.activity_setting_card_bgcolor).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(again).getView()).getChildAt(8).performClick();
        // Selecting index 8 and then pressing the negative button must leave both the stored
        // colour and the painted swatch green.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(green, store.get(TestApp.string(R.string.prefKeyBackGroundColor), 0));
        assertEquals(green, ((GradientDrawable) swatch.getCompoundDrawablesRelative()[0]).getColor().getDefaultColor());
    }

    @Test
    public void the12And24HourBoxesKeepOneFlag() {
        SettingActivity activity = open();
        CheckBox twelve = activity.findViewById(R.id.activity_setting_ck_12hr);
        CheckBox twentyFour = activity.findViewById(R.id.activity_setting_ck_24hr);
        assertTrue(twelve.isChecked() && !twentyFour.isChecked());

        // The two boxes share the one flag prefKeyis12Hr. Ticking one clears the other and writes
        // false for 24 hours or true for 12.
        twentyFour.performClick();
        assertFalse(twelve.isChecked());
        assertFalse(store.get(TestApp.string(R.string.prefKeyis12Hr), true));

        twelve.performClick();
        assertFalse(twentyFour.isChecked());
        assertTrue(store.get(TestApp.string(R.string.prefKeyis12Hr), false));
    }

    @Test
    public void resetAsksThenRestoresDefaultsButKeepsPurchaseAndLanguage() {
        // These values are stored before the activity opens so that it loads them. Reset must keep
        // purchase and language and restore the other three.
        store.put(TestApp.string(R.string.prefKeyPurchase), true);
        store.put(TestApp.string(R.string.prefKeyAppLanguage), 2);
        store.put(TestApp.string(R.string.prefKeyLabel), "Mine");
        store.put(TestApp.string(R.string.prefKeyClockSize), 60);
        store.put(TestApp.string(R.string.prefKeyStarColor), Color.RED);
        SettingActivity activity = open();

        activity.findViewById(R.id.activity_setting_card_reset).performClick();
        // The No view of the warning dialog must close it without touching the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvNo).performClick();
        assertEquals("Mine", store.get(TestApp.string(R.string.prefKeyLabel), ""));

        activity.findViewById(R.id.activity_setting_card_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvYes).performClick();
        assertTrue(store.get(TestApp.string(R.string.prefKeyPurchase), false));
        assertEquals(2, store.get(TestApp.string(R.string.prefKeyAppLanguage), 0));
        assertEquals(activity.getString(R.string.prilavex), store.get(TestApp.string(R.string.prefKeyLabel), ""));
        assertEquals(100, store.get(TestApp.string(R.string.prefKeyClockSize), 0));
        // With -1 as the default, this holds whether reset removed the star colour key or wrote -1
        // to it.
        assertEquals(-1, store.get(TestApp.string(R.string.prefKeyStarColor), -1));
        assertEquals(activity.getString(R.string.prilavex),
                activity.<EditText>findViewById(R.id.activity_setting_edt_label).getText().toString());
    }

    @Test
    public void thePreviewsFollowAStoredChangeWithOrWithoutTheSecondHand() throws InterruptedException {
        MainActivity activity = TestApp.launch();
        // Uses a different colour on each round, so a colour left over from the first round cannot
        // pass the second.
        for (boolean second : new boolean[]{true, false}) {
            store.put(TestApp.string(R.string.prefKeyShowSecond), second);
            int colour = second ? Color.GREEN : Color.BLUE;
            store.put(TestApp.string(R.string.prefKeyBackGroundColor), colour);
            // The real sleep lets the previews' timer threads tick, and idle runs the frames they
            // posted. No activity is reopened, so each preview must pick up the stored change by
            // itself.
            Thread.sleep(200);
            TestApp.idle();
            for (int shown : TestApp.cardColours(activity)) {
                assertEquals(colour, shown);
            }
        }
    }
}
