/*
 * Shows and extends the custom truth or dare questions of one question type for a chosen audience
 * mode. The type comes from the QuestionType intent extra and the starting mode from the saved
 * GameMode preference. Together they decide which group-1 questions DeckRepository loads into the
 * TruthDareAdapter. The add button stores a new Question under the current mode, reloads the list
 * and logs a Firebase event, while the three mode buttons change the highlighted mode and reload
 * the list. The gameMode field is the state all these listeners share.
 */
package com.lorletec.truthordare.noads.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorletec.truthordare.noads.R;

import base.BaseActivity;

import database.DeckRepository;
import models.Question;
import constants.GameMode;
import constants.QuestionType;
import utils.AdsHelper;
import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;
import utils.TextUtil;
import adapters.TruthDareAdapter;

public class AddTruthDareActivity extends BaseActivity {
    /**
     * Static and set in onCreate through initAnalytics, so the add listener's logEvent relies on
     * onCreate having run first.
     */
    public static FirebaseAnalytics analytics;
    RelativeLayout mainBackground;
    private String inputText = "";
    public GameMode gameMode;
    TextView kidsText;
    TextView teenText;
    TextView adultText;
    private TextView titleText;

    /**
     * Labels come from the resources of a context built for the saved language, which defaults to
     * "en".
     */
    private void applyLocalizedLabels() {
        String lang = LocaleHelper.getLanguage(this, "en");
        Context localizedContext = LocaleHelper.createLocalizedContext(this, lang);
        Resources res = localizedContext.getResources();
        kidsText.setText(res.getString(R.string.kids));
        teenText.setText(res.getString(R.string.teens));
        adultText.setText(res.getString(R.string.adult));

        // For Portuguese, Spanish, Italian and German the three labels drop to size 15, in scaled
        // pixels with this setTextSize overload. Other languages keep the layout's size.
        if (lang.equals("pt") || lang.equals("es") || lang.equals("it") || lang.equals("de")) {
            kidsText.setTextSize(15f);
            teenText.setTextSize(15f);
            adultText.setTextSize(15f);
        }
    }

