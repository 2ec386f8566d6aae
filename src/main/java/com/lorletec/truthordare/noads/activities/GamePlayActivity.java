/*
 * Runs one game session around a spinning view laid over a wheel that has one slice per player.
 * onCreate loads the players into the shared static AnalyticsHelper.players list, sets each
 * player's stored score to zero, draws the wheel, and builds the truth and dare pools from a
 * selected-deck code string for the current mode and language. A spin from the spin button, or a
 * rotation that starts without it, picks the next player's slice. When a fast rotation stops, the
 * landed slice is stored as PlayerTurn and the truth-or-dare dialog opens. Choosing Truth or Dare
 * draws a shuffled question from the matching pool and removes it, and Done or Forfeit adds 1 or 0
 * to the current player's stored score. The question, score and back dialogs are built once, while
 * the confirm, rate and feedback dialogs are created each time they are needed.
 */
package com.lorletec.truthordare.noads.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.view.SpinningDrawableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import adapters.ScoreAdapter;

import base.BaseActivity;

import database.DeckLoader;
import database.DeckRepository;

import models.Player;
import models.Question;

import constants.GameMode;
import constants.QuestionType;

import utils.AdsHelper;
import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;
import utils.TtsHelper;

/**
 * The activity implements TextToSpeech.OnInitListener only so the tts field can be built with this
 * activity as its listener. onInit is empty, and every spoken prompt in this class goes through
 * TtsHelper instead of that engine.
 */
