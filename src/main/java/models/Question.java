package models;

import java.util.Objects;

import constants.GameMode;
import constants.QuestionType;

/**
 * One card. Two questions are equal when text and type match, so pools merged from several decks
 * keep one copy of each card.
 */
public class Question {
    public String text;
    public QuestionType type;
    public int deckId;
    public GameMode gameMode;

    public Question(String text, QuestionType type, int deckId, GameMode gameMode) {
        this.text = text;
        this.type = type;
        this.deckId = deckId;
        this.gameMode = gameMode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Question)) {
            return false;
        }
        Question other = (Question) o;
        return Objects.equals(text, other.text) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, type);
    }
}
