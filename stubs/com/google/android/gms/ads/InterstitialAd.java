// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A full-screen ad: never loaded, so isLoaded() is false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        // Always false; the real one is true once loaded.
        return false;
    }

    public void show() {
    }
}
