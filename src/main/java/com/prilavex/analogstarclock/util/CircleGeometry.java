/*
 * Static helpers: pointX and pointY place a point on a circle around a square's centre, and the
 * others act on a given Activity to choose the app language, hide the keyboard or show a message.
 * selectLanguage stores an index that DigitLocalizer reads under the same key, so LANGUAGES and
 * DigitLocalizer's ZEROS must keep one order.
 */
package com.prilavex.analogstarclock.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prilavex.analogstarclock.R;

/**
 * Points on the clock's circles, and the small screen helpers the activities and fragments share.
 */
public class CircleGeometry {

    // The languages BaseActivity knows, in its index order
    private static final String[] LANGUAGES = {"English", "العربية", "বাংলা", "ગુજરાતી", "हिन्दी", "ਪੰਜਾਬੀ"};

    /**
     * x of the point at the given angle, in radians clockwise from 12 o'clock, on the circle of
     * the given radius around the centre.
     */
    public static float pointX(float angle, float radius, float centre) {
        // The same centre serves both axes, so the circle sits in a square. Example: angle π/2,
        // radius 100, centre 200 gives x 300; angle 0 gives x 200.
        return (float) (centre + radius * Math.sin(angle));
    }

    // y of that point; the screen's y grows downward
    public static float pointY(float angle, float radius, float centre) {
        // Example: angle 0, radius 100, centre 200 gives y 100, above the centre; angle π gives y
        // 300.
        return (float) (centre - radius * Math.cos(angle));
    }

    /**
     * Offers the six languages. A choice is stored and the activity starts again, so that
     * BaseActivity applies the new locale.
     */
    public static void selectLanguage(final Activity activity) {
        // The stored index, 0 when none is stored, is preselected in the list.
        int current = SettingsStore.getInstance().get(activity.getString(R.string.prefKeyAppLanguage), 0);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.menu_language))
                .setSingleChoiceItems(LANGUAGES, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsStore.getInstance().put(activity.getString(R.string.prefKeyAppLanguage), which);
                        // The activity restarts as a new copy of its own class, and finish closes
                        // this copy whatever the flags do.
                        Intent intent = new Intent(activity, activity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    // Hides the soft keyboard
    public static void onUserAction(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A message dialog. An empty title or negative text leaves that part out; both buttons close
     * the dialog.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positiveText,
                                       String negativeText, boolean cancelable, boolean cancelOnTouchOutside) {
        // Null listeners leave the dialog's own handling, which dismisses it on either button with
        // nothing else done.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(positiveText, null);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(negativeText)) builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
