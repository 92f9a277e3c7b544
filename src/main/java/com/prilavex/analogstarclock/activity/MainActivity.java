/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose rows come from
 * MenuAdapter, a content area that starts with HomeFragment, and hooks for in-app purchase,
 * rewarded video ads and spoken time. onCreate counts launches in SettingsStore and calls
 * initViews, which builds the gesture detector, the text-to-speech engine, the drawer and the
 * menu. It then binds billing and preloads an ad. The purchase flag in SettingsStore is shared
 * with MenuAdapter: once restorePurchase sets it, the menu is rebuilt without the upgrade row, and
 * later launches skip billing. Every touch passes through dispatchTouchEvent, so a double tap can
 * speak the time while HomeFragment is shown.
 */
package com.prilavex.analogstarclock.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.android.vending.billing.IInAppBillingService;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.adapter.MenuAdapter;
import com.prilavex.analogstarclock.activity2.BaseActivity;
import com.prilavex.analogstarclock.fragment2.FeedbackFragment;
import com.prilavex.analogstarclock.fragment.HomeFragment;
import com.prilavex.analogstarclock.upgrade.UpgradeProFragment;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CustomTextview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends BaseActivity implements RewardedVideoAdListener, MenuAdapter.OnMenuItemClickListener {

    /**
     * Locked closed while the back arrow is shown and unlocked again when the drawer icon returns.
     */
    DrawerLayout drawerLayout;
    private ImageView otherAppButton;
    private CustomTextview titleView;
    private RecyclerView menuRecycler;
    private ActionBarDrawerToggle drawerToggle;
    private TextToSpeech textToSpeech;
    /**
     * True while the back-arrow click listener is installed, so repeated back-mode calls don't
     * rebuild it; reset when drawer mode returns.
     */
    private boolean isBackArrowShown;
    /**
     * Null until billingConnection connects and again after a disconnect; onDestroy unbinds only
     * when it is set.
     */
    private IInAppBillingService billingService;
    private GestureDetectorCompat gestureDetector;
    /**
     * Created in initViews; onPause and onResume forward the activity lifecycle to it.
     */
    private RewardedVideoAd rewardedAd;


    // Switches the toolbar between the drawer icon and a back arrow
    private void updateNavigation(boolean isBackShow) {
        // Back mode stops the drawer from being swiped open and swaps the hamburger for the up
        // arrow, whose tap is routed to onBackPressed.
        if (isBackShow) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (!isBackArrowShown) {
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                isBackArrowShown = true;
            }

        } else {

            // Drawer mode unlocks swiping and removes the back listener, so the toggle handles
            // taps on the navigation icon again.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(null);
            isBackArrowShown = false;
        }

    }

    /**
     * Receives the result of bindBillingService; on connect it wraps the binder and, if no
     * purchase is stored yet, queries the items already owned.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
            if (!SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false)) {
                restorePurchase();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }
    };

    /**
     * Binds to the store's billing service through an explicit package; the connection arrives
     * later in billingConnection.
     */
    private void bindBillingService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }

    // Marks the app as purchased and rebuilds the menu when an owned in-app item is found
    private boolean restorePurchase() {

        try {
            // Asks for owned items of type inapp; only response code 0, the success code, is
            // processed.
            Bundle bundle = billingService.getPurchases(3, getPackageName(), "inapp", null);
            if (bundle.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> mySkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> myPurchaseData = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> mySignature = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationKey = bundle.getString("INAPP_CONTINUATION_TOKEN");
                assert myPurchaseData != null;
                // Any owned item counts as the purchase; only the first entry is logged, and no
                // product id is compared.
                if (myPurchaseData.size() > 0) {
                    if (0 < myPurchaseData.size()) {
                        Log.e("Item", myPurchaseData.get(0) + "---" + mySignature.get(0) + "---" + mySkus.get(0) + "----" + continuationKey);
                        SettingsStore.getInstance().putBoolean(getString(R.string.prefKeyPurchase), true);
                        // A fresh MenuAdapter reads the flag that was just stored and leaves out
                        // the upgrade entry.
                        menuRecycler.removeAllViews();
                        MenuAdapter adapter = new MenuAdapter(MainActivity.this, MainActivity.this);
                        menuRecycler.setAdapter(adapter);
                        return true;

                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return false.
            Log.e("Errorget", e.getMessage());
        }

        return false;
    }

    /**
     * Tries a mailto SENDTO intent first, so that only mail apps answer. When none resolves, it
     * falls back to a plain-text SEND chooser with the same recipient, subject and body; errors
     * are only printed.
     */
    private void contactUs() {
        try {
            Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
            sendEmail.setData(Uri.parse(getString(R.string.mailto)));
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject));
            sendEmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body));
            if (sendEmail.resolveActivity(getPackageManager()) != null) {
                startActivity(sendEmail);
            } else {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject));
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_extra_body));
                startActivity(Intent.createChooser(email, getString(R.string.send_email)));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shares a store link built from rateUrl plus this package name through a chooser.
     */
    private void shareApp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String appurl = getString(R.string.rateUrl) + getPackageName();
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, appurl);
            startActivity(Intent.createChooser(share, getString(R.string.sharevia)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the ad only if it is ready; otherwise it just starts a load, so the user has to tap
     * again after loading finishes.
     */
    private void showRewardedAd() {

        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else loadRewardedAd();
    }

    /**
     * The isLoaded guard avoids requesting a second ad while one is ready; this runs at start,
     * after an ad closes, and when showing finds no ad.
     */
    private void loadRewardedAd() {
        if (!rewardedAd.isLoaded()) {

            rewardedAd.loadAd(getResources().getString(R.string.rewardedid),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Public entry point that sets the toolbar title from a string resource and picks the
     * navigation icon through updateNavigation.
     */
    public void setTitleText(int resId, boolean isBackIconVisible) {
        titleView.setText(getString(resId));
        updateNavigation(isBackIconVisible);
    }

    // Double tap on the home screen speaks the current time
    final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Down, moves and up of the second tap come here; the up speaks, once
            if (e.getAction() == MotionEvent.ACTION_UP && SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyisSpeak), true)) {


                // Speech happens only when the fragment in the main content container is a
                // HomeFragment; on other screens a double tap does nothing.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);


                if (fragment != null && fragment instanceof HomeFragment) {
                    String currentDateTimeString = "";
                    // The 12-hour setting defaults to true. At 14:05, hh:mm a gives 02:05 PM while
                    // HH:mm gives 14:05; Locale.US keeps the AM/PM marker in English whatever the
                    // device locale.
                    if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyis12Hr), true)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                        currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        currentDateTimeString = sdf.format(Calendar.getInstance().getTime());

                    }
                    // QUEUE_FLUSH drops any phrase still being spoken, so quick repeated double
                    // taps don't pile up.
                    textToSpeech.speak(currentDateTimeString, TextToSpeech.QUEUE_FLUSH, null);
                    Log.e("Time", currentDateTimeString + "");

                }


            }


            // The event is left unconsumed; dispatchTouchEvent ignores the detector's result
            // anyway.
            return false;
        }


    };

    /**
     * Do-nothing base listener that the GestureDetectorCompat constructor takes; only the
     * double-tap listener does work.
     */
    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


    };

    /**
     * Rewards are not acted on here, and a failed load schedules no retry; the next support tap
     * starts a new load.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void c() {
    }

    /**
     * Handles a row only when isClickAllowed returns true. It dispatches by comparing the label,
     * ignoring case, with the same string resources MenuAdapter uses, so both must stay in step.
     */
    @Override
    public void onMenuItemClick(String value) {
        if (isClickAllowed()) {

            // The drawer is closed first, so the new screen or external app isn't left behind it.
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            if (value.equalsIgnoreCase(getString(R.string.menu_upgradepro))) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
                // Upgrade and feedback replace whatever fragment now fills the content container.
                swapFragments(new UpgradeProFragment(), currentFragment);
            } else if (value.equalsIgnoreCase(getString(R.string.menu_support_to_developer))) {
                showRewardedAd();
            } else if (value.equalsIgnoreCase(getString(R.string.menu_moreapp))) {
                try {
                    // If no app can open the developer link, the ActivityNotFoundException is only
                    // printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developerAccount))));

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (value.equalsIgnoreCase(getString(R.string.menu_feedback))) {
                Fragment currentFragment1 = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
                swapFragments(new FeedbackFragment(), currentFragment1);

            } else if (value.equalsIgnoreCase(getString(R.string.menu_contactus))) {
                contactUs();

            } else if (value.equalsIgnoreCase(getString(R.string.menu_share))) {
                shareApp();

            } else if (value.equalsIgnoreCase(getString(R.string.menu_language))) {
                CircleGeometry.selectLanguage(MainActivity.this);

            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch reaches the detector before normal dispatch, so double taps are seen even
        // over child views that consume touches.
        gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Must run after setContentView because it looks up views. The speech engine's language is set
     * later, asynchronously, in onInit.
     */
    public void initViews() {

        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        textToSpeech = new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    // Uses the device locale when the engine reports LANG_AVAILABLE or better,
                    // otherwise English; on ERROR no language is set.
                    if (textToSpeech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
                        textToSpeech.setLanguage(Locale.getDefault());
                    } else {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                }
            }
        });

        otherAppButton = findView(R.id.activity_main_iv_pushups);
        titleView = findView(R.id.main_activity_tv_actionbar_title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Draws the hamburger to match the drawer's current open or closed state.
        drawerToggle.syncState();
        menuRecycler = findView(R.id.main_activity_rv_menu);

        menuRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecycler.setLayoutManager(mLayoutManager);
        MenuAdapter adapter = new MenuAdapter(MainActivity.this, MainActivity.this);
        menuRecycler.setAdapter(adapter);

        // HomeFragment is the first content, and the double-tap speech works only while it is
        // showing.
        addFragment(new HomeFragment());

        // The activity is the listener, and its onClick override handles this button.
        otherAppButton.setOnClickListener(this);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);


    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; normal back navigation runs only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first. For the other-app button, the market URI for the analog entry
        // is tried first, and if no app handles it, the rateUrl link is opened instead.
        super.onClick(v);
        if (v == otherAppButton) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl) + getString(R.string.analog))));

            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl) + getString(R.string.analog))));

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Launch counter under prefKeyRate, raised on every onCreate, including recreations of the
        // activity.
        int rateCount = SettingsStore.getInstance().getInt(getString(R.string.prefKeyRate), 0);
        SettingsStore.getInstance().putInt(getString(R.string.prefKeyRate), rateCount + 1);
        initViews();
        // Billing is bound only while no purchase is stored, so once restorePurchase succeeds,
        // later launches skip it.
        if (!SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false)) {
            bindBillingService();
        }
        // Preloads an ad so that a later tap on the support entry can show it at once.
        loadRewardedAd();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine that initViews creates on each onCreate.
        textToSpeech.shutdown();
        try {
            // Unbinding depends on billingService being set, and any exception from unbindService
            // is printed.
            if (billingService != null)
                unbindService(billingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the ad in step with the activity's pause and resume.
        rewardedAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedAd.resume(this);
    }

    @Override
    public void p_() {
    }

    @Override
    public void q_() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next ad after one is closed, so the next support tap can show it.
        loadRewardedAd();
    }

    @Override
    public void s_() {
    }
}
