// Stand-in for the support library's ActionBarDrawerToggle, under the shrunk name the app calls: while its
// indicator is on, the toolbar shows a drawer icon that opens and closes the drawer; while it is off, a
// navigation click goes to the listener given with a(listener).
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class b implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private final Drawable icon;
    private boolean indicatorEnabled = true;
    private View.OnClickListener navigationListener;

    public b(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        this.icon = new DrawerIcon(activity.getResources().getDisplayMetrics().density);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!indicatorEnabled) {
                    if (navigationListener != null) navigationListener.onClick(view);
                } else if (b.this.drawerLayout.g(GravityCompat.START)) {
                    b.this.drawerLayout.f(GravityCompat.START);
                } else {
                    b.this.drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    public void a() {
        if (!indicatorEnabled) return;
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationContentDescription(drawerLayout.g(GravityCompat.START) ? closeDescription : openDescription);
    }

    public void a(boolean enabled) {
        indicatorEnabled = enabled;
        a();
    }

    public void a(View.OnClickListener listener) {
        navigationListener = listener;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        a();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        a();
    }

    // Three white bars
    private static class DrawerIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        DrawerIcon(float density) {
            paint.setColor(Color.WHITE);
            size = (int) (24 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            float unit = getBounds().height() / 8f;
            for (int i = 0; i < 3; i++) {
                float top = getBounds().top + unit * (1.5f + 2 * i);
                canvas.drawRect(getBounds().left + unit, top, getBounds().right - unit, top + unit, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
