/*
 * Checks the pack menu screen under Robolectric by storing SELECTED_LANGUAGE through
 * PreferenceHelper, building InAppActivity, clicking its views and reading the intent the shadow
 * activity recorded. One test covers the play button and the other covers the per-language list of
 * pack buttons.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample3Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample6Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample7Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.it.ItInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.pt.PtInAppExample2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

    /** Play, labelled in the stored language, starts GamePlayActivity. */
    @Test
    public void playStartsGame() {
        // The language is stored before buildActivity because the labels checked below are set
        // while the screen is set up.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "SELECTED_LANGUAGE", "es");
        // setup() drives the activity through create, start and resume, so its views exist for
        // findViewById.
        InAppActivity activity = Robolectric.buildActivity(InAppActivity.class).setup().get();
        assertEquals("Jugar", ((TextView) activity.findViewById(R.id.btn_play)).getText().toString());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(GamePlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pack buttons are those of the stored language, each opening its pack screen. */
    @Test
    public void packButtonsFollowLanguage() {
        // languages and packs are parallel arrays: row i lists, in button order, the screens
        // expected for languages[i]. French has an empty row, so its list must have no children.
        String[] languages = {"en", "es", "it", "pt", "fr"};
        Class<?>[][] packs = {
                {InAppExampleActivity.class, InAppExample2Activity.class, InAppExample3Activity.class},
                {EsInAppExampleActivity.class, EsInAppExample3Activity.class, EsInAppExample6Activity.class,
                        EsInAppExample7Activity.class},
                {ItInAppExampleActivity.class},
                {PtInAppExample2Activity.class},
                {}};
        for (int i = 0; i < languages.length; i++) {
            PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "SELECTED_LANGUAGE", languages[i]);
            InAppActivity activity = Robolectric.buildActivity(InAppActivity.class).setup().get();
            ViewGroup list = activity.findViewById(R.id.pack_list);
            // The language code is the failure message, so a mismatch names the language; for
            // example, "es" must produce exactly four children.
            assertEquals(languages[i], packs[i].length, list.getChildCount());
            for (int j = 0; j < packs[i].length; j++) {
                // Children are clicked in list order. getNextStartedActivity removes the intent it
                // returns, so each assertion sees only the screen started by this click.
                list.getChildAt(j).performClick();
                assertEquals(packs[i][j].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
