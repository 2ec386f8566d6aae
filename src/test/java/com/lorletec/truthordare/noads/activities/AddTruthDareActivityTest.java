/*
 * Checks the screen for adding custom truths or dares. start() stores the mode under "GameMode"
 * and puts the QuestionType in the intent before setup() runs, so both are in place when the
 * activity is created. Items reach storage either directly through store() or through the screen's
 * add button. Each test then compares DeckRepository's questions with the rows the list shows. The
 * tests expect the list to hold only deck-1 items of the screen's type for the current mode.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import constants.GameMode;
import constants.QuestionType;
import database.DeckRepository;
import models.Question;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AddTruthDareActivityTest {

    private static AddTruthDareActivity start(String mode, QuestionType type) {
        // The mode is stored as the enum constant's name, such as "ADULT", and the screen is
        // expected to read it back when it opens.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "GameMode", mode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTruthDareActivity.class)
                .putExtra("QuestionType", type);
        return Robolectric.buildActivity(AddTruthDareActivity.class, intent).setup().get();
    }

    private static void add(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.etxPlayer)).setText(text);
        activity.findViewById(R.id.btnAdd).performClick();
    }

    private static RecyclerView list(Activity activity) {
        return ListLayout.laidOut(activity.findViewById(R.id.lv_truthDares));
    }

    /**
     * Reads the text of row i. That row must exist as a child view, or getChildAt returns null and
     * this throws.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_truth_dare_text)).getText().toString();
    }

    /**
     * Always stores DARE items. The one TRUTH item in modeButtonsListThatModesItems is added
     * separately to show that the DARE screen leaves it out.
     */
    private static void store(String text, int deck, GameMode mode) {
        DeckRepository.addQuestion(RuntimeEnvironment.getApplication(), new Question(text, QuestionType.DARE, deck, mode));
    }

    /** Added text is stored trimmed with deck 1 and the stored mode, and listed. */
    @Test
    public void addStoresForStoredModeAndListsIt() {
        AddTruthDareActivity activity = start("ADULT", QuestionType.TRUTH);
        add(activity, "  Secret  ");
        List<Question> stored = DeckRepository.getAllQuestions(activity);
        assertEquals(1, stored.size());
        assertEquals("Secret", stored.get(0).text);
        assertEquals(QuestionType.TRUTH, stored.get(0).type);
        // Deck 1 is what the screen stamps on every item it adds. The mode comes from the stored
        // "ADULT", not from the question type.
        assertEquals(1, stored.get(0).deckId);
        assertEquals(GameMode.ADULT, stored.get(0).gameMode);
        assertEquals("Secret", row(list(activity), 0));
        assertEquals("", ((TextView) activity.findViewById(R.id.etxPlayer)).getText().toString());
    }

    /** Empty text is refused with "Please enter text" and nothing is stored. */
    @Test
    public void emptyTextIsRefused() {
        AddTruthDareActivity activity = start("KIDS", QuestionType.DARE);
        add(activity, "  ");
        // add() only clicks; the snackbar appears once posted work runs, so the looper is idled
        // before looking it up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please enter text", snackbar.getText().toString());
        assertEquals(0, DeckRepository.getAllQuestions(activity).size());
    }

    /** The mode buttons list that mode's deck-1 items of the screen's type, and later adds use that mode. */
    @Test
    public void modeButtonsListThatModesItems() {
        store("kid dare", 1, GameMode.KIDS);
        store("teen dare", 1, GameMode.TEEN);
        store("adult dare", 1, GameMode.ADULT);
        // "pack dare" is TEEN but in deck 2, and "teen truth" is deck 1 but a TRUTH. Because each
        // mode's list must still hold exactly one item, both the deck filter and the type filter
        // are checked.
        store("pack dare", 2, GameMode.TEEN);
        DeckRepository.addQuestion(RuntimeEnvironment.getApplication(), new Question("teen truth", QuestionType.TRUTH, 1, GameMode.TEEN));
        AddTruthDareActivity activity = start("ADULT", QuestionType.DARE);
        // The screen opens in ADULT from preferences, so before any button is clicked only "adult
        // dare" is listed.
        assertEquals("adult dare", row(list(activity), 0));
        // buttons and texts are parallel arrays, so clicking buttons[i] must list texts[i]. Going
        // from ADULT to teen, kids and back to adult also checks that returning to a mode reloads
        // its items.
        int[] buttons = {R.id.teen, R.id.kids, R.id.adult};
        String[] texts = {"teen dare", "kid dare", "adult dare"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            RecyclerView list = list(activity);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(texts[i], row(list, 0));
        }
        // After teen is selected, the add is stored under TEEN deck 1, so TEEN deck-1 dares go
        // from one ("teen dare") to two. "pack dare" in deck 2 is not counted.
        activity.findViewById(R.id.teen).performClick();
        add(activity, "new dare");
        assertEquals(2, DeckRepository.loadQuestionsByGroup(activity, QuestionType.DARE, 1, GameMode.TEEN).size());
    }

    /** The row's remove button deletes the item from storage and from the list. */
    @Test
    public void removeButtonDeletesItem() {
        store("one", 1, GameMode.KIDS);
        store("two", 1, GameMode.KIDS);
        AddTruthDareActivity activity = start("KIDS", QuestionType.DARE);
        // Row 0 is "one", so the remove button must delete that row's own item, leaving "two" both
        // in storage and on the list.
        list(activity).getChildAt(0).findViewById(R.id.btn_remove_truth_dare).performClick();
        List<Question> stored = DeckRepository.getAllQuestions(activity);
        assertEquals(1, stored.size());
        assertEquals("two", stored.get(0).text);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("two", row(list, 0));
    }

    /** The title follows the "QuestionType" extra: TRUTH gets add_truths, DARE add_dare. */
    @Test
    public void titleFollowsQuestionType() {
        // Two activities are built in one test, and each sets its title from its own extra.
        TextView truth = start("KIDS", QuestionType.TRUTH).findViewById(R.id.txtAddPlayerTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_truths), truth.getText().toString());
        TextView dare = start("KIDS", QuestionType.DARE).findViewById(R.id.txtAddPlayerTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_dare), dare.getText().toString());
    }
}
