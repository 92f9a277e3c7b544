// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A native ad; NativeAd.Image is one of its images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
