// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