    private void applyThemeBackground() {
        // SET_THEME defaults to false, so with no saved choice the plain bg drawable is used.
        if (PreferenceHelper.getBoolean(this, "SET_THEME", Boolean.FALSE)) {
            mainBackground.setBackgroundResource(R.drawable.game_mode_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    /**
     * Reloads questions of the given type and mode from group 1, the same group the add button
     * writes to, so a newly added question appears after this call. Every row is rebound.
     */
    public static void refreshTruthDares(Context context, TruthDareAdapter adapter, QuestionType questionType, GameMode gameMode) {
        adapter.setQuestions(DeckRepository.loadQuestionsByGroup(context, questionType, 1, gameMode));
        adapter.notifyDataSetChanged();
    }


    public static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }


    public void goBack(View v) {
        AnalyticsHelper.goBack(this);
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then AnalyticsHelper.goBack, the same call the
        // on-screen back view makes.
        super.onBackPressed();
        AnalyticsHelper.goBack(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_truth);

        initAnalytics(getApplicationContext());
        kidsText = findViewById(R.id.kids);
        teenText = findViewById(R.id.teen);
        adultText = findViewById(R.id.adult);
        mainBackground = findViewById(R.id.main_bg);

        // With no saved mode this screen starts on KIDS, unlike the player screen's TEEN default.
        // Only the matching button is highlighted here; the other two keep the layout's
        // background.
        gameMode = GameMode.fromKey(PreferenceHelper.getString(getApplicationContext(), "GameMode", GameMode.KIDS.getKey()));
        if (gameMode == GameMode.KIDS) {
            findViewById(R.id.kids).setBackgroundResource(R.drawable.button_addcat_main);
        } else if (gameMode == GameMode.TEEN) {
            findViewById(R.id.teen).setBackgroundResource(R.drawable.button_addcat_main);
        } else if (gameMode == GameMode.ADULT) {
            findViewById(R.id.adult).setBackgroundResource(R.drawable.button_addcat_main);
        }
        titleText = findViewById(R.id.txtAddPlayerTitle);
        // When the extra is absent, getSerializableExtra returns null and QuestionType.DEFAULT is
        // passed to defaultIfNull as the fallback.
        final QuestionType questionType = TextUtil.defaultIfNull((QuestionType) getIntent().getSerializableExtra("QuestionType"), QuestionType.DEFAULT);

        final TextView editQuestionText = findViewById(R.id.etxPlayer);
        final Button addButton = findViewById(R.id.btnAdd);
        RecyclerView listTruthDares = findViewById(R.id.lv_truthDares);

        listTruthDares.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listTruthDares.setHasFixedSize(true);

        final TruthDareAdapter adapter = new TruthDareAdapter(getApplicationContext(),
                DeckRepository.loadQuestionsByGroup(this, questionType, 1, gameMode));
        listTruthDares.setAdapter(adapter);

        Context localizedContext = LocaleHelper.createLocalizedContext(this, LocaleHelper.getLanguage(this, "en"));
        Resources res = localizedContext.getResources();
        // Only a type whose toString is exactly "Truth" gets the truths title. Every other type,
        // DEFAULT included, gets the dare title.
        if (questionType.toString().equals("Truth")) {
            titleText.setText(res.getString(R.string.add_truths));
        } else {
            titleText.setText(res.getString(R.string.add_dare));
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Empty input becomes null and gets the "Please enter text" snackbar. The
                    // stored text and the logged name are trimmed, so leading and trailing spaces
                    // are dropped from both.
                    String text = TextUtil.emptyToNull(editQuestionText.getText().toString());
                    if (text != null) {
                        // A null mode keeps the typed text and shows a snackbar asking for a mode
                        // instead of saving.
                        if (gameMode != null) {
                            // AdsHelper is told about the add before the question is written.
                            AdsHelper.onItemAdded(AddTruthDareActivity.this);
                            // New questions go into group 1 under the current mode, which is the
                            // group this screen lists.
                            DeckRepository.addQuestion(AddTruthDareActivity.this, new Question(text.trim(), questionType, 1, gameMode));
                            editQuestionText.setText("");
                            AddTruthDareActivity.refreshTruthDares(AddTruthDareActivity.this.getApplicationContext(), adapter, questionType, gameMode);

                            // The inner catch stops an analytics failure from reaching the outer
                            // handler. By this point the question is already saved, the field
                            // cleared and the list reloaded.
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("item_name", text.trim());
                                bundle.putString("item_category", questionType.toString());
                                // The event carries the trimmed text as item_name and the type's
                                // toString as item_category.
                                analytics.logEvent("CUSTOM_TRUTH_OR_DARE", bundle);
                            } catch (Exception e) {
                            }
                        } else {
                            Snackbar.make(v, "Please select game mode", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(v, "Please enter text", Snackbar.LENGTH_SHORT).show();
                    }
                    ((InputMethodManager) AddTruthDareActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                    // Any exception thrown above ends the handler here, which also skips hiding
                    // the keyboard.
                    e.printStackTrace();
                }
            }
        });


        // Each mode button shows the ll container, highlights itself, resets the other two to the
        // transparent style and reloads the list for its mode. The choice stays in the gameMode
        // field and is not written back to preferences.
        findViewById(R.id.teen).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddTruthDareActivity.this.findViewById(R.id.ll).setVisibility(View.VISIBLE);
                AddTruthDareActivity.this.findViewById(R.id.teen).setBackgroundResource(R.drawable.button_addcat_main);
                AddTruthDareActivity.this.findViewById(R.id.kids).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.findViewById(R.id.adult).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.gameMode = GameMode.TEEN;
                AddTruthDareActivity.refreshTruthDares(AddTruthDareActivity.this.getApplicationContext(), adapter, questionType, gameMode);
            }
        });

        findViewById(R.id.kids).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddTruthDareActivity.this.findViewById(R.id.ll).setVisibility(View.VISIBLE);
                AddTruthDareActivity.this.findViewById(R.id.kids).setBackgroundResource(R.drawable.button_addcat_main);
                AddTruthDareActivity.this.findViewById(R.id.teen).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.findViewById(R.id.adult).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.gameMode = GameMode.KIDS;
                AddTruthDareActivity.refreshTruthDares(AddTruthDareActivity.this.getApplicationContext(), adapter, questionType, gameMode);
            }
        });

        findViewById(R.id.adult).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddTruthDareActivity.this.findViewById(R.id.ll).setVisibility(View.VISIBLE);
                AddTruthDareActivity.this.findViewById(R.id.adult).setBackgroundResource(R.drawable.button_addcat_main);
                AddTruthDareActivity.this.findViewById(R.id.kids).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.findViewById(R.id.teen).setBackgroundResource(R.drawable.button_style_tran);
                AddTruthDareActivity.this.gameMode = GameMode.ADULT;
                AddTruthDareActivity.refreshTruthDares(AddTruthDareActivity.this.getApplicationContext(), adapter, questionType, gameMode);
            }
        });

        applyLocalizedLabels();
        applyThemeBackground();
    }
}
