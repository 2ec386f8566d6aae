/*
 * Settings screen that shows the stored theme, sound, auto-turn and language choices, saves
 * changes through PreferenceHelper and logs theme changes to Firebase Analytics. onCreate finds
 * every view and checks the theme button that matches the stored SET_THEME flag before it attaches
 * any listener. It then wires the rate, share and contact rows and finally applies the stored
 * language to all labels. The static analytics field is set by initAnalytics at the start of
 * onCreate and is read later by the theme listeners. Checkbox taps arrive through the layout-bound
 * toggleSound and toggleAutoTurn handlers, and the language dialog rewrites the same labels that
 * applyLanguage sets.
 */
package com.lorletec.truthordare.noads.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorletec.truthordare.noads.R;

import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;

public class SettingActivity extends AppCompatActivity {

    /**
     * Labels whose text applyLanguage and the language dialog both reset from locale-specific
     * resources.
     */
    TextView changeLanguageText;
    TextView selectLanguageText;
    TextView settingsText;
    TextView soundText;
    TextView shareText;
    TextView rateUsText;
    TextView contactText;
    TextView themeText;
    CheckBox soundCheckBox;
    RelativeLayout mainBackground;
    RadioGroup themeRadioGroup;
    private CheckBox turnByTurnCheckBox;
    RadioButton oldThemeButton;
    RadioButton newThemeButton;
    /**
     * The public void (View) signature is the form a layout onClick handler needs. It only hands
     * the activity to AnalyticsHelper.goBack.
     */
    public void goBack(View v){
        AnalyticsHelper.goBack(this);

    }
    /**
     * Lets the default back handling run first, then hands the activity to AnalyticsHelper.goBack,
     * as the on-screen back control does.
     */
    @Override
    public void onBackPressed() { super.onBackPressed(); AnalyticsHelper.goBack(this);
    }
    /**
     * Shared by all instances and null until initAnalytics runs, so the theme listeners depend on
     * onCreate having called it first.
     */
    public static FirebaseAnalytics analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before any theme listener can fire, since those listeners log through the
        // static analytics field.
        SettingActivity.initAnalytics(getApplicationContext());
        this.changeLanguageText = findViewById(R.id.changelanguage);
        this.themeText = findViewById(R.id.theme);
        this.selectLanguageText = findViewById(R.id.selectlanguage);
        this.settingsText = findViewById(R.id.settingTxt);
        this.soundText = findViewById(R.id.music_t);
        this.shareText = findViewById(R.id.share);
        this.rateUsText = findViewById(R.id.rateus);
        this.contactText = findViewById(R.id.contactus);
        this.soundCheckBox = findViewById(R.id.sound);
        this.themeRadioGroup = this.findViewById(R.id.themeradio);
        this.oldThemeButton = this.findViewById(R.id.old);
        this.newThemeButton = this.findViewById(R.id.news);
        this.mainBackground = this.findViewById(R.id.main_bg);
        // SET_THEME true means the new theme; false or unset means the old one.
        boolean isThemeNew = PreferenceHelper.getBoolean(this, "SET_THEME", false);
        // The matching button is checked here, before the listeners below are attached, so
        // restoring the saved state neither rewrites the preference nor logs an event.
        if (isThemeNew) {
            this.newThemeButton.setChecked(true);
        } else {
            this.oldThemeButton.setChecked(true);
        }
        applyThemeBackground();
        // Only the button that becomes checked acts. The button being unchecked in the same group
        // also gets a callback, with isChecked false, and ignores it.
        this.oldThemeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Saves false first, because applyThemeBackground reads the saved value rather
                    // than taking a parameter, and only then logs the choice.
                    PreferenceHelper.putBoolean(SettingActivity.this, "SET_THEME", false);
                    SettingActivity.this.applyThemeBackground();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Old_Theme");
                    SettingActivity.analytics.logEvent("Old_Theme_Success", bundle);
                }
            }
        });
        this.newThemeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceHelper.putBoolean(SettingActivity.this, "SET_THEME", true);
                    SettingActivity.this.applyThemeBackground();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "New_Theme");
                    SettingActivity.analytics.logEvent("New_Theme_Success", bundle);
                }
            }
        });
        turnByTurnCheckBox = findViewById(R.id.turnByTurnCheckbox);
        // Both checkboxes show the stored values here, and their taps are handled by toggleSound
        // and toggleAutoTurn.
        refreshSoundCheckBox(soundCheckBox);
        refreshAutoTurnCheckBox(turnByTurnCheckBox);
        
        this.selectLanguageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the activity's label views so the dialog can relabel them in place when a
                // language is picked.
                showLanguageDialog(changeLanguageText, selectLanguageText, settingsText, soundText, rateUsText, shareText, contactText, themeText,
                        newThemeButton, oldThemeButton);
            }
        });


        findViewById(R.id.rateus_l).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds the store details address from the running package name, so it follows
                // whatever package the app is installed as.
                SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SettingActivity.this.getApplicationContext().getPackageName())));
            }
        });
        findViewById(R.id.share_l).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any exception while building or starting the chooser is caught and ignored, and
                // the screen stays as it is.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = "Let me recommend you this game\n\nhttps://play.google.com/store/apps/details?id=com.example.truthordare \n\n";
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Truth or Dare");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    SettingActivity.this.startActivity(Intent.createChooser(intent, "Choose one"));
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.contactus_l).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If no app can handle the mailto address, ActivityNotFoundException is caught and
                // the tap does nothing.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@studio.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Truth Or Dare FeedBack");
                    SettingActivity.this.startActivity(emailIntent);
                } catch (ActivityNotFoundException ie) {
                }
            }
        });
        // Runs last, after every label and theme button field has been found, since it sets text
        // on all of them.
        applyLanguage();
    }

    /**
     * Stores the FirebaseAnalytics instance for the given context in the shared static field.
     */
    public static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Reads the stored sound flag through the checkbox's own context, so any screen holding such a
     * checkbox can call it.
     */
    public static void refreshSoundCheckBox(CheckBox checkBox) {
        checkBox.setChecked(PreferenceHelper.isSoundEnabled(checkBox.getContext()));
    }


    /**
     * Flips the stored sound setting and records the click. It then re-reads the stored value, so
     * the checkbox shows what was saved rather than its own toggled state.
     */
    public static void applySound(CheckBox checkBox) {
        PreferenceHelper.toggleSoundSetting(checkBox.getContext());
        AnalyticsHelper.trackClick(checkBox.getContext());
        refreshSoundCheckBox(checkBox);
    }


    /**
     * Uses the same toggle, track and refresh sequence as applySound, here for the auto-turn
     * setting.
     */
    public static void applyAutoTurn(CheckBox checkBox) {
        PreferenceHelper.toggleAutoTurnSetting(checkBox.getContext());
        AnalyticsHelper.trackClick(checkBox.getContext());
        refreshAutoTurnCheckBox(checkBox);
    }
    public static void refreshAutoTurnCheckBox(CheckBox checkBox) {
        checkBox.setChecked(PreferenceHelper.isAutoTurnEnabled(checkBox.getContext()));
    }

    /**
     * Reads SET_THEME again each time, so the theme listeners must write the new value before they
     * call it.
     */
    private void applyThemeBackground() {
        boolean isThemeNew = PreferenceHelper.getBoolean(this, "SET_THEME", false);
        if (isThemeNew) {
            this.mainBackground.setBackgroundResource(R.drawable.spin_bg);
        } else {
            this.mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    private void applyLanguage() {
        // The language code comes from LocaleHelper and falls back to "en" when none is stored;
        // the labels are read from the resources of the returned context.
        final Context context = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this, "en"));
        Resources resourcesctx = context.getResources();
        this.selectLanguageText.setText(resourcesctx.getString(R.string.language));
        this.changeLanguageText.setText(resourcesctx.getString(R.string.cl));
        this.settingsText.setText(resourcesctx.getString(R.string.settings));
        this.soundText.setText(resourcesctx.getString(R.string.sound));
        this.shareText.setText(resourcesctx.getString(R.string.share));
        this.rateUsText.setText(resourcesctx.getString(R.string.rateus));
        this.contactText.setText(resourcesctx.getString(R.string.contact));
        this.themeText.setText(resourcesctx.getString(R.string.theme));
        this.newThemeButton.setText(resourcesctx.getString(R.string.news));
        this.oldThemeButton.setText(resourcesctx.getString(R.string.old));

    }

    /**
     * Shows a cancelable dialog with one radio button per language (en, pt, es, fr, it, de, hi)
     * and pre-checks the current one. On a new choice it sets the locale, relabels the views
     * passed in and dismisses the dialog. Because it takes the views as parameters instead of
     * reading the fields, the caller decides which labels get updated.
     */
    public void showLanguageDialog(final TextView changeLanguageText, final TextView selectLanguageText,
                                   final TextView settingsText, final TextView soundText, final TextView rateUsText,
                                   final TextView shareText, final TextView contactText, final TextView themeText,
                                   final RadioButton newThemeButton, final RadioButton oldThemeButton) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.changelanguage);
        TextView titleText = dialog.findViewById(R.id.cl_text);
        final RadioGroup radioGroup = dialog.findViewById(R.id.cl);
        ImageView imageView = dialog.findViewById(R.id.close);
        RadioButton english = dialog.findViewById(R.id.en);
        RadioButton portuguese = dialog.findViewById(R.id.pt);
        RadioButton spanish = dialog.findViewById(R.id.es);
        RadioButton french = dialog.findViewById(R.id.fr);
        RadioButton italian = dialog.findViewById(R.id.it);
        RadioButton german = dialog.findViewById(R.id.de);
        RadioButton hindi = dialog.findViewById(R.id.hi);
        // The title uses the stored language with "en" as fallback, the same lookup applyLanguage
        // uses.
        Resources resources = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this, "en")).getResources();
        titleText.setText(resources.getString(R.string.cl));
        String language = LocaleHelper.getCurrentLanguage(this);
        // Runs before the group listener is attached, so pre-checking the current language neither
        // changes the locale nor dismisses the dialog. Any unknown code falls to the default
        // branch and checks English.
        switch (language) {
            case "en":
                english.setChecked(true);
                break;
            case "pt":
                portuguese.setChecked(true);
                break;
            case "es":
                spanish.setChecked(true);
                break;
            case "de":
                german.setChecked(true);
                break;
            case "fr":
                french.setChecked(true);
                break;
            case "it":
                italian.setChecked(true);
                break;
            case "hi":
                hindi.setChecked(true);
                break;
            default:
                english.setChecked(true);
                break;
        }
        // A radio button that is already checked raises no change event when tapped again. This
        // handler clears the group, and clearCheck reports id -1 to the group listener, which
        // falls to its default branch and sets "en". So choosing English still relabels even when
        // it was already selected.
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                radioGroup.clearCheck();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Context context;
                // Each id maps to one language code, and any other id, including -1 from
                // clearCheck, selects "en".
                switch (checkedId) {
                    case R.id.hi:
                        context = LocaleHelper.setLocale(SettingActivity.this, "hi");
                        break;
                    case R.id.es:
                        context = LocaleHelper.setLocale(SettingActivity.this, "es");
                        break;
                    case R.id.fr:
                        context = LocaleHelper.setLocale(SettingActivity.this, "fr");
                        break;
                    case R.id.it:
                        context = LocaleHelper.setLocale(SettingActivity.this, "it");
                        break;
                    case R.id.de:
                        context = LocaleHelper.setLocale(SettingActivity.this, "de");
                        break;
                    case R.id.pt:
                        context = LocaleHelper.setLocale(SettingActivity.this, "pt");
                        break;
                    default:
                        context = LocaleHelper.setLocale(SettingActivity.this, "en");
                        break;
                }
                // Labels are reloaded at once from the new locale's context without recreating the
                // activity.
                Resources resourcesctx = context.getResources();
                selectLanguageText.setText(resourcesctx.getString(R.string.language));
                changeLanguageText.setText(resourcesctx.getString(R.string.cl));
                settingsText.setText(resourcesctx.getString(R.string.settings));
                soundText.setText(resourcesctx.getString(R.string.sound));
                rateUsText.setText(resourcesctx.getString(R.string.rateus));
                shareText.setText(resourcesctx.getString(R.string.share));
                contactText.setText(resourcesctx.getString(R.string.contact));
                themeText.setText(resourcesctx.getString(R.string.theme));
                newThemeButton.setText(resourcesctx.getString(R.string.news));
                oldThemeButton.setText(resourcesctx.getString(R.string.old));
                dialog.dismiss();

            }
        });
        // Back, an outside tap or the close icon all dismiss the dialog without changing the
        // language.
        dialog.setCancelable(true);
        dialog.show();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bound as a layout onClick handler; the source must be a CheckBox or the cast throws
     * ClassCastException.
     */
    public void toggleAutoTurn(View source) {
        applyAutoTurn((CheckBox) source);
    }

    /**
     * Follows the same contract as toggleAutoTurn, here for the sound checkbox.
     */
    public void toggleSound(View source) {
        applySound((CheckBox) source);
    }
}
