/*
 * Robolectric tests that launch MainActivity through TestApp, pick drawer entries by their label
 * and check the resulting fragment, title, dialog or started Intent, and what SettingsStore holds
 * afterwards. Repeated launches in one test act as later runs of the app, and a TestApp.handle
 * call before a repeated click shows how the result changes once some activity answers that
 * Intent.
 */
package com.prilavex.analogstarclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.fragment.HomeFragment;
import com.prilavex.analogstarclock.fragment2.FeedbackFragment;
import com.prilavex.analogstarclock.upgrade.UpgradeProFragment;
import com.prilavex.analogstarclock.util.DigitLocalizer;
import com.prilavex.analogstarclock.util.SettingsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void endProcess() throws Exception {
        TestApp.endProcess();
    }

    /**
     * JUnit builds a new MenuTest for each test, so this field takes SettingsStore.getInstance
     * afresh every time, after the previous test's endProcess.
     */
    private final SettingsStore store = SettingsStore.getInstance();

    private static Object content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
    }

    private static int menuEntries(MainActivity activity) {
        // The menu list's child count less one; the tests expect 7 before a purchase and 6 after.
        return activity.<RecyclerView>findViewById(R.id.main_activity_rv_menu).getChildCount() - 1;
    }

    @Test
    public void drawerEntryOpensASubScreenWhoseBackArrowReturnsHome() {
        MainActivity activity = TestApp.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        TextView title = activity.findViewById(R.id.main_activity_tv_actionbar_title);
        TestApp.navigation(activity).performClick();
        TestApp.frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Choosing an entry closes the drawer and swaps both the content fragment and the toolbar
        // title.
        TestApp.menu(activity, R.string.menu_feedback);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(content(activity) instanceof FeedbackFragment);
        assertEquals(TestApp.string(R.string.label_feedback), title.getText().toString());
        // The drawer is locked while the back arrow shows
        TestApp.navigation(activity).performClick();
        TestApp.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The click went home rather than opening the drawer, and the title is back to the app
        // name.
        assertTrue(content(activity) instanceof HomeFragment);
        assertEquals(TestApp.string(R.string.app_name), title.getText().toString());
        TestApp.navigation(activity).performClick();
        TestApp.frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes it
        activity.onBackPressed();
        TestApp.frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // No dialog at all: a back press that closes the drawer must not also reach the exit or
        // rating prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPurchaseResultFlagsThePurchaseThanksAndRestartsWithoutUpgrade() throws Exception {
        MainActivity activity = TestApp.launch();
        assertEquals(7, menuEntries(activity));
        TestApp.menu(activity, R.string.menu_upgradepro);
        UpgradeProFragment upgrade = (UpgradeProFragment) content(activity);
        assertEquals(TestApp.string(R.string.label_upgradepro), activity.<TextView>findViewById(R.id.main_activity_tv_actionbar_title).getText().toString());

        // Each card starts the purchase of its own item
        activity.findViewById(R.id.fragment_upgradepro_sixdoller).performClick();
        // Each card starts an activity whose "sku" extra names its own item; nothing is bought by
        // the click itself.
        assertEquals("com.prilavex.analogstarclock.sixdoller", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
        activity.findViewById(R.id.fragment_upgradepro_tendoller).performClick();
        assertEquals("com.prilavex.analogstarclock.tendoller", shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
        // The stand-in delivers no result by itself
        assertFalse(store.get(TestApp.string(R.string.prefKeyPurchase), false));

        // A purchase result as the fragment reads it: productId and purchaseToken in the
        // INAPP_PURCHASE_DATA JSON, sent with request code 1001 and RESULT_OK.
        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA",
                new JSONObject().put("productId", "com.prilavex.analogstarclock.sixdoller").put("purchaseToken", "t").toString());
        upgrade.onActivityResult(1001, Activity.RESULT_OK, result);
        assertTrue(store.get(TestApp.string(R.string.prefKeyPurchase), false));
        // OK on the thanks dialog restarts MainActivity; the flag was already stored before the
        // tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_thanks_tvOk).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity restarted = TestApp.launch();
        // The next launch shows one menu entry fewer and hides the banner ad on the home and the
        // feedback screens alike.
        assertEquals(6, menuEntries(restarted));
        assertEquals(View.GONE, restarted.findViewById(R.id.bannerAdView).getVisibility());
        TestApp.menu(restarted, R.string.menu_feedback);
        View feedback = restarted.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main).getView();
        assertEquals(View.GONE, feedback.findViewById(R.id.bannerAdView).getVisibility());
    }

    @Test
    public void itemsOwnedAtTheStoreAreRestoredWhenBillingConnects() {
        BillingStandIn billing = new BillingStandIn(RuntimeEnvironment.getApplication());
        // The item is owned before launch and no purchase flow runs, so the flag and the shorter
        // menu can only come from the restore when billing connects.
        billing.own("com.prilavex.analogstarclock.rich");
        MainActivity activity = TestApp.launch(billing);
        assertTrue(store.get(TestApp.string(R.string.prefKeyPurchase), false));
        assertEquals(6, menuEntries(activity));
    }

    @Test
    public void supportTheDeveloperAsksForARewardedAdAndStaysHome() {
        MainActivity activity = TestApp.launch();
        TestApp.menu(activity, R.string.menu_support_to_developer);
        // The entry starts no activity and leaves the home fragment in place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(content(activity) instanceof HomeFragment);
    }

    @Test
    public void feedbackNeedsARatingAndIsMailed() throws Exception {
        MainActivity activity = TestApp.launch();
        TestApp.menu(activity, R.string.menu_feedback);
        View submit = activity.findViewById(R.id.feedback_fragment_btn_submit);

        // Without a rating, submit shows the error alert and starts nothing.
        submit.performClick();
        assertEquals(TestApp.string(R.string.error_msg_feedback), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.<RadioGroup>findViewById(R.id.feedback_fragment_rg_experience).check(R.id.feedback_fragment_rb_good);
        // The note has spaces at both ends; the expected text has them trimmed and joins body,
        // rating label and note with single spaces.
        activity.<TextView>findViewById(R.id.feedback_fragment_edt_note).setText(" Nice stars ");
        submit.performClick();
        // With no mail handler, the feedback goes out through a chooser that wraps the share
        // Intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TestApp.string(R.string.label_feedback_body) + " " + TestApp.string(R.string.label_good) + " Nice stars",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Once an activity answers the mailto Intent, the same submit sends ACTION_SENDTO directly
        // with the contact address and subject.
        TestApp.handle(activity, new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse(TestApp.string(R.string.mailto))));
        submit.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(TestApp.string(R.string.contact_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(TestApp.string(R.string.label_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactShareAndStoreLinks() {
        MainActivity activity = TestApp.launch();
        TestApp.menu(activity, R.string.menu_contactus);
        // Contact us follows the same rule as feedback: a chooser first, a direct ACTION_SENDTO
        // once a mail handler exists.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestApp.string(R.string.contact_mail),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        TestApp.handle(activity, new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse(TestApp.string(R.string.mailto))));
        TestApp.menu(activity, R.string.menu_contactus);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        TestApp.menu(activity, R.string.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the rate link followed by the package name, with the app name as
        // subject.
        assertEquals(TestApp.string(R.string.rateUrl) + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(TestApp.string(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        TestApp.menu(activity, R.string.menu_moreapp);
        // More apps opens the developer account link.
        assertEquals(TestApp.string(R.string.developerAccount), shadowOf(activity).getNextStartedActivity().getDataString());

        // The toolbar's other-app button: the store app's link, else the web link
        activity.findViewById(R.id.activity_main_iv_pushups).performClick();
        assertEquals(TestApp.string(R.string.marketurl) + TestApp.string(R.string.analog), shadowOf(activity).getNextStartedActivity().getDataString());
        // From here Robolectric makes any start fail that no known activity resolves, so the store
        // link is refused and the button falls back to the web link once that has a handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestApp.handle(activity, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(TestApp.string(R.string.rateUrl) + TestApp.string(R.string.analog))));
        activity.findViewById(R.id.activity_main_iv_pushups).performClick();
        assertEquals(TestApp.string(R.string.rateUrl) + TestApp.string(R.string.analog), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aChosenLanguageIsStoredAndTheAppRestartsInItWithItsDigits() throws InterruptedException {
        MainActivity activity = TestApp.launch();
        TestApp.menu(activity, R.string.menu_language);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, languages.getListView().getAdapter().getCount());
        shadowOf(languages).clickOnItem(1);
        // Clicking the second of six choices stores index 1 and restarts MainActivity.
        assertEquals(1, store.get(TestApp.string(R.string.prefKeyAppLanguage), 0));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MainActivity restarted = TestApp.launch();
        // The first goes once the restarted one shows, and the restarted previews go on
        TestApp.destroyFinished();
        // A write after the restart must reach the restarted screen's previews; the test waits 200
        // ms of real time and runs the looper before reading every card's colour.
        store.put(TestApp.string(R.string.prefKeyBackGroundColor), Color.GREEN);
        Thread.sleep(200);
        TestApp.idle();
        for (int colour : TestApp.cardColours(restarted)) {
            assertEquals(Color.GREEN, colour);
        }
        // Index 1 sets both the default locale and the activity's configuration to "ar".
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", restarted.getResources().getConfiguration().locale.getLanguage());
        // Digits follow the stored index at call time: 1 gives the language's own digits with the
        // colon kept, and storing 0 again gives back ASCII digits at once.
        assertEquals("\u0661\u0662:\u0660\u0665", DigitLocalizer.localize(restarted, "12:05"));
        store.put(TestApp.string(R.string.prefKeyAppLanguage), 0);
        assertEquals("12:05", DigitLocalizer.localize(restarted, "12:05"));
    }

    @Test
    public void backAtTheRootRatesEveryThirdLaunchUntilRatedElseAsksToExit() {
        // Launch one: back at the root asks whether to exit; No keeps the activity open, Yes
        // finishes it.
        MainActivity first = TestApp.launch();
        first.onBackPressed();
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvMessage);
        assertEquals(TestApp.string(R.string.are_you_sure_you_want_to_exit), ((TextView) message).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvNo).performClick();
        assertFalse(first.isFinishing());
        first.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvYes).performClick();
        assertTrue(first.isFinishing());

        // Launches two and three: the third back press shows a dialog without the exit message,
        // whose Yes opens the store page for this package, records the rating and finishes.
        TestApp.launch();
        MainActivity third = TestApp.launch();
        third.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvYes).performClick();
        assertEquals(TestApp.string(R.string.marketurl) + third.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());
        assertTrue(store.get(TestApp.string(R.string.prefKeyIsRated), false));
        assertTrue(third.isFinishing());

        // Launches four to six: the sixth is again a third launch, but with the rating recorded
        // the exit question comes back.
        TestApp.launch();
        TestApp.launch();
        MainActivity sixth = TestApp.launch();
        sixth.onBackPressed();
        assertNotEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvMessage));
    }
}
