/*
 * Runs the home screen: it routes the play, add-truth, add-dare, settings, share and sound
 * controls to other screens or preferences, and decides when to show a rate dialog. onCreate
 * handles extras that ask to open the store page or a link, binds the views and calls
 * checkRateUsPrompt. checkRateUsPrompt keeps launch timestamps in AppPrefs and shows
 * showRateDialog on the second launch, then again whenever at least three whole days have passed
 * since it was last shown. onResume refreshes the sound icon, localized labels and theme colors
 * from preferences, using the view fields that onCreate bound.
 */
package com.lorletec.truthordare.noads.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hsalf.smilerating.SmileRating;
import com.onesignal.y3;
import com.lorletec.truthordare.noads.R;

import java.util.Collections;
import java.util.Date;

import base.BaseActivity;

import constants.QuestionType;
import utils.AdsHelper;
import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;
import storage.AppPrefs;

public class MainActivity extends BaseActivity {

    /**
     * Public static and assigned by initAnalytics during onCreate; it is null before the first
     * onCreate.
     */
    public static FirebaseAnalytics analytics;
    ImageView settingButton, playButton, addTruthButton, addDareButton, playIcon, addTruthIcon, addDareIcon;
    RelativeLayout mainLayout;
    TextView playText, addTruthText, addDareText, appNameText;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private Dialog rateDialog;
    /**
     * Created in onCreate before checkRateUsPrompt, which reads and writes the launch counters
     * through it.
     */
    AppPrefs preferenceStore;

    ImageView soundButton;

    /**
     * Reads the labels from the Resources of the Context that setLocale returns for the stored
     * language, default "en", instead of this activity's own resources.
     */
    private void setLocalizedTexts() {
        String selectedLang = LocaleHelper.getLanguage(this, "en");
        Context context = LocaleHelper.setLocale(this, selectedLang);
        Resources r = context.getResources();

        playText.setText(r.getString(R.string.play));
        addTruthText.setText(r.getString(R.string.add_truth));
        addDareText.setText(r.getString(R.string.add_dare));
        appNameText.setText(r.getString(R.string.app_name));
    }