public class GamePlayActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * The rotating view drawn above the wheel. setupSpinner attaches its start and stop listeners.
     * The spin button and SpinStartListener both call rotateTo on it with the start and end angles
     * of the chosen player's slice.
     */
    SpinningDrawableView spinBottleView;
    /**
     * The container that receives the generated wheel ImageView in setupSpinner. It is centred by
     * a CENTER_IN_PARENT rule.
     */
    RelativeLayout wheelLayout;
    RelativeLayout gamePlayground;
    RecyclerView scoreList;
    /**
     * Header of the truth-or-dare dialog. speakTurnPrompt writes the localized "turn" line for the
     * current player into it on every stop of a fast spin.
     */
    TextView truthDareTurnText;
    TextView spinText;
    TextView scoreTurnText;
    /**
     * Header of the question dialog. showQuestion fills it with the same per-language turn line
     * that speakTurnPrompt builds for the truth-or-dare dialog.
     */
    TextView playerTurnText;
    TextView questionText;
    TextView btnTruth;
    TextView btnDare;
    TextView titleText;
    ImageView btnForfeit;
    ImageView btnDone;
    TextView cryingText;
    TextView grinningText;
    ImageView shareButton;
    /**
     * Adapter built over the shared AnalyticsHelper.players list. openScore calls refresh on it
     * before the score dialog is shown.
     */
    ScoreAdapter scoreAdapter;
    ImageView  imgSound;
    /**
     * The truth-or-dare, question and back dialogs are each built once in onCreate and then
     * reused. Their localized texts are therefore fixed to the language that was read at start-up.
     */
    Dialog truthDareDialog;
    Dialog questionDialog;
    Dialog backDialog;
    GameMode gameMode;
    int turnCount = 0;
    /**
     * Counts Done and Forfeit presses together. On reaching 10 it opens the confirm dialog and
     * drops back to 0, so the dialog appears after every tenth answer.
     */
    int actionCount = 0;
    /**
     * True from a spin-button press until the rotation stops. SpinStartListener reads it so it
     * does not pick a second player when the button has already chosen the target slice.
     */
    private boolean isSpinning = false;
    /**
     * True while the view is rotating. Back presses, changeBottle and openScore do nothing while
     * it is set. The stop listener clears it.
     */
    boolean isRotating = false;
    /**
     * Width of one wheel slice in degrees, equal to 360 divided by the player count. With 4
     * players it is 90, so player index 2 spans 180 to 270. The float division gives Infinity for
     * an empty list instead of throwing.
     */
    private float degreesPerSlice;
    Dialog scoreDialog;
    /**
     * These are the draw pools. showQuestion removes each question it draws and reloads the whole
     * pool from DeckLoader once the pool is empty.
     */
    List<Question> truthQuestions;
    List<Question> dareQuestions;
    /**
     * Scratch lists: each deck merge in onCreate loads into them, folds them into the pools and
     * then clears them.
     */
    List<Question> excludedTruths;
    List<Question> excludedDares;
    /**
     * Set to "Truth" or "Dare" by the choice listeners. The question dialog's share button picks
     * its message text from this value.
     */
    private String selectedType;
    private Dialog confirmDialog;
    /**
     * Engine created in onCreate with this activity as init listener, and stopped and shut down in
     * onDestroy.
     */
    private TextToSpeech tts;
    private boolean ttsInitialized = false;
    /**
     * Holds "en" until onCreate reads the stored language. Deck selection, dialog texts and spoken
     * prompts all compare against this field, so it has to be set before any of them run.
     */
    public String language = "en";

    // Localizes the spin and title labels
    private void updateLabels() {
        // Resolves the stored language, using the current field value as the fallback. It then
        // takes resources from a context localized to that language, so both labels use it.
        // spinText and titleText must already be looked up, which is why onCreate calls this
        // method last.
        Context context = LocaleHelper.createLocalizedContext(this, LocaleHelper.getLanguage(this, language));
        Resources resources = context.getResources();

        // Update spin button text
        spinText.setText(resources.getString(R.string.spin));

        // Update title text
        titleText.setText(resources.getString(R.string.app_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate runs first, and the layout is inflated before any
        // findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);

        // Get selected language
        language = LocaleHelper.getLanguage(this, "en");

        // Initialize speech
        TtsHelper.init(this, new HashMap<>());

        truthQuestions = new ArrayList<>();
        dareQuestions = new ArrayList<>();
        // The loaded players go into the shared static list that drawWheel, the score adapter and
        // both spin listeners read. The list must be filled before degreesPerSlice is computed and
        // before setupSpinner draws the wheel.
        AnalyticsHelper.players = DeckRepository.getPlayers(getApplicationContext());
        // Both operands are cast to float so the slice width keeps its fraction. With 3 players it
        // is 120.0, and with 7 players it is about 51.43.
        degreesPerSlice = (float) 360 / (float) AnalyticsHelper.players.size();
        // Creating the engine here starts its initialization, which reports back through onInit.
        tts = new TextToSpeech(this, this);

        // Initialize dialogs
        setupTruthDareDialog();
        setupQuestionDialog();
        setupBackDialog();
        setupScoreDialog();

        // The sound icon is looked up so MainActivity.updateSoundIcon can match it to the current
        // setting. gamePlayground is the view that applyBackground later paints.
        imgSound = findViewById(R.id.imgSound);
        gamePlayground = findViewById(R.id.gamePlayground);


        // Update sound icon based on current setting
        MainActivity.updateSoundIcon(imgSound);
        // reset players
        for (Player player : AnalyticsHelper.players) {
            // Writes 0 under each player's key, so every session starts from zero points whatever
            // earlier sessions stored. addScore later reads and writes these same keys.
            PreferenceHelper.putInt(getApplicationContext(), player.getKey(), 0);
        }

        // Setup spinner
        setupSpinner();


        // The mode is read back by key and compared by key string in every branch below. It
        // defaults to TEEN's key.
        gameMode = GameMode.fromKey(PreferenceHelper.getString(getApplicationContext(), "GameMode", GameMode.TEEN.getKey()));
        // Each character of this string selects a deck. contains() only tests presence, so
        // character order does not matter. The default "01" selects the full mode decks plus group
        // 1.
        String queSelectedList = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "01");

        // Build the truth and dare pools from the selected decks for the mode and language
        if (queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("en")) {

            // English kids honours only codes "0" and "1". Any other character in the selection
            // string is ignored in this branch.
            if(queSelectedList.contains("0")){

            // load all truths and dares of the mode
            truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
            dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
        }
            // Merge step repeated throughout. removeAll drops the pool entries that equal loaded
            // ones, then addAll appends the loaded list, so a question already in the pool appears
            // once instead of twice. For example, pool [a,b,c] and group [b,d] become [a,c] and
            // then [a,c,b,d]. Equality is whatever Question defines.
            if(queSelectedList.contains("1")){

            excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
            excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
            truthQuestions.removeAll(excludedTruths);
            dareQuestions.removeAll(excludedDares);
            truthQuestions.addAll(excludedTruths);
            dareQuestions.addAll(excludedDares);
            // addAll has already copied the references into the pools, so clearing these scratch
            // lists leaves the pools intact. It does change the lists returned by DeckRepository,
            // so those lists must be modifiable.
            excludedDares.clear();
            excludedTruths.clear();
        }
    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("de")){

            // German kids honours the same two codes as English kids, "0" and "1".
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1,gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("es")){

            // Spanish kids honours "0", "1", "E" and "I". The two letter codes load deck ids 13
            // and 17 through loadQuestionsById, which takes no game mode.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){
                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            // loadQuestionsById ignores the mode, so code "E" merges the same deck id 13 here as
            // in the teen and adult Spanish branches.
            if(queSelectedList.contains("E")){

                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 13);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 13);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("I")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 17);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 17);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("fr")){

            // French kids honours "0", "1", "W" and "T", which load deck ids 31 and 28. Code "T"
            // also appears in the teen and adult French branches with the same id.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("W")){

                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 31);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 31);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("T")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 28);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 28);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();


            }

    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("pt")){

            // Portuguese kids honours "0", "1", "L" and "O", which load deck ids 20 and 23. Code
            // "O" loads id 23 in the teen and adult Portuguese branches as well.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){
                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("L")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 20);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 20);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

             if(queSelectedList.contains("O")){
                 excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 23);
                 excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 23);
                 truthQuestions.removeAll(excludedTruths);
                 dareQuestions.removeAll(excludedDares);
                 truthQuestions.addAll(excludedTruths);
                 dareQuestions.addAll(excludedDares);
                 excludedDares.clear();
                 excludedTruths.clear();

             }

    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("it")){

            // Italian kids honours "0", "1", "P" and "S", which load deck ids 24 and 27. Code "S"
            // is shared with the teen and adult Italian branches.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){
                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("P")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 24);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 24);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("S")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 27);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 27);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }
    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.KIDS.getKey()) && language.equals("hi")){

            // For Hindi, "0" fills the pools from DeckRepository group 42 rather than from
            // DeckLoader. showQuestion's refill still uses DeckLoader once a pool empties.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 42, gameMode);
                dareQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 42, gameMode);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }
    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("en")){


            // English teen applies "0" first, then either "7" on its own or any of the codes "1"
            // to "6".
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            // When "7" is present, the null-group questions are merged and codes "1" to "6" are
            // skipped entirely. For example, "0173" yields the full decks plus the null-group
            // questions, with no group-1 or deck-3 merge.
            if(queSelectedList.contains("7")) {

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, null ,gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, null, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }else {

                if(queSelectedList.contains("1")) {

                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1, gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                // Digits "2" to "6" load the deck id of the same number. Each digit is tested on
                // its own, so "0246" merges decks 2, 4 and 6.
                if (queSelectedList.contains("2")){
                    excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 2);
                    excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 2);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }
                if (queSelectedList.contains("3")){
                    excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 3);
                    excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 3);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }
                if (queSelectedList.contains("4")){
                    excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 4);
                    excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 4);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }
                if (queSelectedList.contains("5")){
                    excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 5);
                    excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 5);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }
                if (queSelectedList.contains("6")){
                    excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 6);
                    excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 6);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }
            }

    }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("de")){


            // German teen applies "0" and then one of the two alternatives below.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            // When "D" is selected, the special questions for the mode are merged and codes "1",
            // "8", "9", "A", "B" and "C" are skipped. "D" has no deck id; it is the only code that
            // is loaded with a null group.
            if(queSelectedList.contains("D")){


                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, null, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, null, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
        }else {

            if(queSelectedList.contains("1")){


                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1 ,gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1,gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            // Codes "8" and "9" load deck ids 8 and 9, and letters "A", "B" and "C" load ids 10,
            // 11 and 12. The adult German branch reuses this same mapping.
            if (queSelectedList.contains("8")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 8);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 8);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if (queSelectedList.contains("9")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 9);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 9);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if (queSelectedList.contains("A")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 10);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 10);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }
            if (queSelectedList.contains("B")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 11);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 11);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }
            if (queSelectedList.contains("C")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 12);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 12);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }
        }

        }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("es")){


            // Spanish teen honours "0", "1" and the letters E, F, G, H, J and K, which load deck
            // ids 13, 14, 15, 16, 18 and 19 in that order.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("E")){

                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 13);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 13);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("F")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 14);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 14);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("G")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 15);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 15);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }
            if(queSelectedList.contains("H")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 16);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 16);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("J")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 18);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 18);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("K")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 19);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 19);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

        }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("fr")){


            // French teen honours "0", "1" and the letters T, Y, Z, U, V and X, which load deck
            // ids 28, 33, 34, 29, 30 and 32. The merge order only sets pool order until
            // showQuestion shuffles.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("T")){

                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 28);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 28);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("Y")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 33);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 33);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("Z")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 34);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 34);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("U")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 29);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 29);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }
            if(queSelectedList.contains("V")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 30);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 30);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("X")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 32);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 32);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

        }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("pt")){


            // Portuguese teen honours "0", "1", "M", "N" and "O", which load deck ids 21, 22 and
            // 23.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("M")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 21);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 21);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("N")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 22);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 22);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }
            if(queSelectedList.contains("O")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 23);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 23);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }


        }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("it")){


            // Italian teen honours "0", "1", "Q", "R" and "S", which load deck ids 25, 26 and 27.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

            if(queSelectedList.contains("Q")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 25);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 25);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("R")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 26);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 26);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();

            }

            if(queSelectedList.contains("S")){
                excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 27);
                excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 27);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

        }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.TEEN.getKey()) && language.equals("hi")){


            // Hindi teen fills the pools from DeckRepository group 41 instead of DeckLoader when
            // "0" is selected.
            if(queSelectedList.contains("0")){

                // load all truths and dares of the mode
                truthQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 41, gameMode);
                dareQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 41, gameMode);
            }

            if(queSelectedList.contains("1")){

                excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
                excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
                truthQuestions.removeAll(excludedTruths);
                dareQuestions.removeAll(excludedDares);
                truthQuestions.addAll(excludedTruths);
                dareQuestions.addAll(excludedDares);
                excludedDares.clear();
                excludedTruths.clear();
            }

         }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("en")){


                // Adult English uses the same code set and deck ids as teen English. Only gameMode
                // differs, and it changes the DeckLoader and group loads but not the by-id loads.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("7")) {

                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, null ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, null, gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();
                }else {

                    if(queSelectedList.contains("1")) {

                        excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                        excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1, gameMode);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }

                    if (queSelectedList.contains("2")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 2);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 2);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("3")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 3);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 3);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("4")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 4);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 4);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("5")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 5);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 5);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("6")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 6);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 6);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                }

         }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("de")){


                // Adult German uses the same structure as teen German: "D" merges the null-group
                // questions and skips codes 1, 8, 9, A, B and C.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("D")){


                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, null, gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, null, gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }else {

                if(queSelectedList.contains("1")) {
                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                    if (queSelectedList.contains("8")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 8);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 8);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("9")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 9);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 9);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("A")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 10);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 10);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("B")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 11);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 11);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("C")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 12);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 12);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

            }

           }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("es")){


                // Adult Spanish honours E, F, G, H and J but not K, unlike teen Spanish.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("1")) {

                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                    if (queSelectedList.contains("E")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 13);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 13);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("F")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 14);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 14);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }
                    if (queSelectedList.contains("G")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 15);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 15);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }
                    if (queSelectedList.contains("H")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 16);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 16);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }

                    if (queSelectedList.contains("J")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 18);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 18);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

             }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("fr")){


                // Adult French honours T, Y, U, V and X but not Z, unlike teen French.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("1")) {
                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                    if (queSelectedList.contains("T")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 28);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 28);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("Y")){


                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 33);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 33);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }

                    if (queSelectedList.contains("U")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 29);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 29);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("V")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 30);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 30);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }
                    if (queSelectedList.contains("X")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 32);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 32);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

             }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("pt")){


                // Adult Portuguese uses the same codes and deck ids as teen Portuguese: M, N and O
                // load 21, 22 and 23.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("1")) {

                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(),QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                    if (queSelectedList.contains("M")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 21);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 21);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("N")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 22);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 22);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }

                    if (queSelectedList.contains("O")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 23);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 23);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

             }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("it")){


                // Adult Italian uses the same codes and deck ids as teen Italian: Q, R and S load
                // 25, 26 and 27.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
                    dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
                }

                if(queSelectedList.contains("1")) {
                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1 ,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }

                    if (queSelectedList.contains("Q")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 25);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 25);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }
                    if (queSelectedList.contains("R")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 26);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 26);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();
                    }

                    if (queSelectedList.contains("S")){
                        excludedDares = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.DARE, 27);
                        excludedTruths = DeckRepository.loadQuestionsById(getApplicationContext(), QuestionType.TRUTH, 27);
                        truthQuestions.removeAll(excludedTruths);
                        dareQuestions.removeAll(excludedDares);
                        truthQuestions.addAll(excludedTruths);
                        dareQuestions.addAll(excludedDares);
                        excludedDares.clear();
                        excludedTruths.clear();

                    }

            }else if(queSelectedList != null && gameMode.getKey().equals(GameMode.ADULT.getKey()) && language.equals("hi")){


                // Hindi adult fills the pools from DeckRepository group 40 when "0" is selected.
                if(queSelectedList.contains("0")){

                    // load all truths and dares of the mode
                    truthQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 40, gameMode);
                    dareQuestions = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 40, gameMode);
                }

                if(queSelectedList.contains("1")) {
                    excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1,gameMode);
                    excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1,gameMode);
                    truthQuestions.removeAll(excludedTruths);
                    dareQuestions.removeAll(excludedDares);
                    truthQuestions.addAll(excludedTruths);
                    dareQuestions.addAll(excludedDares);
                    excludedDares.clear();
                    excludedTruths.clear();

                }
        } else {
            // This branch runs when the selection string is null or the mode and language match no
            // branch above. The in-app button is hidden, the full decks are loaded, and group 1 is
            // subtracted without being added back, so those questions are left out of the pools.
            findViewById(R.id.inapp).setVisibility(View.GONE);
            truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
            dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
            excludedDares = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.DARE, 1, gameMode);
            excludedTruths = DeckRepository.loadQuestionsByGroup(getApplicationContext(), QuestionType.TRUTH, 1, gameMode);
            truthQuestions.removeAll(excludedTruths);
            dareQuestions.removeAll(excludedDares);
        }

        // Spin button path: it picks the target slice itself and starts the rotation. The stop
        // listener later turns the landing angle into PlayerTurn.
        findViewById(R.id.spin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before rotateTo so SpinStartListener sees the slice is already chosen and
                // skips its own player selection.
                isSpinning = true;
                // The player index comes from AnalyticsHelper. It is multiplied by degreesPerSlice
                // to give the start and end angles of that player's slice on the wheel.
                int nextPlayerIndex = AnalyticsHelper.nextPlayerIndex();
                // The first argument is a random int from 30 to 90 inclusive, since nextInt(61)
                // yields 0 to 60 and 30 is added. The other two arguments bound the chosen slice.
                // For example, 4 players and index 1 give 90 to 180.
                spinBottleView.rotateTo(new Random().nextInt((90 - 30) + 1) + 30, degreesPerSlice * nextPlayerIndex,
                        degreesPerSlice * (nextPlayerIndex + 1));
                spinBottleView.startRotation();
                // The chosen player is marked played and the list is persisted straight away,
                // before the rotation finishes.
                AnalyticsHelper.players.get(nextPlayerIndex).setPlayed(true);
                AnalyticsHelper.persistPlayers();
            }
        });

        findViewById(R.id.inapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Players are persisted before leaving, as in the other navigation paths here.
                AnalyticsHelper.persistPlayers();
                Intent gotoPlay = new Intent(GamePlayActivity.this, InAppActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that if InAppActivity already runs in this task,
                // the activities above it are finished and that instance is reused.
                gotoPlay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoPlay);
            }
        });

        // Initialize text labels
        spinText = findViewById(R.id.spintext);
        titleText = findViewById(R.id.textView2);
        updateLabels();

        // Runs last, because gamePlayground was looked up near the top of onCreate.
        applyBackground();

    }


    // Background for the game
    private void applyBackground() {
        // The SET_THEME flag defaults to false, which gives the plain background. createDialog
        // reads the same flag, so dialog backgrounds follow the same choice.
        if (PreferenceHelper.getBoolean(GamePlayActivity.this, "SET_THEME",false)) {
            gamePlayground.setBackgroundResource(R.drawable.dare_bg);
        } else {
            gamePlayground.setBackgroundResource(R.drawable.bg);
        }
    }


