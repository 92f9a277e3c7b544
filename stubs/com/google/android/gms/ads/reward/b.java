// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// The rewarded video ad: a() loaded (never), b() show, a(unit, request) load, a(listener), a(context) pause,
// b(context) resume.
package com.google.android.gms.ads.reward;

import android.content.Context;

public class b {

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public void a(String adUnitId, com.google.android.gms.ads.c request) {
    }

    public void a(c listener) {
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }
}
