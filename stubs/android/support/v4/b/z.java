// Stand-in for the support library's FragmentTransaction; it hands on to android.app.FragmentTransaction.
// The app's R.anim files are view animations, which the framework's transactions can't play, so the
// animation calls are taken and not passed on.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class z {

    private final FragmentTransaction transaction;

    z(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public z a(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public z a(int enter, int exit) {
        return this;
    }

    public z a(int containerId, o fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public z b(int containerId, o fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public z b(o fragment) {
        transaction.hide(fragment);
        return this;
    }

    public z a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
