// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// Callbacks: a() (the app only hands it on to super), onAdFailedToLoad, onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
