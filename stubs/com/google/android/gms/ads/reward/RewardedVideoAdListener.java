// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// Rewarded video callbacks. Of the loaded, opened, started and left-application callbacks the app
// leaves all four empty, so c(), p_(), q_() and s_() keep the shrunk names it calls them by.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void c();

    void p_();

    void q_();

    void onRewardedVideoAdClosed();

    void s_();
}
