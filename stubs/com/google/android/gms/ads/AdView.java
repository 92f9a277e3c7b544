// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A banner: an empty frame.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; a real banner loads an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
