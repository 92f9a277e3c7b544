// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// h.a(context) gives the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;

public class h {

    public static b a(Context context) {
        return new b();
    }
}
