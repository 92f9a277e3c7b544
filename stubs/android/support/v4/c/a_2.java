// Stand-in for the support library's ContextCompat under its shrunk name: c(context, id) is getColor.
package android.support.v4.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
