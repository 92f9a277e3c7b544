// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// The rewarded video ad: never loaded, so isLoaded() is false and show() has nothing to show.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public boolean isLoaded() {
        // Always false; the real ad becomes loaded after loadAd succeeds.
        return false;
    }

    public void show() {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
