/*
 * Card kinds. toString gives a display label, while name() keeps the upper-case form that the
 * database stores.
 */
package constants;

public enum QuestionType {
    TRUTH("Truth"), DARE("Dare"), DEFAULT("Default");

    private final String label;

    QuestionType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
