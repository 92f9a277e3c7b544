/*
 * Shows the home screen: a pager of clock styles with a page indicator, a banner ad, and two
 * buttons that either start the selected clock as a live wallpaper or open the settings screen.
 * Users without the purchase flag in SettingsStore get a banner and two separate interstitials,
 * and each button first shows its own interstitial if one is loaded. That ad's close callback then
 * performs the button's action and loads a fresh ad. If no ad is ready, or the user has purchased,
 * the action runs at once. startLiveService maps the pager's current page index to one of five
 * wallpaper service classes.
 */
package com.prilavex.analogstarclock.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.adapter.MainPagerAdapter;
import com.prilavex.analogstarclock.base.BaseFragment;
import com.prilavex.analogstarclock.service.AnalogClockForService;
import com.prilavex.analogstarclock.service.AnalogClockOneService;
import com.prilavex.analogstarclock.service.AnalogClockThreeService;
import com.prilavex.analogstarclock.service.AnalogClockTwoService;
import com.prilavex.analogstarclock.service.DigitalClockService;
import com.prilavex.analogstarclock.setting.SettingActivity;
import com.prilavex.analogstarclock.util.AdUtils;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CustomButton;
import com.prilavex.analogstarclock.widget.RoundCornerIndicaor;

public class HomeFragment extends BaseFragment {

