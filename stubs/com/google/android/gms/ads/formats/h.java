// Stand-in for the ad service (a host part, not rebuilt): no ad ever loads and no callback comes.
// A native content ad: b() headline, c() images, d() body, e() logo, f() call to action, g() advertiser;
// h.a_2 is told when one has loaded.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class h extends c {

    public abstract CharSequence b();

    public abstract List<c.b> c();

    public abstract CharSequence d();

    public abstract c.b e();

    public abstract CharSequence f();

    public abstract CharSequence g();

    public interface a_2 {
        void a(h nativeAd);
    }
}