// Setting up Spin bottle
private void setupSpinner() {
    // Get display dimensions
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // Pixel size of the default display, used to size the square wheel bitmap.
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // heightPixels and widthPixels are the display size in pixels.
    int screenHeight = displayMetrics.heightPixels;
    int screenWidth = displayMetrics.widthPixels;

    // Calculate adaptive size for the spinner
    int spinSize = (screenHeight > screenWidth) ? screenWidth : screenHeight - (2 * AnalyticsHelper.margin);

    // Get layout references
    wheelLayout = findViewById(R.id.view1);
    spinBottleView = findViewById(R.id.spinBottleView);

    // Create bitmap and canvas for wheel
    Bitmap bmp = Bitmap.createBitmap(spinSize, spinSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);

    // Setup paint for drawing
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Create and configure the image view for the wheel
    ImageView img = new ImageView(getApplicationContext());
    // The layout params are exactly spinSize square, the same size as the bitmap, so FIT_CENTER
    // shows it unscaled.
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(spinSize, spinSize);

    // Any exception while building or drawing the wheel is printed, and the wheel is then not
    // added. The listeners below are still attached either way.
    try {
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(rl);
        img.setImageBitmap(bmp);

        // Draw the wheel
        drawWheel(getApplicationContext(), spinSize, canvas, paint);

        // Add wheel to layout
        wheelLayout.addView(img);

    } catch (Exception e) {
        e.printStackTrace();
    }

    // Setup listeners for spin events

    spinBottleView.setOnStartRotatingListener(new SpinStartListener());
    // The stop listener is where a finished rotation becomes a player turn.
    spinBottleView.setOnStopRotatingListener(new SpinningDrawableView.RotationStopListener() {
        @Override
        public void onRotationStop(float angle, float velocity) {
            try {
                // Reset rotation state
                isRotating = false;

                // trackSpin is called on every stop, whether the spin was fast or slow.
                AdsHelper.trackSpin();

                // isSpinning is reset so the next rotation that starts without the button picks
                // its own slice again.
                isSpinning = false;

                // Only process if it's a valid spin
                if (isFastSpin(velocity)) {
                    // Calculate player index based on rotation angle
                    int angleSize = 360 / AnalyticsHelper.players.size();
                    // angle / angleSize is float division, rounded up. An angle of 130 with 3
                    // players gives ceil(1.083) = 2, and an angle of exactly 0 gives 0.
                    Double nextIndex = Math.ceil(angle / angleSize);

                    // Clamp to valid player range

                    if (nextIndex > AnalyticsHelper.players.size()) {
                        // With 7 players, the 51-degree slices cover only 357 degrees. An angle of
                        // 359 gives ceil(7.04) = 8, which is lowered here to 7.
                        nextIndex = new Double(AnalyticsHelper.players.size());
                    }

                    // Store player turn
                    PreferenceHelper.putInt(getApplicationContext(), "PlayerTurn", nextIndex.intValue());

                    // Announce player turn
                    speakTurnPrompt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    System.gc();
}

    /**
     * Static, so the result depends only on the arguments and AnalyticsHelper's shared fields. It
     * paints one wedge per player clockwise from the top. Each wedge gets a fill, an outline and
     * the player's trimmed name rotated along its centre line.
     */
    public static void drawWheel(Context context, int wheelSize, Canvas canvas, Paint paint) {
        // The drawing square runs from inset to wheelSize - inset on both axes. With wheelSize
        // 1000 and inset 10, size is 990, the square spans 10 to 990, and radius is 495.
        final int size = wheelSize - AnalyticsHelper.inset;
        final List<Player> players = AnalyticsHelper.players;

        // Set up drawing area
        RectF area = new RectF(AnalyticsHelper.inset, AnalyticsHelper.inset, size, size);
        int radius = size / 2;
        float startAngle = 270;                 // Start at the top
        // Canvas arc angles run clockwise from the positive x axis. With 4 players the slices
        // start at 270, 360, 450 and 540, and drawArc accepts the values above 360. With no
        // players the sweep is Infinity and the loop does not run.
        final float sweep = (float) 360 / players.size();    // Calculate section size dynamically
        int colorIndex = 0;

        for (Player player : players) {
            // Calculate text position
            double imgAngle = (startAngle + (sweep / 2));    // Place text **at** the center of the slice
            double rotationAdjustment = Math.toRadians(1.75);  // Fix alignment drift
            // Subtracting 1.75 degrees moves each label anchor slightly counter-clockwise from the
            // slice centre.
            double adjustedAngle = Math.toRadians(imgAngle) - rotationAdjustment;

            // The anchor lies 25 px inside the rim along the shifted centre line, measured from
            // (radius, radius). With radius 495 and the first of 4 slices (315 shifted to 313.25
            // degrees), x is about 816.95 and y about 152.7, and intValue truncates these to (816,
            // 152).
            Double x = radius + (radius - 25) * Math.cos(adjustedAngle);
            Double y = radius + (radius - 25) * Math.sin(adjustedAngle);
            int textXPos = x.intValue();
            int textYPos = y.intValue();

            // Set slice color
            paint.setColor(Color.parseColor(AnalyticsHelper.sliceColors.get(colorIndex)));
            paint.setStyle(Paint.Style.FILL);
            // setAlpha comes after setColor because setColor replaces the whole ARGB value,
            // including alpha.
            paint.setAlpha(AnalyticsHelper.sliceAlpha);

            // Draw slice
            canvas.drawArc(area, startAngle, sweep, true, paint);

            // Add outline
            paint.setStyle(Paint.Style.STROKE);
            // The same paint is reused for the outline, with stroke width equal to inset. Style
            // and colour therefore have to be reset before the text is drawn.
            paint.setStrokeWidth(AnalyticsHelper.inset);
            paint.setColor(AnalyticsHelper.strokeColor);
            canvas.drawArc(area, startAngle, sweep, true, paint);

            // Save canvas state before text rotation
            canvas.save();

            // Setup text drawing
            paint.setStyle(Paint.Style.FILL);
            // Text size scales with the wheel's drawing size, so larger screens get larger names.
            paint.setTextSize((size * AnalyticsHelper.textScale) / AnalyticsHelper.textDivisor);
            // The typeface is created from the asset again for each slice. The font file must
            // exist in assets, or createFromAsset fails.
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TruthOrDare1.ttf"));
            paint.setColor(AnalyticsHelper.textColor);

            // Rotate and draw text
            float textAngle = (float) imgAngle - 180;
            // Rotating by the centre angle minus 180 points the text baseline toward the wheel
            // centre, so each name reads from near the rim inward. The pivot is the anchor point.
            canvas.rotate(textAngle, textXPos, textYPos);
            // Names are trimmed and cut to AnalyticsHelper.maxNameLength before drawing.
            canvas.drawText(truncate(player.name, AnalyticsHelper.maxNameLength), textXPos, textYPos, paint);

            // Restore canvas state
            canvas.restore();

            // Update for next slice
            startAngle += sweep;
            // Colour index and start angle advance together, so slice n uses colour n.
            colorIndex++;
        }
    }

    /**
     * Shared builder for the truth-or-dare, question, back and score dialogs. It gives each one no
     * title, no cancel, a background chosen by SET_THEME and the DialogAnimation style.
     */
    private Dialog createDialog(int layout) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog cannot be cancelled, the back key and outside touches do not close
        // it. Only its own buttons, or a key listener such as the score dialog's, dismiss it.
        dialog.setCancelable(false);
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        dialog.setContentView(layout);
        if (PreferenceHelper.getBoolean(GamePlayActivity.this, "SET_THEME",false)) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialogbg);
        } else {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
        }

        // The animation style is set on the window attributes before the dialog is first shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Public wrapper used for every displayed or spoken name, so the same length limit applies
     * everywhere.
     */
    public static String shortName(String name) {
        return truncate(name, AnalyticsHelper.maxNameLength);
    }

    /**
     * Trims, then cuts to len characters when the trimmed name is longer than
     * AnalyticsHelper.maxNameLength. Every caller shown passes that same value as len. With a
     * limit of 8, "  Alexandria " becomes "Alexandr". A null string throws NullPointerException at
     * trim.
     */
    private static String truncate(String string, int len) {
        String s = string.trim();
        if(s.length() > AnalyticsHelper.maxNameLength)
        {
            s = s.substring(0, len);
        }
        return s;
    }

    /**
     * Builds the truth-or-dare dialog once and localizes its two buttons. The buttons then lead
     * into showQuestion with the chosen type.
     */
    private void setupTruthDareDialog() {
        truthDareDialog = createDialog(R.layout.truth_dare);
        truthDareTurnText = truthDareDialog.findViewById(R.id.tv_playerTurnName);
        btnTruth = truthDareDialog.findViewById(R.id.btnTruth);
        btnDare = truthDareDialog.findViewById(R.id.btnDare);

        // Update text based on language
        Context context = LocaleHelper.createLocalizedContext(this, language);
        Resources resources = context.getResources();
        btnTruth.setText(resources.getString(R.string.truth));
        btnDare.setText(resources.getString(R.string.dare));

        // Adjust padding for German text
        if (language.equals("de")) {
            // setPadding takes pixels, so the 100-pixel left shift looks different on different
            // screen densities. It also sets the top, right and bottom padding to 0, replacing any
            // layout padding.
            btnTruth.setPadding(100, 0, 0, 0);
            btnDare.setPadding(100, 0, 0, 0);
        }
        // Adjust padding for Spanish text
        if (language.equals("es")) {
            btnTruth.setPadding(100, 0, 0, 0);
            btnDare.setPadding(100, 0, 0, 0);
        }
        // Adjust padding for Portuguese text
        if (language.equals("pt")) {
            btnTruth.setPadding(100, 0, 0, 0);
            btnDare.setPadding(100, 0, 0, 0);
        }

        // Adjust padding for Italian text
        if (language.equals("it")) {
            // For Italian only the Dare button is shifted; the Truth button keeps its layout
            // padding.
            btnDare.setPadding(100, 0, 0, 0);
        }

        // Each listener stores the choice in selectedType and then calls showQuestion.
        btnTruth.setOnClickListener(new TruthClickListener());
        btnDare.setOnClickListener(new DareClickListener());
    }

    /**
     * selectedType is set before showQuestion so the question dialog's share text matches the
     * choice.
     */
    class TruthClickListener implements View.OnClickListener {
        public void onClick(View v) {
            selectedType = "Truth";
            showQuestion(QuestionType.TRUTH);
        }
    }

    class DareClickListener implements View.OnClickListener {
        public void onClick(View v) {
            selectedType = "Dare";
            showQuestion(QuestionType.DARE);
        }
    }

    /**
     * Runs after a fast spin stops. It increments the turn counter, writes the current player's
     * turn line into the truth-or-dare dialog and shows that dialog. If sound is enabled, it then
     * speaks a localized "truth or dare" question that starts with the player's name.
     */
    public void speakTurnPrompt() {


        try {

            // track turns
            turnCount += 1;

            // The turn lines are hard-coded per language rather than read from resources. Any
            // language not listed gets the English form.
            if (language.equals("de")) {
                truthDareTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s wende");
            } else if (language.equals("es")) {
                truthDareTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s turno");
            } else if (language.equals("hi")) {
                truthDareTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + " की बारी");
            } else if (language.equals("fr")) {
                truthDareTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s tourner");
            } else if (language.equals("pt")) {
                truthDareTurnText.setText("A vez de " + shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name));
            }else if (language.equals("it")) {
                truthDareTurnText.setText("È il turno di " + shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name));
            } else {
                truthDareTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s turn");
            }

            // showDialog skips the call when the activity is finishing.
            showDialog(truthDareDialog);

            // Check if speech is enabled
            if (!PreferenceHelper.isSoundEnabled(this)) {
                // This return inside the try ends the method before the speech block. Any
                // exception while building the text or showing the dialog also returns, so no
                // speech follows a failed prompt.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // speak the prompt
            if(language.equals("de")){
                // Each spoken prompt is the trimmed name plus a fixed question in the current
                // language. Any language not listed is spoken in English.
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", Wahrheit oder Pflicht?");
            } else if (language.equals("es")) {
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", ¿Verdad o reto?");
            }  else if (language.equals("fr")) {
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", Action ou Vérité?");
            } else if (language.equals("pt")) {
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", Verdade ou desafio?");
            }else if (language.equals("it")) {
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", Obbligo o verità?");
            } else  if (language.equals("hi")){
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", सच या हिम्मत?");
            }else {
                TtsHelper.speak(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + ", Truth Or Dare?");
            }

        } catch (Exception e) {
            // speech failures are ignored
        }

    }

    /**
     * A spin counts as fast when its velocity reaches the threshold in either direction. With a
     * threshold of 500, both 500 and -650 pass and 499 does not.
     */
    private static boolean isFastSpin(float velocity) {
        return velocity >= AnalyticsHelper.fastSpinThreshold || velocity <= -AnalyticsHelper.fastSpinThreshold;
    }

    /**
     * The players are persisted and the back dialog is dismissed in both cases. Only when
     * closeApplication is true does it go on to open MainActivity; otherwise play continues.
     */
    private void exitGame(boolean closeApplication) {
        AnalyticsHelper.persistPlayers();
        backDialog.dismiss();
        if (closeApplication) {
            AnalyticsHelper.openActivity(this, MainActivity.class, true);
        }
    }

    /**
     * Persists the players, swaps the truth-or-dare dialog for the question dialog, and draws one
     * question of the requested type from its pool.
     */
    private void showQuestion(QuestionType type) {
        AnalyticsHelper.persistPlayers();
        truthDareDialog.dismiss();

        // Translate "'s turn" text based on language
        if (language.equals("de")) {
            // The same per-language turn line as in speakTurnPrompt is written into the question
            // dialog's header.
            playerTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s wende");
        } else if (language.equals("es")) {
            playerTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s turno");
        } else if (language.equals("hi")) {
            playerTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + " की बारी");
        } else if (language.equals("fr")) {
            playerTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s tourner");
        } else if (language.equals("pt")) {
            playerTurnText.setText("A vez de " + shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name));
        }else if (language.equals("it")) {
            playerTurnText.setText("È il turno di " + shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name));
        }else {
            playerTurnText.setText(shortName(AnalyticsHelper.currentPlayer(getApplicationContext()).name) + "'s turn");
        }

        Question question;

        // Both pools are refilled when empty, not only the requested one. The refill loads the
        // whole mode deck from DeckLoader, so the deck codes applied in onCreate no longer shape a
        // refilled pool. Hindi pools switch from the DeckRepository groups to DeckLoader at that
        // point.
        if (dareQuestions.isEmpty()) {
            dareQuestions = DeckLoader.load(gameMode, QuestionType.DARE, language);
        }
        if (truthQuestions.isEmpty()) {
            truthQuestions = DeckLoader.load(gameMode, QuestionType.TRUTH, language);
        }

        // Shuffling and then taking the first element gives a uniform random pick. The pool must
        // be a modifiable list.
        Collections.shuffle(type == QuestionType.DARE ? dareQuestions : truthQuestions);
        Iterator<Question> iterator = (type == QuestionType.DARE ? dareQuestions : truthQuestions).iterator();

        // If DeckLoader returned an empty list, next throws NoSuchElementException here.
        question = iterator.next();
        // Removing the drawn question means it cannot come up again until its pool runs empty and
        // is reloaded.
        iterator.remove();
        questionText.setText(question.text);

        // The dialog is shown before speech starts, so the text is on screen while it is read.
        showDialog(questionDialog);

        // Check if speech is enabled
        if (PreferenceHelper.isSoundEnabled(this)) {
            try {
                // TtsHelper reads the question text aloud.
                TtsHelper.speak(question.text);
            } catch (Exception e) {
                // Handle exception silently when text-to-speech is not available
            }
        }
    }

    /**
     * Builds the back-press confirmation once, with its localized message. No keeps playing; Yes
     * clears the ad flag and leaves.
     */
    private void setupBackDialog() {
        backDialog = createDialog(R.layout.back_pressd_dialog);
        TextView exitMessage = backDialog.findViewById(R.id.exit_msg);

        // Update text based on language
        Context context = LocaleHelper.createLocalizedContext(this, language);
        Resources resources = context.getResources();
        exitMessage.setText(resources.getString(R.string.exitmsg));

        ImageButton yes = backDialog.findViewById(R.id.backYes);
        ImageButton no = backDialog.findViewById(R.id.backNo);
        // Each button has its own listener class, and both end in exitGame.
        no.setOnClickListener(new BackNoListener());
        yes.setOnClickListener(new BackYesListener());
    }

    /**
     * No only persists the players and closes the dialog, then play continues.
     */
    class BackNoListener implements View.OnClickListener {
        public void onClick(View v) {
            exitGame(false);
        }
    }

    class BackYesListener implements View.OnClickListener {
        public void onClick(View v) {
            // The session ad flag is written as false before leaving for the main screen.
            PreferenceHelper.putBoolean(GamePlayActivity.this, "TURN_OFF_ADS_FOR_CURRENT_SESSION", false);
            exitGame(true);
        }
    }

    /**
     * Builds the question dialog once: the turn header, the question text, Forfeit and Done with
     * localized captions, and a share button.
     */
    private void setupQuestionDialog() {
        questionDialog = createDialog(R.layout.question_layout);
        playerTurnText = questionDialog.findViewById(R.id.tv_playerTurnName);
        questionText = questionDialog.findViewById(R.id.tv_question);
        btnForfeit = questionDialog.findViewById(R.id.btnForfeit);
        btnDone = questionDialog.findViewById(R.id.btnDone);
        cryingText = questionDialog.findViewById(R.id.cryingtext);
        grinningText = questionDialog.findViewById(R.id.grinningtext);

        // Update text based on language
        Context context = LocaleHelper.createLocalizedContext(this, language);
        Resources resources = context.getResources();
        cryingText.setText(resources.getString(R.string.forfeit));
        grinningText.setText(resources.getString(R.string.done));

        // Both buttons add a score through addScore, which also dismisses this dialog.
        btnForfeit.setOnClickListener(new ForfeitClickListener());
        btnDone.setOnClickListener(new DoneClickListener());

        // share
        shareButton = questionDialog.findViewById(R.id.share);
        // Captures the window root that holds the share button, so the screenshot shows this
        // dialog. saveScreenshot writes it to the app cache, and shareImage sends the cached
        // Screenshot.png through the FileProvider.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String FILE_PATH_SCREENSHOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
                saveScreenshot(captureView(v), "TruthOrDare.png");
                File file = new File(FILE_PATH_SCREENSHOT, "TruthOrDare.png");
                String shareTitle = "Hey, I dare you to complete this task of Truth or Dare Game.";
                // "Truth".equals does not throw on null. If selectedType is null or "Dare", the
                // dare message is kept.
                if ("Truth".equals(selectedType)) {
                    shareTitle = "Hey, I have one question for you and you have to answer me correctly. Its just a game so, Don't lie.";
                }
                // The store listing link is built from this app's package name.
                String shareLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareImage(file, "Share Challenge on", shareTitle, shareLink);
            }
        });
    }

    /**
     * Forfeit adds 0 points. addScore still rewrites the unchanged score and dismisses the
     * question dialog.
     */
    class ForfeitClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                // Speech is stopped first so a question being read aloud does not keep playing
                // after the answer. Any error from TtsHelper is ignored.
                TtsHelper.stopSpeech();
            } catch (Exception e) {

            }
            AdsHelper.trackForfeit(getApplicationContext());
            addScore(0);
            actionCount++;
            // The counter is shared with Done, so any mix of ten answers opens the confirm dialog.
            // Six Done and four Forfeit presses, for example, open it on the tenth.
            if (actionCount == 10) {
                showConfirmDialog();
                actionCount = 0;
            }
        }
    }

    /**
     * Done adds 1 point to the current player through addScore. Otherwise it does the same steps
     * as Forfeit.
     */
    class DoneClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                TtsHelper.stopSpeech();
            } catch (Exception e) {

            }
            AdsHelper.trackDone(getApplicationContext());
            // A stored score of 3 becomes 4 here.
            addScore(1);
            actionCount++;
            if (actionCount == 10) {
                showConfirmDialog();
                actionCount = 0;
            }
        }
    }

    /**
     * Builds the score dialog once over the shared players list, with a localized title, a back
     * button, a key listener and a share button.
     */
    private void setupScoreDialog() {
        scoreDialog = createDialog(R.layout.score_layout);
        scoreList = scoreDialog.findViewById(R.id.lvScoreCard);
        scoreTurnText = scoreDialog.findViewById(R.id.tv_playerTurnName);
        scoreList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, so it can
        // skip relayout on updates.
        scoreList.setHasFixedSize(true);

        // Update text based on language
        Context context = LocaleHelper.createLocalizedContext(this, language);
        Resources resources = context.getResources();
        scoreTurnText.setText(resources.getString(R.string.score_board));

        ImageButton btnBack = scoreDialog.findViewById(R.id.btnBack);
        // The adapter gets the shared list itself. openScore calls refresh just before showing so
        // the stored scores are current.
        scoreAdapter = new ScoreAdapter(getApplicationContext(), AnalyticsHelper.players);
        scoreList.setAdapter(scoreAdapter);

        btnBack.setOnClickListener(new ScoreBackClickListener());
        // The key listener below consumes every key while this dialog is showing.
        scoreDialog.setOnKeyListener(new ScoreKeyListener());
        // share
        shareButton = scoreDialog.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capture-and-share path as the question dialog, with a fixed score message.
                String FILE_PATH_SCREENSHOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
                saveScreenshot(captureView(v), "TruthOrDare.png");
                File file = new File(FILE_PATH_SCREENSHOT, "TruthOrDare.png");
                String shareTitle = "Hey, We just had awesome fun with truth or dare game. Check out our score, Is it Awesome?";
                String shareLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareImage(file, "Share Challenge on", shareTitle, shareLink);
            }
        });
    }

    /**
     * The back button persists the players before closing the scoreboard.
     */
    class ScoreBackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AnalyticsHelper.persistPlayers();
            scoreDialog.dismiss();
        }
    }

    /**
     * Returns true for every key, so all key events are consumed while the score dialog shows.
     * Back closes it without persisting, unlike the back button above.
     */
    class ScoreKeyListener implements DialogInterface.OnKeyListener {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                scoreDialog.dismiss();
            }
            return true;
        }
    }

    /**
     * super is never called, so the system back action never finishes this activity directly.
     * Leaving goes through the back dialog, and back presses are ignored while the bottle rotates.
     */
    @Override
    public void onBackPressed() {
        if (!isRotating) {
            showDialog(backDialog);
        }
    }

    /**
     * Empty: the engine's init result is not used, because prompts are spoken through TtsHelper.
     */
    @Override
    public void onInit(int status) {
    }

    /**
     * Skips null dialogs and does nothing once the activity is finishing. Showing a dialog for a
     * closing activity can raise WindowManager.BadTokenException.
     */
    private void showDialog(Dialog dialog) {
        if(dialog != null && !isFinishing()){
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped and shut down before super.onDestroy so its resources are released
        // with the activity.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Takes a View so it can act as a click handler. It persists the players before the bottle is
     * spun, and does nothing while rotating.
     */
    public void changeBottle(View v) {
        // Only when the bottle is not rotating
        if (!isRotating) {
            AnalyticsHelper.persistPlayers();
            spinBottleView.spin();
        }
    }

    /**
     * Persists the players and refreshes the adapter before showing, so the scoreboard reflects
     * the stored scores.
     */
    public void openScore(View v) {
        // Only when the bottle is not rotating
        if (!isRotating) {
            AnalyticsHelper.persistPlayers();
            scoreAdapter.refresh();
            showDialog(scoreDialog);
        }
    }

    /**
     * A new dialog is built on each call with the CustomDialog style rather than through
     * createDialog, so SET_THEME does not affect it. Yes leads to the rate dialog and "not really"
     * leads to the feedback dialog.
     */
    public void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.CustomDialog);
        confirmDialog.setContentView(R.layout.dialog1);
        TextView noText = confirmDialog.findViewById(R.id.notreallytext);
        TextView yesText = confirmDialog.findViewById(R.id.yestext);
        confirmDialog.setCancelable(false);
        // The listeners are attached after show. Clicks only arrive later on the main thread, so
        // this order works.
        confirmDialog.show();
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
                confirmDialog.dismiss();
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Non-cancellable dialog that either opens the store page for this package through ACTION_VIEW
     * or just closes.
     */
    public void showRateDialog() {

        final Dialog rateUs = new Dialog(this, R.style.CustomDialog);
        rateUs.setContentView(R.layout.dialog2);
        TextView noText = rateUs.findViewById(R.id.nothanks);
        TextView yesText = rateUs.findViewById(R.id.oksoure);
        rateUs.setCancelable(false);
        rateUs.show();
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only after startActivity returns.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                rateUs.dismiss();
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs.dismiss();
            }
        });
    }

    /**
     * Non-cancellable dialog that offers an email compose screen with a fixed subject.
     */
    public void showFeedbackDialog() {
        final Dialog feedbackDialog = new Dialog(this, R.style.CustomDialog);
        feedbackDialog.setContentView(R.layout.dialog3);
        TextView noText = feedbackDialog.findViewById(R.id.nothanks);
        TextView yesText = feedbackDialog.findViewById(R.id.oksoure);
        feedbackDialog.setCancelable(false);
        feedbackDialog.show();
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the mailto intent, ActivityNotFoundException is swallowed.
                // dismiss is then skipped, so the dialog stays open.
                try {
                    Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@studio.example"));
                    send.putExtra(Intent.EXTRA_SUBJECT, "Truth Or Dare FeedBack");
                    startActivity(send);
                    feedbackDialog.dismiss();
                } catch (ActivityNotFoundException anf) {
                }
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
    }

    /**
     * Reads the current player's stored score, adds point and writes it back under the player's
     * key. For example, 3 plus 1 stores 4, while 3 plus 0 rewrites 3. It then dismisses the
     * question dialog, so both answer buttons close it.
     */
    public void addScore(int point) {
        Player current = AnalyticsHelper.currentPlayer(getApplicationContext());
        String key = current.getKey();
        PreferenceHelper.putInt(getApplicationContext(), key, PreferenceHelper.getInt(getApplicationContext(), key) + point);
        questionDialog.dismiss();
    }

    public Bitmap captureView(View view) {
        // The root of the window holding the view is captured, which for a dialog button is the
        // dialog's own window.
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        // A copy is made because the drawing cache is released once it is disabled on the next
        // line.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void saveScreenshot(Bitmap bitmap, String filePath) {
        // The image always goes to images/Screenshot.png under the app cache directory, and each
        // share overwrites the previous file.
        File imageFileFolder = new File(this.getCacheDir(), "images");
        try {
            imageFileFolder.mkdirs();
            File f = new File(imageFileFolder + "/" + "Screenshot.png");
            FileOutputStream stream = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            // An IOException is printed, and shareImage then sends whatever file is already in the
            // cache, if any.
            e.printStackTrace();
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI. getUriForFile
     * throws if the authority or path does not match the provider declared for the app.
     */
    private void shareImage(File file, String shareVia, String shareTitle, String shareLink) {
        // The URI always points at the cached Screenshot.png that saveScreenshot writes.
        Uri uri = FileProvider.getUriForFile(this, "com.lorletec.truthordare.noads.fileprovider", new File(new File(getCacheDir(), "images"), "Screenshot.png"));
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the provider, based on the file name.
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            // Subject and body get the same title-plus-link text, so apps that read only one of
            // them still show the message.
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle + "\n" + shareLink);
            intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareLink);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the target app for every share.
            startActivity(Intent.createChooser(intent, "Choose an app"));
        }
    }

    /**
     * Delegates to MainActivity, which updates both the setting and the given icon.
     */
    public void toggleSound(View v) {
        MainActivity.toggleSoundSetting((ImageView) v);
    }

    /**
     * Listener for when the spin starts
     */
    class SpinStartListener implements SpinningDrawableView.RotationStartListener {
        /**
         * Fires when the view starts rotating. It marks the activity as rotating and, for fast
         * starts that did not come from the spin button, picks the next player and aims the
         * rotation at that slice.
         */
        @Override
        public void onRotationStart(float velocity) {
            // Set for every start, fast or slow. Only the stop listener clears it.
            isRotating = true;

            if (isFastSpin(velocity)) {
                // trackClick is called only for fast starts.
                AnalyticsHelper.trackClick(getApplicationContext());
                if (!isSpinning) {
                    // This runs only when the button did not already choose, so exactly one player
                    // is picked per spin. The random first argument and slice bounds are built the
                    // same way as in the spin button path.
                    int nextPlayerIndex = AnalyticsHelper.nextPlayerIndex();
                    spinBottleView.rotateTo(new Random().nextInt((90 - 30) + 1) + 30, degreesPerSlice * nextPlayerIndex, degreesPerSlice * (nextPlayerIndex + 1));
                    AnalyticsHelper.players.get(nextPlayerIndex).setPlayed(true);
                    AnalyticsHelper.persistPlayers();
                }
            } else {
                // A slow start shows a "Retry" snackbar for 1000 ms. When that rotation stops, the
                // stop listener also sees a slow velocity and assigns no turn.
                Snackbar.make(spinBottleView, "Retry", 1000).show();
            }
        }
    }
}
