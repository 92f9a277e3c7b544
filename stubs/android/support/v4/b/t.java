// Stand-in for the support library's FragmentManager, under the shrunk name the app calls; it hands on to android.app.FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class t {

    final FragmentManager manager;

    t(FragmentManager manager) {
        this.manager = manager;
    }

    public z a() {
        return new z(manager.beginTransaction());
    }

    public o a(int containerId) {
        return (o) manager.findFragmentById(containerId);
    }

    public void b() {
        manager.popBackStack();
    }

    public int d() {
        return manager.getBackStackEntryCount();
    }
}
