package utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Stores the chosen language and hands out contexts whose resources are in a language.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    public static String getLanguage(Context context, String defaultLanguage) {
        return PreferenceHelper.getString(context, SELECTED_LANGUAGE, defaultLanguage);
    }

    /**
     * Stores the language, makes it the default Locale and returns a context in it.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceHelper.putString(context, SELECTED_LANGUAGE, language);
        Locale.setDefault(new Locale(language));
        return createLocalizedContext(context, language);
    }

    public static Context createLocalizedContext(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    public static String getCurrentLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }
}
