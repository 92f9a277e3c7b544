// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// Callback of a native ad loader: a(errorCode) when loading failed.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a(int errorCode) {
    }
}
