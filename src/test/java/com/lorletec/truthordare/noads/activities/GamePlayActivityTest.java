/*
 * Drives the game screen through spins, turn dialogs, scoring and pool building. start() writes
 * the mode, language and deck code to preferences, stores the named players only if none are
 * stored yet, and builds GamePlayActivity. spin() clicks spin, idles the looper and reads the
 * "PlayerTurn" the activity stored, which is 1-based. The chosen player is found through the
 * played flags in AnalyticsHelper.players, and dialogs are reached through
 * ShadowDialog.getLatestDialog or the activity's own fields. Reflection reaches TtsHelper's static
 * engine and the bottle's private stop listener.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.view.SpinningDrawableView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import constants.GameMode;
import constants.QuestionType;
import database.DeckLoader;
import database.DeckRepository;
import models.Player;
import models.Question;
import utils.AnalyticsHelper;
import utils.PreferenceHelper;
import utils.TtsHelper;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private GamePlayActivity start(String mode, String language, String decks, String... names) {
        PreferenceHelper.putString(app, "GameMode", mode);
        PreferenceHelper.putString(app, "SELECTED_LANGUAGE", language);
        PreferenceHelper.putString(app, "SELECTED_DECKS", decks);
        // Later calls in one test pass no names and reuse the players already stored; names passed
        // when players already exist are ignored.
        if (DeckRepository.getPlayers(app).isEmpty()) {
            for (String name : names) {
                DeckRepository.addPlayer(app, new Player(name));
            }
        }
        return Robolectric.buildActivity(GamePlayActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int spin(GamePlayActivity activity) {
        activity.findViewById(R.id.spin).performClick();
        idle();
        // The turn is 1-based: players index 0 is stored as 1. spinTruthDoneAndScoreBoard asserts
        // chosen + 1, and the seven-player case expects 7.
        return PreferenceHelper.getInt(activity, "PlayerTurn");
    }

    private static int chosenIndex() {
        // -1 means no player is marked played. A second marked player fails the assertEquals, so
        // at most one may be played. In everyPlayerPlaysOncePerRound this holds only on the first
        // turn of a new round.
        int chosen = -1;
        for (int i = 0; i < AnalyticsHelper.players.size(); i++) {
            if (AnalyticsHelper.players.get(i).played) {
                assertEquals(-1, chosen);
                chosen = i;
            }
        }
        return chosen;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<Question> questions) {
        List<String> result = new ArrayList<>();
        for (Question question : questions) {
            result.add(question.text);
        }
        return result;
    }

    private static List<String> teenTruths(String language) {
        return texts(DeckLoader.load(GameMode.TEEN, QuestionType.TRUTH, language));
    }

    private static List<String> plus(List<String> list, String... more) {
        List<String> result = new ArrayList<>(list);
        result.addAll(Arrays.asList(more));
        return result;
    }

    private void card(String text, int deck, GameMode mode) {
        DeckRepository.addQuestion(app, new Question(text, QuestionType.TRUTH, deck, mode));
    }

    /**
     * Reads TtsHelper's private static field "textToSpeech" by name, so renaming the field breaks
     * this helper. Robolectric's shadow of the returned engine records the texts spoken.
     */
    private static TextToSpeech speechEngine() throws Exception {
        Field field = TtsHelper.class.getDeclaredField("textToSpeech");
        field.setAccessible(true);
        return (TextToSpeech) field.get(null);
    }

    /** Spin lands in the chosen player's slice, Truth shows a card, Done/Forfeit score, score board shows it. */
    @Test
    public void spinTruthDoneAndScoreBoard() {
        GamePlayActivity activity = start("TEEN", "en", "01", "Ann", "Bob", "Cid");
        int index = spin(activity);
        int chosen = chosenIndex();
        float angle = activity.spinBottleView.getRotation();
        // With three players each slice is 360 / 3 = 120 degrees. A player at index 1 must
        // therefore stop between 120 and 240 degrees, and the stored turn is that index plus one,
        // here 2.
        assertTrue(angle >= chosen * 120f && angle < (chosen + 1) * 120f);
        assertEquals(chosen + 1, index);
        Player first = AnalyticsHelper.players.get(chosen);
        Dialog turn = ShadowDialog.getLatestDialog();
        assertTrue(turn.isShowing());
        assertEquals(first.name + "'s turn", text(turn, R.id.tv_playerTurnName));

        turn.findViewById(R.id.btnTruth).performClick();
        idle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertFalse(turn.isShowing());
        assertTrue(question.isShowing());
        // The test does not fix which card is drawn, so it only checks that the card is one of the
        // built-in TEEN English truths.
        assertTrue(teenTruths("en").contains(text(question, R.id.tv_question)));
        question.findViewById(R.id.btnDone).performClick();
        // Done adds one to the score stored under the player's getKey(). On the next turn Forfeit
        // leaves that second player at 0 and the first player still at 1.
        assertEquals(1, PreferenceHelper.getInt(app, first.getKey()));
        assertFalse(question.isShowing());

        spin(activity);
        Player second = AnalyticsHelper.players.get(PreferenceHelper.getInt(app, "PlayerTurn") - 1);
        // This turn uses the activity's btnTruth and btnForfeit fields directly, without going
        // through the turn dialog.
        activity.btnTruth.performClick();
        activity.btnForfeit.performClick();
        assertEquals(0, PreferenceHelper.getInt(app, second.getKey()));
        assertEquals(1, PreferenceHelper.getInt(app, first.getKey()));

        activity.openScore(null);
        idle();
        RecyclerView rows = activity.scoreDialog.findViewById(R.id.lvScoreCard);
        // The score list is measured and laid out by hand at 800 by 1200 so its rows exist as
        // child views. Rows follow the players list order, so the child at chosen is the player
        // who scored.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1200);
        assertTrue(activity.scoreDialog.isShowing());
        assertEquals(3, rows.getChildCount());
        View row = rows.getChildAt(chosen);
        assertEquals(first.name, ((TextView) row.findViewById(R.id.tv_score_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_score_value)).getText().toString());
    }

    /** A slow fling on the bottle shows "Retry" and stores no turn. */
    @Test
    public void slowFlingAsksForRetry() {
        GamePlayActivity activity = start("TEEN", "en", "01", "Ann", "Bob");
        SpinningDrawableView bottle = activity.spinBottleView;
        long t = SystemClock.uptimeMillis();
        // Starts 100 px right of the bottle's centre and moves down 6 px every 20 ms, about 60 px
        // over 220 ms. The test expects this slow drag to start no spin.
        float x = bottle.getWidth() / 2f + 100;
        float y = bottle.getHeight() / 2f;
        bottle.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            bottle.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 6, 0));
        }
        bottle.onTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 60, 0));
        idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals("Retry", snackbar.getText().toString());
        // Uses contains rather than getInt, because getInt would also read 0 for a missing key.
        assertFalse(app.getSharedPreferences("truthordare", 0).contains("PlayerTurn"));
        assertFalse(activity.isRotating);
    }

    /** Back shows the exit dialog; No closes it and stays, Yes opens MainActivity and finishes. */
    @Test
    public void backDialogNoStaysYesLeaves() {
        GamePlayActivity activity = start("TEEN", "en", "01", "Ann", "Bob");
        activity.onBackPressed();
        assertTrue(activity.backDialog.isShowing());
        activity.backDialog.findViewById(R.id.backNo).performClick();
        assertFalse(activity.backDialog.isShowing());
        assertFalse(activity.isFinishing());
        // getNextStartedActivity returns null when nothing was started, so No must close the
        // dialog without leaving the screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        activity.backDialog.findViewById(R.id.backYes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** With sound on the turn and the question are spoken; with sound off nothing is. */
    @Test
    public void speaksTurnAndQuestionOnlyWithSound() throws Exception {
        GamePlayActivity activity = start("TEEN", "en", "01", "Ann", "Bob", "Cid");
        TextToSpeech engine = speechEngine();
        spin(activity);
        // The current player is read after the spin; the spoken prompt must be "<name>, Truth Or
        // Dare?".
        String name = AnalyticsHelper.currentPlayer(app).name;
        assertEquals(name + ", Truth Or Dare?", shadowOf(engine).getLastSpokenText());
        activity.btnTruth.performClick();
        assertEquals(activity.questionText.getText().toString(), shadowOf(engine).getLastSpokenText());
        activity.btnDone.performClick();

        // The click turns the stored sound flag off. The number of spoken texts is then recorded,
        // and it must not grow through another spin and Truth, even though the question dialog
        // still opens.
        activity.imgSound.performClick();
        assertFalse(PreferenceHelper.isSoundEnabled(app));
        int spoken = shadowOf(engine).getSpokenTextList().size();
        spin(activity);
        activity.btnTruth.performClick();
        assertTrue(activity.questionDialog.isShowing());
        assertEquals(spoken, shadowOf(engine).getSpokenTextList().size());
    }

    /** Pool building per mode, language and deck code, including Hindi tiers and the fallback branch. */
    @Test
    public void poolsFollowModeLanguageAndDecks() {
        // Five TRUTH cards, spread over modes and decks, give each deck code below something to
        // include or leave out.
        card("Teen custom", 1, GameMode.TEEN);
        card("Kids custom", 1, GameMode.KIDS);
        card("Teen pack 40", 40, GameMode.TEEN);
        card("Bought 2", 2, GameMode.DEFAULT);
        card("Hindi teen 41", 41, GameMode.TEEN);

        // With "01" in English the pool is the built-in TEEN truths in order plus only the TEEN
        // deck-1 card; the KIDS, DEFAULT-mode and higher-deck cards stay out, and the inapp view
        // is visible.
        GamePlayActivity activity = start("TEEN", "en", "01", "Ann", "Bob");
        assertEquals(plus(teenTruths("en"), "Teen custom"), texts(activity.truthQuestions));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inapp).getVisibility());

        // "027" adds the TEEN cards from decks 40 and 41 after the deck-1 card. No names are
        // passed because the players from the first start remain.
        activity = start("TEEN", "en", "027");
        assertEquals(plus(teenTruths("en"), "Teen custom", "Teen pack 40", "Hindi teen 41"), texts(activity.truthQuestions));

        // "0D" in German adds the same three custom cards after the German built-ins.
        activity = start("TEEN", "de", "0D");
        assertEquals(plus(teenTruths("de"), "Teen custom", "Teen pack 40", "Hindi teen 41"), texts(activity.truthQuestions));

        // "02" brings in the DEFAULT-mode deck-2 card and leaves out the TEEN deck-1 card.
        activity = start("TEEN", "en", "02");
        assertEquals(plus(teenTruths("en"), "Bought 2"), texts(activity.truthQuestions));

        // Hindi with "0" gives only the TEEN deck-41 card and no built-ins.
        activity = start("TEEN", "hi", "0");
        assertEquals(Arrays.asList("Hindi teen 41"), texts(activity.truthQuestions));

        List<String> builtIn = teenTruths("en");
        // A custom TEEN deck-1 card copies the first built-in text. In Russian with "01" the pool
        // must be the English built-in list without that first entry and with no custom cards, and
        // the inapp view is GONE.
        card(builtIn.get(0), 1, GameMode.TEEN);
        activity = start("TEEN", "ru", "01");
        assertEquals(View.GONE, activity.findViewById(R.id.inapp).getVisibility());
        assertEquals(builtIn.subList(1, builtIn.size()), texts(activity.truthQuestions));
    }

    /** An empty pool is refilled from DeckLoader when a question is shown. */
    @Test
    public void emptyPoolRefillsFromBuiltInDeck() {
        // With deck code "1" the truth pool is expected to start empty. Showing one card then
        // fills it from DeckLoader and takes the shown card out, leaving the built-in count minus
        // one.
        GamePlayActivity activity = start("TEEN", "en", "1", "Ann", "Bob");
        assertTrue(activity.truthQuestions.isEmpty());
        spin(activity);
        activity.btnTruth.performClick();
        assertTrue(teenTruths("en").contains(activity.questionText.getText().toString()));
        assertEquals(teenTruths("en").size() - 1, activity.truthQuestions.size());
    }

    /** A stop angle past the last whole slice is clamped to the last player. */
    @Test
    public void stopNear360ClampsToLastPlayer() throws Exception {
        GamePlayActivity activity = start("TEEN", "en", "01", "P1", "P2", "P3", "P4", "P5", "P6", "P7");
        // Reads the bottle's private listener so a stop angle can be passed in directly instead of
        // animating a spin.
        Field field = SpinningDrawableView.class.getDeclaredField("stopListener");
        field.setAccessible(true);
        ((SpinningDrawableView.RotationStopListener) field.get(activity.spinBottleView)).onRotationStop(359.5f, 600f);
        assertEquals(7, PreferenceHelper.getInt(app, "PlayerTurn"));
        assertEquals("P7's turn", activity.truthDareTurnText.getText().toString());
    }

    /** nextPlayerIndex picks every player once per round, then starts a new round. */
    @Test
    public void everyPlayerPlaysOncePerRound() {
        GamePlayActivity activity = start("TEEN", "en", "01", "P1", "P2", "P3", "P4", "P5", "P6");
        // Six spins with six players must produce each turn from 1 to 6 once. The seventh spin
        // starts a new round, and chosenIndex must then find exactly one played player, which
        // shows the flags were cleared.
        Set<Integer> turns = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            turns.add(spin(activity));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), turns);
        int turn = spin(activity);
        assertEquals(turn - 1, chosenIndex());
    }
}
