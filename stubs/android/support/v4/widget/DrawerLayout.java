// Stand-in for the support library's DrawerLayout: the first child is the content, the second the
// drawer at the start edge, shown when open; a tap beside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    private View drawer() {
        return getChildAt(1);
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) f(0);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED || g(gravity)) return;
        drawer().setVisibility(VISIBLE);
        if (listener != null) listener.onDrawerOpened(drawer());
    }

    public boolean g(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }

    public void f(int gravity) {
        if (!g(gravity)) return;
        drawer().setVisibility(GONE);
        if (listener != null) listener.onDrawerClosed(drawer());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (g(0) && event.getX() > drawer().getRight()) {
            f(0);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
