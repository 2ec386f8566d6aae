package utils;

public class TextUtil {

    /**
     * Returns null for a null or blank text, else the text unchanged.
     */
    public static String emptyToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text;
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
