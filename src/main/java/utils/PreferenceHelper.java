/*
 * Reads and writes single typed values in the private SharedPreferences file named by PREFS_NAME,
 * and builds the sound and auto-turn toggles on top of the boolean accessors. Each call looks the
 * file up again from the given context, so this class holds no state of its own. Writes go through
 * apply(), which updates the in-memory values at once and saves them to disk in the background.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file, which storage.AppPrefs shares.
 */
public class PreferenceHelper {
    /**
     * Tests open this file by the literal "truthordare", so changing the name moves every stored
     * value out of their reach.
     */
    public static final String PREFS_NAME = "truthordare";
    private static final String SOUND = "SOUND";
    private static final String AUTO_TURN = "AUTO_TURN";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as 0, so a stored 0 and no value look the same; the score and PlayerTurn
     * checks in the game tests read values this way.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Sound counts as on and auto-turn as off until one of them is first written.
     */
    public static boolean isSoundEnabled(Context context) {
        return getBoolean(context, SOUND, true);
    }

    /**
     * Reads the current value, default included, and stores its negation, so the first call on a
     * fresh file turns sound off and a second call turns it back on.
     */
    public static void toggleSoundSetting(Context context) {
        putBoolean(context, SOUND, !isSoundEnabled(context));
    }

    public static boolean isAutoTurnEnabled(Context context) {
        return getBoolean(context, AUTO_TURN, false);
    }

    public static void toggleAutoTurnSetting(Context context) {
        putBoolean(context, AUTO_TURN, !isAutoTurnEnabled(context));
    }
}