    private ViewPager pager;
    private CustomButton wallpaperButton, settingButton;
    /**
     * Both interstitials stay null when the purchase flag is set, because they are only created in
     * the non-purchased branch of initViews; onClick checks for null before using them.
     */
    private InterstitialAd wallpaperAd = null;
    private InterstitialAd settingAd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initViews(View view) {
        AdView adView = findView(R.id.bannerAdView, view);
        // The purchase flag hides the banner and skips creating both interstitials, so purchased
        // users see no ads on this screen.
        if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false)) {
            adView.setVisibility(View.GONE);
        } else {
            // Even without a purchase, AdUtils.canShowAds can hide the banner, but the two
            // interstitials below are loaded whatever it returns.
            if (AdUtils.canShowAds(getActivity(), false, false, false)) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
            loadWallpaperAd();
            loadSettingAd();
        }
        RoundCornerIndicaor indicator = findView(R.id.fragment_home_indicator, view);
        pager = findView(R.id.fragment_home_vp_main, view);
        wallpaperButton = findView(R.id.fragment_home_for_setwallpaper, view);
        settingButton = findView(R.id.fragment_home_for_setting, view);

        // The pager's page index is what startLiveService maps to a service class, so the
        // adapter's page order and that mapping must stay in step.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(AppAnalogBubbleClock.getInstance(), getActivity().getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);

        wallpaperButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the title is reset to the app name. If the host
        // is not a MainActivity, the cast throws, and the exception is only logged.
        if (!isHidden()) {
            try {
                ((MainActivity) getActivity()).setTitleText(R.string.app_name, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buttons are matched by reference, so any other view that reaches this method does
        // nothing beyond super.onClick.
        if (v == wallpaperButton) {
            try {
                if(SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase),false)){
                    startLiveService(pager.getCurrentItem());
                }else {
                    // When the ad is shown, the wallpaper is not started here; wallpaperAd's
                    // onAdClosed listener starts it after the ad is dismissed.
                    if (wallpaperAd != null && wallpaperAd.isLoaded()) {
                        wallpaperAd.show();
                    } else {
                        startLiveService(pager.getCurrentItem());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == settingButton) {
            try {
                if (SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false)) {
                    startActivity(new Intent(AppAnalogBubbleClock.getInstance(), SettingActivity.class
                    ));
                    getActivity().overridePendingTransition(R.anim.enter_from_right,
                            R.anim.exit_to_left);
                } else {
                    // Same pattern as the wallpaper button: the settings screen opens from
                    // settingAd's onAdClosed when an ad is shown, and directly otherwise.
                    if (settingAd != null && settingAd.isLoaded()) {
                        settingAd.show();
                    } else {
                        startActivity(new Intent(AppAnalogBubbleClock.getInstance(), SettingActivity.class
                        ));
                        getActivity().overridePendingTransition(R.anim.enter_from_right,
                                R.anim.exit_to_left);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, using the shared interstitial
     * unit id. The settings ad and the wallpaper ad are independent objects, so each button has
     * its own ad ready.
     */
    private void loadSettingAd() {
        try {
            String interstialad = getResources().getString(R.string.interstitialid);
            settingAd = new InterstitialAd(
                    AppAnalogBubbleClock.getInstance());
            settingAd.setAdUnitId(interstialad);
            AdRequest adRequest = new AdRequest.Builder().build();
            settingAd.loadAd(adRequest);
            settingAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed load starts another load right away, with no delay between
                    // attempts, but only while the fragment is still attached, which ends the
                    // retries once it is removed.
                    if (HomeFragment.this.isAdded()) {
                        loadSettingAd();
                    }
                }

                // Opens the settings once the ad is dismissed and prepares the next one
                @Override
                public void onAdClosed() {
                    HomeFragment.this.startActivity(new Intent(AppAnalogBubbleClock.getInstance(), SettingActivity.class
                    ));
                    HomeFragment.this.getActivity().overridePendingTransition(R.anim.enter_from_right,
                            R.anim.exit_to_left);
                    // A new ad is loaded after closing because a shown interstitial is not shown
                    // again, so the next click gets a fresh one.
                    loadSettingAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWallpaperAd() {
        try {
            String interstialad = getResources().getString(R.string.interstitialid);
            wallpaperAd = new InterstitialAd(
                    AppAnalogBubbleClock.getInstance());
            wallpaperAd.setAdUnitId(interstialad);
            AdRequest adRequest = new AdRequest.Builder().build();
            wallpaperAd.loadAd(adRequest);
            wallpaperAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (HomeFragment.this.isAdded()) {
                        loadWallpaperAd();
                    }
                }

                // Sets the wallpaper once the ad is dismissed and prepares the next one
                @Override
                public void onAdClosed() {
                    // The page is read when the ad closes, not when the button was clicked.
                    startLiveService(pager.getCurrentItem());
                    loadWallpaperAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the wallpaper action from resources. If an activity handles it, the chosen
     * service's ComponentName goes under the component extra key. Pages 0 to 4 map to the One,
     * Two, Digital, Three and For services; for example, page 2 sends DigitalClockService. An
     * index outside 0 to 4 starts the intent with no component extra.
     */
    private void startLiveService(int currentItem) {
        try {
            Intent intent = new Intent(getString(R.string.intentMainAction));
            // A null result means no activity handles the action and startActivity would throw, so
            // the check comes first to allow the fallback.
            if (intent.resolveActivity(AppAnalogBubbleClock.getInstance().getPackageManager()) != null) {
                if (currentItem == 0) {
                    intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(AppAnalogBubbleClock.getInstance(), AnalogClockOneService.class));
                } else if (currentItem == 1) {
                    intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(AppAnalogBubbleClock.getInstance(), AnalogClockTwoService.class));
                } else if (currentItem == 2) {
                    intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(AppAnalogBubbleClock.getInstance(), DigitalClockService.class));
                } else if (currentItem == 3) {
                    intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(AppAnalogBubbleClock.getInstance(), AnalogClockThreeService.class));
                } else if (currentItem == 4) {
                    intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(AppAnalogBubbleClock.getInstance(), AnalogClockForService.class));
                }
                startActivity(intent);
            } else {
                // Falls back to the general live wallpaper picker
                Intent sIntent = new Intent();
                sIntent.setAction(getString(R.string.intentLiveWallpaper));
                // The fallback is checked the same way; if neither action resolves, only a toast
                // reports it.
                if (sIntent.resolveActivity(AppAnalogBubbleClock.getInstance().getPackageManager()) != null){
                    startActivity(sIntent);
                }else {
                    Toast.makeText(AppAnalogBubbleClock.getInstance(), getString(R.string.wallpaperSetActionError), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception while building or starting either intent ends in the same error toast
            // as the unresolved case.
            e.printStackTrace();
            Toast.makeText(AppAnalogBubbleClock.getInstance(), getString(R.string.wallpaperSetActionError), Toast.LENGTH_SHORT).show();

        }
    }
}
