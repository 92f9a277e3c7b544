// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// Rewarded video callbacks; r_() is the ad closed.
package com.google.android.gms.ads.reward;

public interface c {
    void a(a rewardItem);

    void a_(int errorCode);

    void c();

    void p_();

    void q_();

    void r_();

    void s_();
}
