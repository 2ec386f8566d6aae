/*
 * Lets the user pick the kids, teen or adult mode and then move on to the player screen. onCreate
 * binds the three image buttons and their labels. It gives each button a listener that records a
 * click, opens AddPlayerActivity and saves the matching mode string under the GameMode preference.
 * It then localizes the labels and applies one of two color themes. The saved string is what the
 * later screens turn back into a GameMode.
 */
package com.lorletec.truthordare.noads.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.truthordare.noads.R;

import base.BaseActivity;

import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;

public class GameModeActivity extends BaseActivity {
    ImageView kidsButton;
    ImageView teenButton;
    ImageView adultButton;
    TextView kidsText;
    TextView teensText;
    TextView adultText;
    RelativeLayout mainBackground;

    /**
     * Labels come from the resources of a context built for the saved language, which defaults to
     * "en".
     */
    private void applyLocalizedLabels() {
        String lang = LocaleHelper.getLanguage(this, "en");
        Context localizedContext = LocaleHelper.createLocalizedContext(this, lang);
        Resources res = localizedContext.getResources();
        kidsText.setText(res.getString(R.string.kids));
        teensText.setText(res.getString(R.string.teens));
        adultText.setText(res.getString(R.string.adult));

        // For pt, es, it and de the teens label gets a 100 px left margin. The new LayoutParams
        // replace everything the layout gave that view, not only its margin.
        if (lang.equals("pt") || lang.equals("es") || lang.equals("it") || lang.equals("de")) {
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lps.setMargins(100, 0, 0, 0);
            teensText.setLayoutParams(lps);
        }

        // German also shifts the adult label with an 80 px left margin, again replacing that
        // view's layout params as a whole.
        if (lang.equals("de")) {
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lps.setMargins(80, 0, 0, 0);
            adultText.setLayoutParams(lps);
        }
    }

    private void applyThemeColors() {
        // A true SET_THEME applies the "new" drawables and colors and returns. The default theme
        // below runs only when the flag is false or unset.
        if (PreferenceHelper.getBoolean(this, "SET_THEME", Boolean.FALSE)) {
            mainBackground.setBackgroundResource(R.drawable.dare_bg);
            kidsButton.setImageResource(R.drawable.empty_button_new);
            teenButton.setImageResource(R.drawable.empty_button_new);
            adultButton.setImageResource(R.drawable.empty_button_new);
            kidsText.setTextColor(getResources().getColor(R.color.whitenew));
            teensText.setTextColor(getResources().getColor(R.color.whitenew));
            adultText.setTextColor(getResources().getColor(R.color.whitenew));
            // Shadow of radius 2, offset 1 px right and 1 px down, in the theme's shadow color;
            // the default branch uses the same geometry.
            kidsText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadownew));
            teensText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadownew));
            adultText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadownew));
            return;
        }
        mainBackground.setBackgroundResource(R.drawable.bg);
        kidsButton.setImageResource(R.drawable.empty_button);
        teenButton.setImageResource(R.drawable.empty_button);
        adultButton.setImageResource(R.drawable.empty_button);
        kidsText.setTextColor(getResources().getColor(R.color.white));
        teensText.setTextColor(getResources().getColor(R.color.white));
        adultText.setTextColor(getResources().getColor(R.color.white));
        kidsText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadow));
        teensText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadow));
        adultText.setShadowLayer(2, 1, 1, getResources().getColor(R.color.shadow));
    }



    /**
     * Called with the tapped back view. The hardware back key below ends with the same goBack call
     * after the default back handling.
     */
    public void goBack(View view) {
        AnalyticsHelper.goBack(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsHelper.goBack(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_mode);

        kidsButton = findViewById(R.id.kids);
        kidsText = findViewById(R.id.kidstext);
        teensText = findViewById(R.id.teenstext);
        adultText = findViewById(R.id.adulttext);
        teenButton = findViewById(R.id.teen);
        adultButton = findViewById(R.id.adult);
        mainBackground = findViewById(R.id.main_bg);

        // Each listener opens AddPlayerActivity first and saves the mode afterwards. The mode is
        // stored as the raw string KIDS, TEEN or ADULT, which GameMode.fromKey must accept for the
        // next screens to start in that mode.
        kidsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.trackClick(GameModeActivity.this);
                AnalyticsHelper.openActivity(GameModeActivity.this, AddPlayerActivity.class, false);
                PreferenceHelper.putString(GameModeActivity.this, "GameMode", "KIDS");
            }
        });


        teenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.trackClick(GameModeActivity.this);
                AnalyticsHelper.openActivity(GameModeActivity.this, AddPlayerActivity.class, false);
                PreferenceHelper.putString(GameModeActivity.this, "GameMode", "TEEN");
            }
        });

        adultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.trackClick(GameModeActivity.this);
                AnalyticsHelper.openActivity(GameModeActivity.this, AddPlayerActivity.class, false);
                PreferenceHelper.putString(GameModeActivity.this, "GameMode", "ADULT");
            }
        });

        // Both helpers use the views bound above, so they must run after the findViewById calls.
        // Labels are set before colors.
        applyLocalizedLabels();
        applyThemeColors();
    }
}
