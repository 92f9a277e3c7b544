/*
 * Base screen class that applies a stored language to the app resources on creation, swaps
 * fragments in one content container with slide or fade animations, and shows an exit dialog and a
 * rating dialog. The back key pops the fragment back stack first. Only when the stack is empty
 * does it open the rate dialog or the exit dialog, chosen from two stored settings. Back presses
 * and clicks are passed to CircleGeometry.onUserAction, and isClickAllowed gives subclasses a
 * one-second debounce kept in lastClickTime.
 */
package com.prilavex.analogstarclock.activity2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CustomTextview;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private long lastClickTime = 0;

    /**
     * Reads the stored language index, with 0 as default, and maps 0 to 5 onto fixed language
     * codes. Any other index, such as 7 or -1, falls back to English just as 0 does.
     */
    private void setAppLanguage() {
        int appLanguage = SettingsStore.getInstance().get(getString(R.string.prefKeyAppLanguage), 0);
        Locale locale = null;
        if (appLanguage == 0) {
            locale = new Locale("en");
        } else if (appLanguage == 1) {
            locale = new Locale("ar");
        } else if (appLanguage == 2) {
            locale = new Locale("bn");
        } else if (appLanguage == 3) {
            locale = new Locale("gu");
        } else if (appLanguage == 4) {
            locale = new Locale("hi");
        } else if (appLanguage == 5) {
            locale = new Locale("pa");
        } else {
            locale = new Locale("en");
        }
        // Both the default locale and the resource configuration are set, so ClockRenderer's
        // Locale.getDefault() date formats and getString lookups agree.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Adds newFragment over oldFragment and only hides the old one, so its views and state
     * survive. The entry goes on the back stack under the old fragment's simple class name.
     * onBackPressed pops it, which plays the last two animations and shows oldFragment again.
     */
    public void swapFragments(Fragment newFragment, Fragment oldFragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).add(R.id.main_activity_content_main, newFragment, newFragment.getClass().getSimpleName()).hide(oldFragment).addToBackStack(oldFragment.getClass().getSimpleName()).commit();
    }

    public <T extends View> T findView(int resId) {
        // findViewById casts unchecked. The caller's target type decides T, so a mismatch throws
        // ClassCastException at the caller's assignment, not here.
        return findViewById(resId);
    }

    /**
     * Replaces the container's content with a fade and adds no back stack entry, so a later back
     * press goes to the rate or exit dialog unless swapFragments has added entries.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.main_activity_content_main, fragment, fragment.getClass().getSimpleName()).commit();
    }

    /**
     * The dialog is full width and untitled, and it is not cancelable, so only its buttons close
     * it. With true, the message becomes the exit question and Yes finishes the activity. With
     * false, the layout's own message stays and Yes only dismisses.
     */
    public void showExitDialog(boolean areYouSureOrNot) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_are_you_sure, null);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilder.create();
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (window != null)
            layoutParams.copyFrom(window.getAttributes());
        // The window's attributes are copied first, so only width and height change: it fills the
        // screen across and wraps the layout down.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (window != null)
            window.setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        CustomTextview dialog_warning_tvMessage = dialogView.findViewById(R.id.dialog_warning_tvMessage);
        if (areYouSureOrNot) {
            dialog_warning_tvMessage.setText(getString(R.string.are_you_sure_you_want_to_exit));
        }

        CustomTextview dialog_warning_tvYes = dialogView.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview dialog_warning_tvNo = dialogView.findViewById(R.id.dialog_warning_tvNo);

        dialog_warning_tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (areYouSureOrNot) {
                    finish();
                }
            }
        });

        dialog_warning_tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Ignores clicks that come less than a second after the last accepted one
    public boolean isClickAllowed() {
        // With lastClickTime at 5000 ms, a click at 5800 is refused and does not move
        // lastClickTime, so a click at 6000 passes. The window is measured from the last accepted
        // click.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void showRateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rate, null);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilder.create();
        Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (window != null)
            layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (window != null)
            window.setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, unlike the exit dialog, so back or an outside tap closes it without
        // finishing or recording a rating.
        dialog.setCancelable(true);

        CustomTextview dialog_warning_tvYes = dialogView.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview dialog_warning_tvNo = dialogView.findViewById(R.id.dialog_warning_tvNo);

        dialog_warning_tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final String appPackageName = getPackageName();
                try {
                    // Opens the marketurl string plus this package name. If no app handles it, the
                    // ActivityNotFoundException branch uses the rateUrl string with the same
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl) + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl) + getPackageName())));
                }
                // The rated flag is stored after either link opens, which stops onBackPressed from
                // offering this dialog again.
                SettingsStore.getInstance().put(BaseActivity.this.getString(R.string.prefKeyIsRated), true);
                finish();
            }
        });

        dialog_warning_tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining finishes the activity but leaves the rated flag unset.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        CircleGeometry.onUserAction(this);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Ask for a rating when the rate counter is a multiple of three and the app isn't rated yet
            int count = SettingsStore.getInstance().get(getString(R.string.prefKeyRate), 0);
            // The counter defaults to 0, and 0 % 3 is 0, so with no stored count and no rating the
            // rate dialog is shown. Counts 3 and 6 also show it, while 1, 2, 4 and 5 go to the
            // exit dialog. This method never changes the counter.
            if (count % 3 == 0 && !SettingsStore.getInstance().get(getString(R.string.prefKeyIsRated), false)) {
                showRateDialog();
            } else {
                showExitDialog(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        CircleGeometry.onUserAction(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so a subclass that calls super first sees the chosen
        // locale in what it loads afterwards.
        setAppLanguage();
    }
}
