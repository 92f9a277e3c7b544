// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A reward item.
package com.google.android.gms.ads.reward;

/**
 * Has none of the library's getType and getAmount.
 */
public interface RewardItem {
}
