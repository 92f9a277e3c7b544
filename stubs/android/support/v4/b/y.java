// Stand-in for the support library's FragmentPagerAdapter: the pages of a ViewPager, made as fragments of the given manager.
package android.support.v4.b;

public abstract class y {

    private final t manager;

    public y(t manager) {
        this.manager = manager;
    }

    public t manager() {
        return manager;
    }

    public abstract o a(int position);

    public abstract int b();
}
