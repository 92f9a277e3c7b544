// Stand-in for the support library's AlertDialog under its shrunk name: the same dialog, built by d.a_2
// with b(view) and b().
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class d extends AlertDialog {

    d(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;
        private View view;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        public d b() {
            d dialog = new d(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
