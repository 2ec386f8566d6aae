/*
 * Checks that the mode picker stores the chosen mode and moves on to player entry. One activity
 * handles all three clicks. getNextStartedActivity removes each recorded intent as it returns it,
 * so each pass of the loop sees only the start caused by its own click.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lorletec.truthordare.noads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class GameModeActivityTest {

    /** Each mode button stores its mode under "GameMode" and opens AddPlayerActivity. */
    @Test
    public void modeButtonsStoreModeAndOpenPlayers() {
        GameModeActivity activity = Robolectric.buildActivity(GameModeActivity.class).setup().get();
        // Parallel arrays: the button at index i must store the string at index i, so R.id.teen
        // must store "TEEN".
        int[] buttons = {R.id.kids, R.id.teen, R.id.adult};
        String[] modes = {"KIDS", "TEEN", "ADULT"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(modes[i], PreferenceHelper.getString(activity, "GameMode", null));
            assertEquals(AddPlayerActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
