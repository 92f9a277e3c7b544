/*
 * Runs a feedback screen. It shows or hides a banner ad based on a stored purchase flag, turns the
 * checked rating radio button into a label string, and sends that label with the trimmed note
 * through an email intent. initViews must run before onClick, because it assigns the view fields
 * and registers this fragment as the submit listener. A missing rating stops the submission and
 * shows an alert.
 */
package com.prilavex.analogstarclock.fragment2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.base.BaseFragment;
import com.prilavex.analogstarclock.util.CircleGeometry;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CustomButton;
import com.prilavex.analogstarclock.widget.CustomEdittext;

/**
 * Acts as its own click listener, and its three view fields stay null until initViews has run.
 */
public class FeedbackFragment extends BaseFragment {

    private RadioGroup ratingGroup;
    private CustomEdittext noteEdit;
    private CustomButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feed_back, viewGroup, false);
    }

    @Override
    public void initViews(View rootView) {

        ((MainActivity) getActivity()).setTitleText(R.string.label_feedback, true);

        AdView bannerAdView = findView(R.id.bannerAdView, rootView);
        // The flag defaults to false when it was never stored, so the ad shows unless the key was
        // saved as true.
        boolean isPurchase = SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false);
        if (isPurchase)
            bannerAdView.setVisibility(View.GONE);
        else {
            bannerAdView.setVisibility(View.VISIBLE);
            // A new request is built on every initViews call, so the ad loads again whenever the
            // view is recreated.
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }

        ratingGroup = findView(R.id.feedback_fragment_rg_experience, rootView);
        noteEdit = findView(R.id.feedback_fragment_edt_note, rootView);

        submitButton = findView(R.id.feedback_fragment_btn_submit, rootView);


        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Because && short-circuits, isRatingMissing and its alert run only for clicks on the
        // submit button.
        if (v == submitButton && !isRatingMissing()) {
            // The rating stays empty if the checked id matches none of the five buttons, and the
            // message is still sent.
            String rating = "";
            if (ratingGroup.getCheckedRadioButtonId() == R.id.feedback_fragment_rb_excellent) {
                rating = getString(R.string.label_excellent);
            } else if (ratingGroup.getCheckedRadioButtonId() == R.id.feedback_fragment_rb_good) {
                rating = getString(R.string.label_good);
            } else if (ratingGroup.getCheckedRadioButtonId() == R.id.feedback_fragment_rb_ok) {
                rating = getString(R.string.alert_ok);
            } else if (ratingGroup.getCheckedRadioButtonId() == R.id.feedback_fragment_rb_notgreat) {
                rating = getString(R.string.label_not_great);
            } else if (ratingGroup.getCheckedRadioButtonId() == R.id.feedback_fragment_rb_bed) {
                rating = getString(R.string.label_bad);
            }
            // With an empty note, the body ends in the rating plus a trailing space, for example
            // body + " Good ".
            sendFeedback(rating, noteEdit.getText().toString().trim());
        }
    }

    private void sendFeedback(String rating, String note) {
        try {
            // ACTION_SENDTO with mailto data limits the handlers to email apps, and the recipient,
            // subject and body go in as extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(getString(R.string.mailto)));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_feedback_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_feedback_body) + " " + rating + " " + note);

            // resolveActivity returns null when no activity accepts the intent, so this path never
            // starts an unresolvable intent.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                startActivity(intent);
            else {
                // No mail app handles mailto: fall back to a generic share chooser
                Intent sendToEmail = new Intent(Intent.ACTION_SEND);
                // The text/plain type lets any text-sharing app appear, not only mail clients, and
                // its extras mirror the mailto intent.
                sendToEmail.setType("text/plain");

                sendToEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
                sendToEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_feedback_subject));
                sendToEmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_feedback_body) + " " + rating + " " + note);

                startActivity(Intent.createChooser(sendToEmail, getString(R.string.send_feedback)));

            }
        } catch (Exception e) {
            // A failure to launch is only logged, and the user sees no message.
            e.printStackTrace();
        }

    }

    private boolean isRatingMissing() {
        boolean isMissing = false;
        // RadioGroup reports View.NO_ID when no button is checked. In that case a dialog is shown and true
        // is returned, so this check has a visible side effect.
        if (ratingGroup.getCheckedRadioButtonId() == View.NO_ID) {
            CircleGeometry.showAlertDialog(getActivity(), "", getString(R.string.error_msg_feedback),
                    getString(R.string.alert_ok), "", false, false);
            isMissing = true;
        }
        return isMissing;
    }


}
