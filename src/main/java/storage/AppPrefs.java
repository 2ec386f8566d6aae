/*
 * Reads and writes booleans, ints and longs in the private preferences file named by
 * PreferenceHelper.PREFS_NAME, so values are shared with PreferenceHelper's static access. Every
 * put commits through apply(), which returns before the write reaches disk.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import utils.PreferenceHelper;

/**
 * Instance access to the same SharedPreferences as PreferenceHelper.
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a boxed Integer, but the result is the stored int or defValue.
     */
    public Integer getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
