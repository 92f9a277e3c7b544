/*
 * Lets the user edit the clock's appearance and behavior settings, saving each change to the
 * SettingsStore singleton as soon as it happens. onCreate inflates the layout and calls initViews,
 * which binds the views, attaches listeners, starts native ad loads and finally calls loadSettings
 * to fill the views from stored values or defaults. Listeners are attached before loadSettings
 * runs, so filling a view whose state changes can fire its listener and write that value back.
 * Color cards open a picker whose positive button stores the chosen color under a key picked by a
 * numeric type code and repaints the matching swatch. The reset card clears the store, keeps the
 * purchase flag and language, and reloads the views.
 */
package com.prilavex.analogstarclock.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.prilavex.analogstarclock.AppAnalogBubbleClock;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.activity2.BaseActivity;
import com.prilavex.analogstarclock.util.AdUtils;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CircularTextView;
import com.prilavex.analogstarclock.widget.CustomEdittext;
import com.prilavex.analogstarclock.widget.CustomTextview;

import java.util.List;

/**
 * One instance is the listener for every checkbox and for the font radio group through the two
 * implemented interfaces. It is also the click listener for the cards through the onClick
 * override, which must come from BaseActivity because neither listed interface declares
 * onClick(View). Each handler writes straight to SettingsStore, and nothing is buffered for later.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The eight color cards each open the color picker for one setting, and resetCard opens the
     * reset confirmation; onClick tells all of them apart by identity comparison.
     */
    private CardView backgroundColorCard,numberColorCard,secondColorCard,minuteHoursColorCard,labelColorCard,digitalClockColorCard,resetCard;
    private CardView starColorCard,dateColorCard;
    private CheckBox speakTimeCheckBox,is12HrCheckBox,is24HrCheckBox,showSecondCheckBox,showDigitalClockCheckBox,showDateCheckBox;
    private CheckBox interval15MinuteCheckBox,interval30MinuteCheckBox,interval1HourCheckBox;
    /**
     * Round swatches that show the current color of each color setting; they are repainted in
     * loadSettings and when the picker's positive button is pressed.
     */
    private CircularTextView backgroundColorView,numberColorView,secondColorView,minuteHoursColorView,labelColorView,digitalClockColorView;
    private CircularTextView starColorView,dateColorView;
    /**
     * Seek bar progress is offset by 50 from the stored clock size, so progress 0 maps to a stored
     * size of 50.
     */
    private AppCompatSeekBar clockSizeSeekBar;
    private CustomEdittext labelEditText;
    private RadioGroup fontRadioGroup;
    /**
     * Each placeholder receives one native ad; loadNativeAd fills a card on success and hides it
     * on failure.
     */
    private CardView nativeAdCard1,nativeAdCard2,nativeAdCard3;

    /**
     * Builds and shows a circular color wheel that starts at the given color. The type code
     * chooses which preference key and swatch the positive button updates: 1 background, 2 number,
     * 3 second, 4 minute/hours, 5 label, 6 digital clock, 7 date, 8 star. Any other code stores
     * nothing. These codes must stay in step with the ones onClick passes.
     */
    private void showColorPicker(int type,int initialColorOfBox){

        ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.cheese_color4))
                .initialColor(initialColorOfBox)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int i) {

                    }
                })
                .setPositiveButton(getString(R.string.alert_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] integers) {
                        // Example: tapping the date card calls showColorPicker(7, ...), so
                        // pressing OK stores selectedColor under prefKeyDateColor and paints
                        // dateColorView with it.
                        switch (type){

                            case 1:
                                // The store is written first and the swatch is then repainted to
                                // match; cancelling the dialog reaches neither step.
                                SettingsStore.getInstance().put(getString(R.string.prefKeyBackGroundColor),selectedColor);
                                backgroundColorView.setSolidColor(selectedColor);
                                break;

                            case 2:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyNumberColor),selectedColor);
                                numberColorView.setSolidColor(selectedColor);
                                break;

                            case 3:
                                SettingsStore.getInstance().put(getString(R.string.prefKeySecondColor),selectedColor);
                                secondColorView.setSolidColor(selectedColor);
                                break;

                            case 4:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyMinuteHoursColor),selectedColor);
                                minuteHoursColorView.setSolidColor(selectedColor);
                                break;

                            case 5:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyLabelColor),selectedColor);
                                labelColorView.setSolidColor(selectedColor);
                                break;

                            case 6:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyDigitalClockColor),selectedColor);
                                digitalClockColorView.setSolidColor(selectedColor);
                                break;

                            case 7:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyDateColor),selectedColor);
                                dateColorView.setSolidColor(selectedColor);
                                break;

                            case 8:
                                SettingsStore.getInstance().put(getString(R.string.prefKeyStarColor),selectedColor);
                                starColorView.setSolidColor(selectedColor);
                                break;

                        }


                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .build()
                .show();
    }


    /**
     * Binds one loaded content ad to the inflated ad layout. The asset views must be registered on
     * the ad view before the getters below are used, because those getters read back these
     * registrations. Text assets are cast to TextView and the image and logo to ImageView, so the
     * layout must use those types for these ids.
     */
    private void populateNativeAd(NativeContentAd nativeAd, NativeContentAdView content) {
        content.setHeadlineView(content.findViewById(R.id.contentad_headline));
        content.setImageView(content.findViewById(R.id.contentad_image));
        content.setBodyView(content.findViewById(R.id.contentad_body));
        content.setCallToActionView(content.findViewById(R.id.contentad_call_to_action));
        content.setLogoView(content.findViewById(R.id.contentad_logo));
        content.setAdvertiserView(content.findViewById(R.id.contentad_advertiser));

        ((TextView) content.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) content.getBodyView()).setText(nativeAd.getBody());
        ((TextView) content.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) content.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();

        // An empty image list leaves the image view untouched instead of calling get(0) on an
        // empty list.
        if (images.size() > 0) {
            ((ImageView) content.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logo = nativeAd.getLogo();

        // Without a logo the view is made INVISIBLE rather than GONE, so it still reserves its
        // space and the surrounding layout does not shift.
        if (logo == null) {
            content.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) content.getLogoView()).setImageDrawable(logo.getDrawable());
            content.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        content.setNativeAd(nativeAd);
    }

    /**
     * Fills every control from SettingsStore, using the second argument of each get as the default
     * when a key is absent, as after a reset. Listeners are already attached when initViews calls
     * this method. Any control whose state actually changes here therefore fires its listener and
     * stores the value it was given, which can write defaults into the store for missing keys.
     */
    private void loadSettings() {

        ((RadioButton)fontRadioGroup.getChildAt(0)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(0));
        ((RadioButton)fontRadioGroup.getChildAt(1)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(1));
        ((RadioButton)fontRadioGroup.getChildAt(2)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(2));
        ((RadioButton)fontRadioGroup.getChildAt(3)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(3));
        ((RadioButton)fontRadioGroup.getChildAt(4)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(4));
        ((RadioButton)fontRadioGroup.getChildAt(5)).setTypeface(AppAnalogBubbleClock.getInstance().getTypeface(5));

        // The stored index selects which child to check, and the default 0 checks the first font.
        // Example: a stored 3 checks the fourth button, which onCheckedChanged(RadioGroup, int)
        // later maps back to 3.
        int fontPos=SettingsStore.getInstance().get(getString(R.string.prefKeyFontStyle),0);
        ((RadioButton)fontRadioGroup.getChildAt(fontPos)).setChecked(true);


        // Subtracting 50 from the stored size gives the progress, the inverse of the +50 in the
        // seek bar listener; with no stored size, 100 becomes progress 50.
        clockSizeSeekBar.setProgress(SettingsStore.getInstance().get(getString(R.string.prefKeyClockSize),100)-50);
        backgroundColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this,R.color.colorPrimary)));
        numberColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyNumberColor), ContextCompat.getColor(this,R.color.colorWhite)));
        starColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyStarColor), ContextCompat.getColor(this,R.color.colorWhite)));
        secondColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeySecondColor), ContextCompat.getColor(this,R.color.colorRed)));
        minuteHoursColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(this,R.color.colorWhite)));
        digitalClockColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(this,R.color.colorWhite)));
        dateColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyDateColor), ContextCompat.getColor(this,R.color.colorWhite)));
        labelColorView.setSolidColor(SettingsStore.getInstance().get(getString(R.string.prefKeyLabelColor), ContextCompat.getColor(this,R.color.colorWhite)));


        showSecondCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyShowSecond),true));
        speakTimeCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyisSpeak),true));

        // Only the 12-hour flag is stored. The 24-hour box is derived as its opposite, so after
        // loading the two boxes always disagree.
        is12HrCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyis12Hr),true));
        is24HrCheckBox.setChecked(!is12HrCheckBox.isChecked());

        labelEditText.setText(SettingsStore.getInstance().get(getString(R.string.prefKeyLabel),getString(R.string.prilavex)));

        // Places the cursor after the trimmed length of characters so typing continues the label;
        // this is skipped when the text is empty or only whitespace.
        if(labelEditText.getText().toString().trim().length() > 0) {
            labelEditText.setSelection(labelEditText.getText().toString().trim().length());
        }

        showDigitalClockCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyShowDigitalClock),true));

        showDateCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyShowDate),true));

        // The three interval boxes are stored independently, so any combination can be saved; only
        // the 1-hour box defaults to checked.
        interval15MinuteCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyInterval15minute),false));
        interval30MinuteCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyInterval30minute),false));
        interval1HourCheckBox.setChecked(SettingsStore.getInstance().get(getString(R.string.prefKeyInterval1hour),true));

    }

    /**
     * Requests one native content ad for the given card when AdUtils allows ads. The ad view is
     * inflated without a parent and added to the card only after a successful load. A failed load
     * hides the card with GONE so it takes no space. Each call builds its own AdLoader and
     * request, so three calls make three independent loads.
     */
    void loadNativeAd(CardView cardView) {
        if( AdUtils.canShowAds(this, false, false, false) ) {
            // Inflating with a null root returns the ad layout's root view, which must be a
            // NativeContentAdView for this cast to succeed.
            final NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.ad_content, null);

            AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nativeadvanceid));

            AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeAd) {
                    populateNativeAd(nativeAd, adView);
                    // removeAllViews leaves the card holding only this ad view, whatever the
                    // layout had placed in it.
                    cardView.removeAllViews();
                    cardView.addView(adView);
                    cardView.setVisibility(View.VISIBLE);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    cardView.setVisibility(View.GONE);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Sets up the toolbar, binds every view, attaches listeners, starts ad loads and finally calls
     * loadSettings. loadSettings must stay last because it dereferences every bound field,
     * including the interval boxes bound just before it, and would throw a NullPointerException if
     * any were still null.
     */
    public void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar. The up arrow closes this screen rather than navigating to a parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clockSizeSeekBar=(AppCompatSeekBar)findView(R.id.activity_setting_seekbar_size);

        backgroundColorCard=(CardView)findView(R.id.activity_setting_card_bgcolor);
        numberColorCard=(CardView)findView(R.id.activity_setting_card_number_color);
        starColorCard=(CardView)findView(R.id.activity_setting_card_bubble_color);
        secondColorCard=(CardView)findView(R.id.activity_setting_card_secondcolor);
        minuteHoursColorCard=(CardView)findView(R.id.activity_setting_card_minutehourscolor);
        labelColorCard=(CardView)findView(R.id.activity_setting_card_labelcolor);
        digitalClockColorCard=(CardView)findView(R.id.activity_setting_card_digitalclockcolor);
        dateColorCard=(CardView)findView(R.id.activity_setting_card_datecolor);
        resetCard=(CardView)findView(R.id.activity_setting_card_reset);

        backgroundColorView=(CircularTextView)findView(R.id.activity_setting_tv_bgcolor);
        numberColorView=(CircularTextView)findView(R.id.activity_setting_tv_numbercolor);
        starColorView=(CircularTextView)findView(R.id.activity_setting_tv_bubblecolor);
        secondColorView=(CircularTextView)findView(R.id.activity_setting_tv_secondcolor);
        minuteHoursColorView=(CircularTextView)findView(R.id.activity_setting_tv_minutehourscolor);
        labelColorView=(CircularTextView)findView(R.id.activity_setting_tv_labelcolor);
        digitalClockColorView=(CircularTextView)findView(R.id.activity_setting_tv_digitalclockcolor);
        dateColorView=(CircularTextView)findView(R.id.activity_setting_tv_datecolor);

        speakTimeCheckBox=(CheckBox)findView(R.id.activity_setting_ck_speaktime);
        is12HrCheckBox=(CheckBox)findView(R.id.activity_setting_ck_12hr);
        is24HrCheckBox=(CheckBox)findView(R.id.activity_setting_ck_24hr);
        showSecondCheckBox=(CheckBox)findView(R.id.activity_setting_ck_show_secondhand);
        labelEditText=(CustomEdittext)findView(R.id.activity_setting_edt_label);
        showDigitalClockCheckBox=(CheckBox)findView(R.id.activity_setting_ck_show_digitalclock);
        showDateCheckBox=(CheckBox)findView(R.id.activity_setting_ck_show_date);
        fontRadioGroup=(RadioGroup)findView(R.id.activity_setting_rbg_font);

        // Every progress change stores progress plus 50, including changes set from code in
        // loadSettings, because fromUser is ignored. Example: progress 30 stores a clock size of
        // 80.
        clockSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SettingsStore.getInstance().put(getString(R.string.prefKeyClockSize),progress+50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Passing this routes every card tap to onClick(View), which tells the cards apart by
        // reference.
        backgroundColorCard.setOnClickListener(this);
        numberColorCard.setOnClickListener(this);
        starColorCard.setOnClickListener(this);
        secondColorCard.setOnClickListener(this);
        minuteHoursColorCard.setOnClickListener(this);
        labelColorCard.setOnClickListener(this);
        digitalClockColorCard.setOnClickListener(this);
        dateColorCard.setOnClickListener(this);
        resetCard.setOnClickListener(this);

        // All checkboxes share onCheckedChanged(CompoundButton, boolean), which switches on the
        // view id, so a box is saved only if its id has a case there.
        speakTimeCheckBox.setOnCheckedChangeListener(this);
        is12HrCheckBox.setOnCheckedChangeListener(this);
        is24HrCheckBox.setOnCheckedChangeListener(this);
        showSecondCheckBox.setOnCheckedChangeListener(this);
        showDigitalClockCheckBox.setOnCheckedChangeListener(this);
        showDateCheckBox.setOnCheckedChangeListener(this);
        fontRadioGroup.setOnCheckedChangeListener(this);


        // Every keystroke stores the trimmed label, so leading and trailing spaces are never
        // saved, and an empty field puts an empty string.
        labelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                SettingsStore.getInstance().put(getString(R.string.prefKeyLabel),charSequence.toString().trim());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        nativeAdCard1=(CardView)findView(R.id.card_nativead1);
        nativeAdCard2=(CardView)findView(R.id.card_nativead2);
        nativeAdCard3=(CardView)findView(R.id.card_nativead3);

        // Ads are requested only when the purchase flag is false and AdUtils allows them;
        // loadNativeAd repeats the AdUtils check for each card.
        if(!SettingsStore.getInstance().get(getString(R.string.prefKeyPurchase),false) && AdUtils.canShowAds(this, false, false, false)) {
            loadNativeAd(nativeAdCard1);
            loadNativeAd(nativeAdCard2);
            loadNativeAd(nativeAdCard3);
        }

        interval15MinuteCheckBox=(CheckBox)findView(R.id.activity_setting_ck_interval_15minute);
        interval30MinuteCheckBox=(CheckBox)findView(R.id.activity_setting_ck_interval_30minute);
        interval1HourCheckBox=(CheckBox)findView(R.id.activity_setting_ck_interval_1hour);

        // Like the other listeners, these are attached before loadSettings, so its setChecked
        // calls reach onCheckedChanged.
        interval15MinuteCheckBox.setOnCheckedChangeListener(this);
        interval30MinuteCheckBox.setOnCheckedChangeListener(this);
        interval1HourCheckBox.setOnCheckedChangeListener(this);

        loadSettings();
    }

    /**
     * Shows a full-width, non-cancelable confirmation built from a custom layout. Confirming
     * clears the whole store and refills the views from defaults. The purchase flag and app
     * language survive because they are read before clear and written back afterwards. Declining
     * only dismisses the dialog.
     */
    public void showResetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_are_you_sure, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The title feature is removed before the dialog is shown, because window features must be
        // requested before the dialog's content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        if (window != null) {
            // Copying the window's current attributes keeps its other settings. Only width and
            // height are then overridden, so the dialog spans the screen width and fits its
            // content height.
            lp.copyFrom(window.getAttributes());
        }

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null) {
            window.setAttributes(lp);
        }

        // A fully transparent background hides the default dialog frame, so only the custom
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside touches do not close the dialog, so one of the two buttons must
        // be used.
        dialog.setCancelable(false);

        CustomTextview tvMessage = view.findViewById(R.id.dialog_warning_tvMessage);

        tvMessage.setText(getString(R.string.msw_reset));

        CustomTextview leftButton = view.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview rightButton = view.findViewById(R.id.dialog_warning_tvNo);


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Keep the purchase state and app language across the reset
                boolean purchased=SettingsStore.getInstance().get(getString(R.string.prefKeyPurchase),false);
                int bLang= SettingsStore.getInstance().get(getString(R.string.prefKeyAppLanguage),0);

                // clear removes every key, so loadSettings below falls back to the default passed
                // to each get. Any control that changes state as a result writes its default back
                // through its listener.
                SettingsStore.getInstance().clear();

                loadSettings();
                // loadSettings reads neither of these keys, so writing them back after it does not
                // change what the views show.
                SettingsStore.getInstance().put(getString(R.string.prefKeyPurchase),purchased);
                SettingsStore.getInstance().put(getString(R.string.prefKeyAppLanguage),bLang);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Back finishes the activity, the same as the toolbar's up arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView, because every findView call in initViews needs the
        // inflated layout.
        initViews();
    }

    /**
     * Saves each checkbox's new state under its own key, chosen by view id; ids without a case are
     * ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.activity_setting_ck_speaktime:
                SettingsStore.getInstance().put(getString(R.string.prefKeyisSpeak),b);
                break;

            // The 12-hour and 24-hour boxes act as a pair. Checking 12-hour sets 24-hour to false,
            // and the 24-hour listener then sets 12-hour to true. That is already its state, so no
            // further callback fires and the chain stops. Both cases store only prefKeyis12Hr, and
            // the 24-hour case stores the negation of its own state.
            case R.id.activity_setting_ck_12hr:
                is24HrCheckBox.setChecked(!b);
                SettingsStore.getInstance().put(getString(R.string.prefKeyis12Hr),b);
                break;

            case R.id.activity_setting_ck_24hr:
                is12HrCheckBox.setChecked(!b);
                SettingsStore.getInstance().put(getString(R.string.prefKeyis12Hr),!b);
                break;

            case R.id.activity_setting_ck_interval_15minute:
                SettingsStore.getInstance().put(getString(R.string.prefKeyInterval15minute),b);
                break;

            case R.id.activity_setting_ck_interval_30minute:
                SettingsStore.getInstance().put(getString(R.string.prefKeyInterval30minute),b);
                break;

            case R.id.activity_setting_ck_interval_1hour:
                SettingsStore.getInstance().put(getString(R.string.prefKeyInterval1hour),b);
                break;

            case R.id.activity_setting_ck_show_secondhand:
                SettingsStore.getInstance().put(getString(R.string.prefKeyShowSecond),b);
                break;

            case R.id.activity_setting_ck_show_digitalclock:
                SettingsStore.getInstance().put(getString(R.string.prefKeyShowDigitalClock),b);
                break;

            case R.id.activity_setting_ck_show_date:
                SettingsStore.getInstance().put(getString(R.string.prefKeyShowDate),b);
                break;
        }
    }

    /**
     * Ignores the passed id and instead finds the first checked child among indexes 0 to 5,
     * storing that index, which is the same index loadSettings uses to check a button. If no child
     * is checked, as when the group is cleared, nothing is stored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if( ((RadioButton)fontRadioGroup.getChildAt(0)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),0);
        }else if( ((RadioButton)fontRadioGroup.getChildAt(1)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),1);
        }else if( ((RadioButton)fontRadioGroup.getChildAt(2)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),2);
        }else if( ((RadioButton)fontRadioGroup.getChildAt(3)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),3);
        }else if( ((RadioButton)fontRadioGroup.getChildAt(4)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),4);
        }else if( ((RadioButton)fontRadioGroup.getChildAt(5)).isChecked()){
            SettingsStore.getInstance().put(getString(R.string.prefKeyFontStyle),5);
        }
    }

    /**
     * Matches the tapped view by reference against the cards. Each color card passes its type code
     * and its current stored color, using the same defaults as loadSettings, so the picker opens
     * on the color its swatch shows.
     */
    @Override
    public void onClick(View view) {
        if(view==backgroundColorCard){
            showColorPicker(1,SettingsStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this,R.color.colorPrimary)));
        }else if(view==numberColorCard){
            showColorPicker(2,SettingsStore.getInstance().get(getString(R.string.prefKeyNumberColor), ContextCompat.getColor(this,R.color.colorWhite)));
        }else if(view==secondColorCard){
            showColorPicker(3,SettingsStore.getInstance().get(getString(R.string.prefKeySecondColor), ContextCompat.getColor(this,R.color.colorRed)));
        }else if(view==minuteHoursColorCard){
            showColorPicker(4,SettingsStore.getInstance().get(getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(this,R.color.colorWhite)));
        }else if(view==labelColorCard){
            showColorPicker(5,SettingsStore.getInstance().get(getString(R.string.prefKeyLabelColor), ContextCompat.getColor(this,R.color.colorWhite)));
        }else if(view==digitalClockColorCard){
            showColorPicker(6,SettingsStore.getInstance().get(getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(this,R.color.colorWhite)));
        } else if(view==dateColorCard){
            showColorPicker(7,SettingsStore.getInstance().get(getString(R.string.prefKeyDateColor), ContextCompat.getColor(this,R.color.colorWhite)));
        }else if(view==starColorCard){
            showColorPicker(8,SettingsStore.getInstance().get(getString(R.string.prefKeyStarColor), ContextCompat.getColor(this,R.color.colorWhite)));
        }else if(view==resetCard){
            showResetDialog();
        }
    }
}
