// Stand-in for the support library's FragmentActivity, under the shrunk name the app calls: an Activity whose e() is its fragment manager.
package android.support.v4.b;

import android.app.Activity;

public class p extends Activity {

    public t e() {
        return new t(getFragmentManager());
    }
}
