// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// An ad request, made by either builder.
package com.google.android.gms.ads;

public class c {

    public static class a {
        public c a() {
            return new c();
        }
    }

    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
