// Stand-in for the support library's AppCompatActivity, under the shrunk name the app calls: a(toolbar) makes the
// toolbar the action bar, f() gives that bar.
package android.support.v7.app;

import android.support.v4.b.p;
import android.support.v7.widget.Toolbar;

public class e extends p {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a f() {
        return new a(getActionBar());
    }
}
