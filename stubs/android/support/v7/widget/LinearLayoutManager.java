// Stand-in for the support library's LinearLayoutManager: it lays a RecyclerView's rows out in one direction.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void b(int orientation) {
        this.orientation = orientation;
    }
}
