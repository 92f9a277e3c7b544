// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A native ad loader and its builder b_2.a_2.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.h;

public class b_2 {

    public void a(c request) {
    }

    public static class a_2 {
        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(h.a_2 listener) {
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