    /**
     * SET_THEME chooses between two full sets of background, button images, icon tints, text
     * colors and shadows. Every view is set in both branches, so switching back restores all of
     * them.
     */
    private void applyThemeColors() {
        boolean isTheme = PreferenceHelper.getBoolean(this, "SET_THEME", false);
        if (isTheme) {
            mainLayout.setBackgroundResource(R.drawable.setting_bg);
            playButton.setImageResource(R.drawable.empty_button_new);
            addDareButton.setImageResource(R.drawable.empty_button_new);
            addTruthButton.setImageResource(R.drawable.empty_button_new);
            playIcon.setColorFilter(getResources().getColor(R.color.whitenew));
            addTruthIcon.setColorFilter(getResources().getColor(R.color.whitenew));
            addDareIcon.setColorFilter(getResources().getColor(R.color.whitenew));
            playText.setTextColor(getResources().getColor(R.color.whitenew));
            addTruthText.setTextColor(getResources().getColor(R.color.whitenew));
            addDareText.setTextColor(getResources().getColor(R.color.whitenew));
            playText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadownew));
            addTruthText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadownew));
            addDareText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadownew));
        } else {
            mainLayout.setBackgroundResource(R.drawable.bg);
            playButton.setImageResource(R.drawable.empty_button);
            addDareButton.setImageResource(R.drawable.empty_button);
            addTruthButton.setImageResource(R.drawable.empty_button);
            playIcon.setColorFilter(getResources().getColor(R.color.white));
            addTruthIcon.setColorFilter(getResources().getColor(R.color.white));
            addDareIcon.setColorFilter(getResources().getColor(R.color.white));
            playText.setTextColor(getResources().getColor(R.color.white));
            addTruthText.setTextColor(getResources().getColor(R.color.white));
            addDareText.setTextColor(getResources().getColor(R.color.white));
            playText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadow));
            addTruthText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadow));
            addDareText.setShadowLayer(2, 1, 1, this.getResources().getColor(R.color.shadow));
        }
    }

    public static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Static and given only the view, so it reads the preference through the view's context;
     * soundon is shown when sound is enabled.
     */
    public static void updateSoundIcon(ImageView view) {
        boolean isSoundOn = PreferenceHelper.isSoundEnabled(view.getContext());
        view.setImageResource(isSoundOn ? R.drawable.soundon : R.drawable.soundoff);
    }

    /**
     * Toggles first and redraws last so the icon reflects the new value.
     */
    public static void toggleSoundSetting(ImageView view) {
        PreferenceHelper.toggleSoundSetting(view.getContext());
        AnalyticsHelper.trackClick(view.getContext());
        updateSoundIcon(view);
    }

    /**
     * Builds a non-cancelable dialog whose only exits are the cancel text, feedback and rate
     * buttons. It is also stored in rateDialog for onDestroy.
     */
    public void showRateDialog() {
        Dialog dialog = rateDialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.rateus);
        SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        TextView cancelText = dialog.findViewById(R.id.cancle);
        Button ratebtn = dialog.findViewById(R.id.ratebtn);
        Button feedBackbtn = dialog.findViewById(R.id.feedback);
        dialog.setCancelable(false);
        dialog.show();
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean select) {
            }
        });
        // Ratings 1 to 3 show the feedback button and hide the rate button, 4 and 5 do the
        // reverse. Before any rating both keep their layout visibility.
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                if (level == 1) {
                    feedBackbtn.setVisibility(View.VISIBLE);
                    ratebtn.setVisibility(View.INVISIBLE);
                }
                if (level == 2) {
                    feedBackbtn.setVisibility(View.VISIBLE);
                    ratebtn.setVisibility(View.INVISIBLE);
                }
                if (level == 3) {
                    feedBackbtn.setVisibility(View.VISIBLE);
                    ratebtn.setVisibility(View.INVISIBLE);
                }
                if (level == 4) {
                    feedBackbtn.setVisibility(View.INVISIBLE);
                    ratebtn.setVisibility(View.VISIBLE);
                }
                if (level == 5) {
                    feedBackbtn.setVisibility(View.INVISIBLE);
                    ratebtn.setVisibility(View.VISIBLE);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The send intent is limited to one mail package and shown through a chooser; the dialog
        // then closes.
        feedBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback For Truth or Dare Pro");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("text/html");
                emailIntent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(emailIntent, "Send mail"));
                dialog.dismiss();
            }
        });

        ratebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing built from this app's package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                dialog.dismiss();
            }
        });
    }

    /**
     * A missing value or 0 for FRIST_TIME means first launch. That case only sets the flag and
     * stamps both times, and never shows the dialog.
     */
    public void checkRateUsPrompt() {
        Integer isFirstTime = preferenceStore.getInt("FRIST_TIME", 0);
        if (isFirstTime == null) {
            Date dt = new Date(System.currentTimeMillis());
            preferenceStore.putInt("FRIST_TIME", 1);
            preferenceStore.putLong("LAST_OPEN_TIME", dt.getTime());
            preferenceStore.putLong("LAST_RATEUS_TIME", dt.getTime());
        } else if (isFirstTime != 0) {
            Date lastOpenTime = new Date(preferenceStore.getLong("LAST_OPEN_TIME", 0));
            Date lastRateUsTime = new Date(preferenceStore.getLong("LAST_RATEUS_TIME", 0));
            Date currentDate = new Date(System.currentTimeMillis());

            Long daysgap = daysBetween(lastOpenTime, currentDate);
            Long daysgaprate = daysBetween(lastRateUsTime, currentDate);


            // RATE_US_REQ 0 means no dialog has been shown yet, so the second launch shows it once
            // and stamps both times.
            if (preferenceStore.getInt("RATE_US_REQ", 0) == 0) {
                preferenceStore.putInt("RATE_US_REQ", 1);
                preferenceStore.putLong("LAST_OPEN_TIME", currentDate.getTime());
                preferenceStore.putLong("LAST_RATEUS_TIME", currentDate.getTime());
                showRateDialog();
            } else {
                // Example: LAST_RATEUS_TIME at day 0 and a launch at 2 days 23 hours gives 2,
                // below 3, so only LAST_OPEN_TIME moves. At 3 days the else branch shows the
                // dialog and restarts the count.
                if (daysgaprate == 2 || daysgaprate < 3) {
                    preferenceStore.putLong("LAST_OPEN_TIME", currentDate.getTime());
                } else {
                    preferenceStore.putLong("LAST_OPEN_TIME", currentDate.getTime());
                    preferenceStore.putLong("LAST_RATEUS_TIME", currentDate.getTime());
                    showRateDialog();
                }
            }
        } else {
            Date dt = new Date(System.currentTimeMillis());
            preferenceStore.putInt("FRIST_TIME", 1);
            preferenceStore.putLong("LAST_OPEN_TIME", dt.getTime());
            preferenceStore.putLong("LAST_RATEUS_TIME", dt.getTime());
        }
    }

    /**
     * Integer division truncates, so partial days are dropped. Example: 90,061,000 ms is 1 day, 1
     * hour, 1 minute, 1 second and returns 1. A start after the end gives a negative difference
     * and a result of zero or less. The hour, minute and second parts are only printed.
     */
    public Long daysBetween(Date startDate, Date endDate) {
        long difference = endDate.getTime() - startDate.getTime();
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + difference);
        long daysBetween = (difference / (1000 * 60 * 60 * 24));
        long remaining_difference = difference % (1000 * 60 * 60 * 24);
        long hoursBetween = (remaining_difference / (1000 * 60 * 60));
        remaining_difference = remaining_difference % (1000 * 60 * 60);
        long minutesBetween = (remaining_difference / (1000 * 60));
        remaining_difference = remaining_difference % (1000 * 60);
        long secondsBetween = (remaining_difference / (1000));
        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                daysBetween, hoursBetween, minutesBetween,
                secondsBetween);
        return daysBetween;
    }

    public void addDare(View view) {
        // Opens AddTruthDareActivity with the QuestionType extra set to DARE; addTruth does the
        // same with TRUTH.
        AnalyticsHelper.openActivityWithExtras(this, AddTruthDareActivity.class, Collections.singletonMap("QuestionType", QuestionType.DARE));
    }

    public void addTruth(View view) {
        AnalyticsHelper.openActivityWithExtras(this, AddTruthDareActivity.class, Collections.singletonMap("QuestionType", QuestionType.TRUTH));
    }

    @Override
    public void onBackPressed() {
        try {
            // Ends the whole process rather than finishing the activity; finishAffinity runs only
            // if killProcess throws.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_truthordare);

        Log.w("my", "clickssss");
        Log.d("========>> ", "COMMING IN MAIN ACTIVITY:: ");
        preferenceStore = new AppPrefs(this);
        initAnalytics(getApplicationContext());

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // "RateUs" opens the store page, and "ClickBanner" opens the URI in the rediectto
            // extra when present. Both start before the views below are bound, and onCreate
            // carries on afterwards.
            String activityToBeOpened = bundle.getString("activityToBeOpened", null);
            if (activityToBeOpened != null) {
                if (activityToBeOpened.equals("RateUs")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

                if (activityToBeOpened.equals("ClickBanner")) {
                    String linkToBeOpened = bundle.getString("rediectto", null);
                    if (linkToBeOpened != null)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkToBeOpened)));
                }
            }
        }

        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("my", "click");
                // Shows an ad first, then opens SettingActivity with CLEAR_TOP so an existing
                // instance in the task is reused.
                AdsHelper.showAd(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        AnalyticsHelper.logScreenView(this);
        soundButton = findViewById(R.id.imgSound);
        // Only soundButton is bound at this point; the label and theme views are bound below and
        // first used in onResume.
        updateSoundIcon(soundButton);
        System.gc();
        playText = findViewById(R.id.play);
        addTruthText = findViewById(R.id.addtruth);
        addDareText = findViewById(R.id.adddare);
        appNameText = findViewById(R.id.app_name);

        mainLayout = findViewById(R.id.main_bg);
        playButton = findViewById(R.id.btnPlay);
        addTruthButton = findViewById(R.id.btnAddTruths);
        addDareButton = findViewById(R.id.btnAddDares);
        playIcon = findViewById(R.id.playimg);
        addTruthIcon = findViewById(R.id.playaddtruth);
        addDareIcon = findViewById(R.id.playadddare);
        y3.B1("user_language", LocaleHelper.getLanguage(this, "en"));

        // Check whether the rate dialog should be shown
        checkRateUsPrompt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity; clearing the
        // field drops the reference.
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has bound every view these three calls touch.
        updateSoundIcon(soundButton);
        setLocalizedTexts();
        applyThemeColors();
    }

    public void playGame(View view) {
        // Opens GameModeActivity through the analytics helper.
        AnalyticsHelper.openActivity(this, GameModeActivity.class, false);
    }

    public void shareApp(View view) {
        // Shows an ad, then a share chooser whose text carries this app's store link; any
        // exception from starting it is ignored.
        AdsHelper.showAd(this);
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Truth or Dare Pro");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    getPackageName() + " \n\n");
            startActivity(Intent.createChooser(shareIntent, "Choose one"));
        } catch (Exception e) {
        }
    }

    public void toggleSound(View view) {
        // The clicked view is the sound icon itself, so it is cast and passed on to be toggled and
        // redrawn.
        toggleSoundSetting((ImageView) view);
    }
}
