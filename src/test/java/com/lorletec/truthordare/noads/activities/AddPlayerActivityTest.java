/*
 * Checks the player screen end to end. Each test builds AddPlayerActivity through Robolectric,
 * types into the name field and clicks views found by their label. It then compares the players
 * stored in DeckRepository with the rows the list shows. Snackbar messages are read from the
 * material snackbar_text view after the main looper is idled. Players stored before start() are
 * expected to appear on screen, and AnalyticsHelper.maxPlayers sets the limit the last test checks
 * against.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorletec.truthordare.noads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DeckRepository;
import models.Player;
import utils.AnalyticsHelper;

@RunWith(RobolectricTestRunner.class)
public class AddPlayerActivityTest {

    /**
     * Returns the first view, depth first in child order, whose text matches the given string
     * exactly; contentEquals compares the CharSequence directly. Returns null when nothing
     * matches, so a caller's performClick would then throw a NullPointerException.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling first lets the snackbar's posted show run. With no snackbar on screen, findViewById
     * finds nothing and this returns null, which the full-list check uses to assert that no
     * message appeared.
     */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static AddPlayerActivity start() {
        return Robolectric.buildActivity(AddPlayerActivity.class).setup().get();
    }

    private static void add(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.et_player_name)).setText(name);
        // The add button is found by its R.string.lbl_add text in the activity's locale, not by
        // id.
        byText(activity.getWindow().getDecorView(), activity.getString(R.string.lbl_add)).performClick();
    }

    private static RecyclerView list(Activity activity) {
        // Rows are read as child views of the returned RecyclerView, so every row assertion
        // depends on views having been created for them.
        return ListLayout.laidOut(activity.findViewById(R.id.lv_players));
    }

    /** An added name is stored trimmed, listed, and the field is cleared. */
    @Test
    public void addStoresTrimmedNameAndListsIt() {
        AddPlayerActivity activity = start();
        add(activity, "  Ann  ");
        // Input "  Ann  " must come back as "Ann", so the name is trimmed before it is stored.
        assertEquals("Ann", DeckRepository.getPlayers(activity).get(0).name);
        assertEquals(1, DeckRepository.getPlayers(activity).size());
        RecyclerView list = list(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_player_name)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_player_name)).getText().toString());
    }

    /** The row's remove button deletes the player from storage and from the list. */
    @Test
    public void removeButtonDeletesPlayer() {
        DeckRepository.addPlayer(RuntimeEnvironment.getApplication(), new Player("Ann"));
        DeckRepository.addPlayer(RuntimeEnvironment.getApplication(), new Player("Bob"));
        AddPlayerActivity activity = start();
        // Child 0 is Ann, the first player stored, so removing it must leave Bob; this relies on
        // the list showing players in storage order.
        list(activity).getChildAt(0).findViewById(R.id.btn_remove_player).performClick();
        assertEquals(1, DeckRepository.getPlayers(activity).size());
        assertEquals("Bob", DeckRepository.getPlayers(activity).get(0).name);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tv_player_name)).getText().toString());
    }

    /** Play needs two stored players (those added on the screen count), then opens InAppActivity. */
    @Test
    public void startNeedsTwoPlayers() {
        DeckRepository.addPlayer(RuntimeEnvironment.getApplication(), new Player("Ann"));
        AddPlayerActivity activity = start();
        // The play view is looked up once and clicked twice, so the same view must handle both the
        // refusal and the later start.
        View play = byText(activity.getWindow().getDecorView(), activity.getString(R.string.play));
        play.performClick();
        // With one stored player the click gives this exact message and starts nothing. After Bob
        // is added on screen there are two players, and the next click opens InAppActivity.
        assertEquals("Minimum 2 Players Required", snackbar(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        add(activity, "Bob");
        play.performClick();
        assertEquals(InAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty name and a name past maxPlayers (counted from storage) are refused and not stored. */
    @Test
    public void emptyNameAndFullListAreRefused() {
        AddPlayerActivity activity = start();
        add(activity, "   ");
        assertEquals("Player name can not be empty ", snackbar(activity));
        assertEquals(0, DeckRepository.getPlayers(activity).size());

        // Runs from 1 to maxPlayers - 1, storing one player fewer than the limit. For example,
        // with maxPlayers 10 it stores P1 to P9 and "Last" becomes the tenth.
        for (int i = 1; i < AnalyticsHelper.maxPlayers; i++) {
            DeckRepository.addPlayer(activity, new Player("P" + i));
        }
        // A fresh activity is started so that it counts the players just stored directly through
        // DeckRepository.
        activity = start();
        add(activity, "Last");
        assertEquals(AnalyticsHelper.maxPlayers, DeckRepository.getPlayers(activity).size());
        // Reaching the limit exactly shows no message. Only the next add, "Extra", is refused, and
        // the stored count stays at maxPlayers.
        assertNull(snackbar(activity));
        add(activity, "Extra");
        assertEquals("You Can Add maximum " + AnalyticsHelper.maxPlayers + " Players.", snackbar(activity));
        assertEquals(AnalyticsHelper.maxPlayers, DeckRepository.getPlayers(activity).size());
    }
}
