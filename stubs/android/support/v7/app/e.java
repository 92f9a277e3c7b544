// Stand-in for the support library's AppCompatActivity, under the shrunk name the app calls: a(toolbar) makes the
// toolbar the action bar, showing the toolbar's own title where its layout gives one; f() gives that bar.
package android.support.v7.app;

import android.support.v4.b.p;
import android.support.v7.widget.Toolbar;

public class e extends p {

    public void a(Toolbar toolbar) {
        boolean hasTitle = toolbar.getTitle() != null;
        setActionBar(toolbar);
        getActionBar().setDisplayShowTitleEnabled(hasTitle);
    }

    public a f() {
        return new a(getActionBar());
    }
}
