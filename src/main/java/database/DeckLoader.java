/*
 * Builds the built-in deck for one mode and card type. It reads a string-array resource through a
 * context localized to the requested language. Every card gets deck code 0 and the requested mode.
 */
package database;

import android.content.res.Resources;

import com.lorletec.truthordare.noads.MainApplication;
import com.lorletec.truthordare.noads.R;

import java.util.ArrayList;

import constants.GameMode;
import constants.QuestionType;
import models.Question;
import utils.LocaleHelper;

/**
 * The built-in deck (deck code "0") of each mode, read from the string-array resources in the
 * requested language.
 */
public class DeckLoader {

    public static ArrayList<Question> load(GameMode mode, QuestionType type, String language) {
        Resources resources = LocaleHelper.createLocalizedContext(MainApplication.getAppContext(), language).getResources();
        ArrayList<Question> deck = new ArrayList<>();
        for (String text : resources.getStringArray(deckArray(mode, type))) {
            // The requested mode is stamped on each card, so TEEN and DEFAULT cards read from the
            // same teen array still carry their own mode.
            deck.add(new Question(text, type, 0, mode));
        }
        return deck;
    }

    private static int deckArray(GameMode mode, QuestionType type) {
        // Any type other than TRUTH, DEFAULT included, selects a dare array.
        boolean truth = type == QuestionType.TRUTH;
        switch (mode) {
            case KIDS:
                return truth ? R.array.kids_truths : R.array.kids_dares;
            case ADULT:
                return truth ? R.array.adult_truths : R.array.adult_dares;
            // KIDS and ADULT have their own arrays; TEEN and DEFAULT both fall through to the teen
            // ones.
            default:
                return truth ? R.array.teen_truths : R.array.teen_dares;
        }
    }
}
