// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A native ad; c.b is one of its images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class c {

    public abstract static class b {
        public abstract Drawable a();
    }
}
