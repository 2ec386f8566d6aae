/*
 * Tests the settings screen under Robolectric: stored sound and auto-turn flags, the theme choice
 * and its background, the language dialog and the link rows. Each test opens a new screen. Helpers
 * read a text view, the resource id a background was created from, and the dialog that the
 * language row opens. Expected translations come from LocaleHelper contexts rather than being
 * written out.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletec.truthordare.noads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.LocaleHelper;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(SettingActivity activity) {
        // The shadow reports which drawable resource built the background, so it can be compared
        // with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.main_bg).getBackground()).getCreatedFromResId();
    }

    private static Dialog languageDialog(SettingActivity activity) {
        // Clicking the row shows the dialog, and the latest shown dialog is taken to be that
        // dialog.
        activity.findViewById(R.id.selectlanguage).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The sound and auto-turn boxes show the stored values and toggle them. */
    @Test
    public void checkBoxesToggleStoredSettings() {
        // Sound is stored off; auto-turn is left unwritten and shows unchecked.
        PreferenceHelper.putBoolean(app, "SOUND", false);
        SettingActivity settings = open();
        CheckBox sound = settings.findViewById(R.id.sound);
        CheckBox autoTurn = settings.findViewById(R.id.turnByTurnCheckbox);
        assertFalse(sound.isChecked());
        assertFalse(autoTurn.isChecked());
        sound.performClick();
        autoTurn.performClick();
        // Each box and its stored value change together.
        assertTrue(sound.isChecked() && PreferenceHelper.isSoundEnabled(app));
        assertTrue(autoTurn.isChecked() && PreferenceHelper.isAutoTurnEnabled(app));
        sound.performClick();
        assertFalse(sound.isChecked() || PreferenceHelper.isSoundEnabled(app));
    }

    /** Choosing the new or old theme stores SET_THEME and swaps the background. */
    @Test
    public void themeChoiceStoredAndShown() {
        SettingActivity settings = open();
        assertEquals(R.drawable.bg, background(settings));
        settings.findViewById(R.id.news).performClick();
        // The default passed is the opposite of the expected value, so this check and the
        // old-theme one below pass only if SET_THEME was written.
        assertTrue(PreferenceHelper.getBoolean(app, "SET_THEME", false));
        assertEquals(R.drawable.spin_bg, background(settings));
        settings.findViewById(R.id.old).performClick();
        assertFalse(PreferenceHelper.getBoolean(app, "SET_THEME", true));
        assertEquals(R.drawable.bg, background(settings));
        // A new screen also shows bg, so the old-theme choice persists.
        assertEquals(R.drawable.bg, background(open()));
    }

    /** Each of the seven languages relabels the screen in that language and is stored. */
    @Test
    public void languageDialogRelabelsScreen() {
        SettingActivity settings = open();
        // Parallel arrays: button i selects codes[i], and "en" is last so the screen ends in
        // English.
        String[] codes = {"hi", "es", "pt", "fr", "it", "de", "en"};
        int[] buttons = {R.id.hi, R.id.es, R.id.pt, R.id.fr, R.id.it, R.id.de, R.id.en};
        for (int i = 0; i < codes.length; i++) {
            // The dialog is reopened on each pass because choosing a language closes it.
            Dialog dialog = languageDialog(settings);
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            // Expected strings are read from a context localized to the chosen code.
            Context lang = LocaleHelper.createLocalizedContext(app, codes[i]);
            assertEquals(lang.getString(R.string.settings), text(settings, R.id.settingTxt));
            assertEquals(lang.getString(R.string.sound), text(settings, R.id.music_t));
            assertEquals(lang.getString(R.string.theme), text(settings, R.id.theme));
            assertEquals(codes[i], LocaleHelper.getLanguage(app, null));
        }
        // After ending in English, the title no longer matches the German one, so a later choice
        // replaces an earlier label.
        assertNotEquals(LocaleHelper.createLocalizedContext(app, "de").getString(R.string.settings), text(settings, R.id.settingTxt));
    }

    /** Locale fallback rule: an unknown current language preselects English, and clicking English applies "en". */
    @Test
    public void unknownLanguageFallsBackToEnglish() {
        // "xx" matches none of the seven language buttons.
        PreferenceHelper.putString(app, "SELECTED_LANGUAGE", "xx");
        SettingActivity settings = open();
        Dialog dialog = languageDialog(settings);
        RadioButton english = dialog.findViewById(R.id.en);
        assertTrue(english.isChecked());
        english.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("en", LocaleHelper.getLanguage(app, null));
    }

    /** The rate, share and contact rows start the store page, a share chooser and a mail view. */
    @Test
    public void linkRowsStartTheirIntents() {
        SettingActivity settings = open();
        settings.findViewById(R.id.rateus_l).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
        settings.findViewById(R.id.share_l).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.contactus_l).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Contact uses a VIEW of a mailto address, unlike share, which goes through a chooser.
        assertEquals("mailto", mail.getData().getScheme());
    }
}
