/*
 * Tests the main menu screen, its rate-us dialog and the application's notification and crash
 * hooks under Robolectric. Screens are built through open, and click pairs a click with reading
 * the intent it started. The rate-us tests depend on state that outlives each screen in
 * preferences, including the times under LAST_RATEUS_TIME and LAST_OPEN_TIME. The date test
 * rewrites those times to move the clock back.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorletec.truthordare.noads.MainApplication;
import com.lorletec.truthordare.noads.R;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import constants.QuestionType;
import storage.AppPrefs;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Milliseconds in a day, 86,400,000; the L suffix keeps 3 * DAY and the subtractions below in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String store = "http://play.google.com/store/apps/details?id=" + app.getPackageName();

    /**
     * A null intent lets Robolectric build the default launch intent.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent click(MainActivity activity, View view) {
        view.performClick();
        // Returns null when the click started nothing; the call also consumes the recorded intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each menu button opens its screen or share chooser, the sound icon toggles the setting. */
    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = open(null);
        assertEquals(GameModeActivity.class.getName(), click(main, main.findViewById(R.id.btnPlay)).getComponent().getClassName());
        Intent truth = click(main, main.findViewById(R.id.btnAddTruths));
        assertEquals(AddTruthDareActivity.class.getName(), truth.getComponent().getClassName());
        // The "QuestionType" extra carries the enum that tells the add screen whether it adds
        // truths or dares.
        assertEquals(QuestionType.TRUTH, truth.getSerializableExtra("QuestionType"));
        Intent dare = click(main, main.findViewById(R.id.btnAddDares));
        assertEquals(AddTruthDareActivity.class.getName(), dare.getComponent().getClassName());
        assertEquals(QuestionType.DARE, dare.getSerializableExtra("QuestionType"));
        assertEquals(SettingActivity.class.getName(), click(main, main.findViewById(R.id.btnSetting)).getComponent().getClassName());
        ArrayList<View> share = new ArrayList<>();
        // The share button is found by its label text, and the first match is clicked.
        main.getWindow().getDecorView().findViewsWithText(share, main.getString(R.string.share), View.FIND_VIEWS_WITH_TEXT);
        Intent chooser = click(main, share.get(0));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        View sound = main.findViewById(R.id.imgSound);
        // Sound starts enabled, so the first click turns it off and the second turns it back on.
        sound.performClick();
        assertFalse(PreferenceHelper.isSoundEnabled(app));
        sound.performClick();
        assertTrue(PreferenceHelper.isSoundEnabled(app));
    }

    /** The rate-us dialog waits for the second open; its faces pick feedback or rate, each starts its intent. */
    @Test
    public void rateUsDialogOnSecondOpen() {
        open(null);
        // The first open shows no dialog; only the second open does, so the count survives across
        // activity instances.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup faces = dialog.findViewById(R.id.smile_rating);
        View rate = dialog.findViewById(R.id.ratebtn);
        View feedback = dialog.findViewById(R.id.feedback);
        // Faces are children 0 to 4 for ratings 1 to 5. Ratings up to 3 show feedback and hide
        // rate, and 4 and 5 do the reverse; for example, k = 3 leaves feedback VISIBLE.
        for (int k = 1; k <= 5; k++) {
            faces.getChildAt(k - 1).performClick();
            assertEquals(k <= 3 ? View.VISIBLE : View.INVISIBLE, feedback.getVisibility());
            assertEquals(k <= 3 ? View.INVISIBLE : View.VISIBLE, rate.getVisibility());
        }
        // Rate opens the store page and also dismisses the dialog.
        Intent view = click(main, rate);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());
        assertFalse(dialog.isShowing());

        // Called directly to get a fresh dialog; the first face, rating 1, makes feedback visible
        // before it is clicked.
        main.showRateDialog();
        dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.smile_rating)).getChildAt(0).performClick();
        Intent chooser = click(main, dialog.findViewById(R.id.feedback));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length > 0);
        assertFalse(dialog.isShowing());
    }

    /** Rate-us dates rule: shown again at 3 days after the last prompt, not at 2; the open time is updated both times. */
    @Test
    public void rateUsRepeatsOnlyAfterThreeDays() {
        AppPrefs prefs = new AppPrefs(app);
        open(null);
        open(null);
        // Two opens give exactly one dialog, and the prompt time stored then becomes the reference
        // for the next steps.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        long prompted = prefs.getLong("LAST_RATEUS_TIME", 0);

        // Moving the last prompt exactly three days back meets the threshold. LAST_OPEN_TIME is
        // set to 1 so the checks below can see it rewritten.
        prefs.putLong("LAST_RATEUS_TIME", prompted - 3 * DAY);
        prefs.putLong("LAST_OPEN_TIME", 1L);
        open(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Both stored times are at least the earlier prompt time, so both were rewritten with a
        // current time.
        assertTrue(prefs.getLong("LAST_OPEN_TIME", 0) >= prompted);
        assertTrue(prefs.getLong("LAST_RATEUS_TIME", 0) >= prompted);

        prompted = prefs.getLong("LAST_RATEUS_TIME", 0);
        // Two days back is below the threshold: no new dialog appears, the open time is still
        // rewritten, and LAST_RATEUS_TIME keeps the exact value set here.
        prefs.putLong("LAST_RATEUS_TIME", prompted - 2 * DAY);
        prefs.putLong("LAST_OPEN_TIME", 1L);
        open(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(prefs.getLong("LAST_OPEN_TIME", 0) >= prompted);
        assertEquals(prompted - 2 * DAY, prefs.getLong("LAST_RATEUS_TIME", 0));
    }

    /** The registered notification handler opens MainActivity, which opens the store page, the banner link or nothing. */
    @Test
    public void openedNotificationLeadsToStoreOrLink() throws Exception {
        // Given "RateUs", the registered handler starts MainActivity from the application context
        // with that key copied as an extra.
        OneSignal.openedHandler.notificationOpened(new JSONObject().put("activityToBeOpened", "RateUs"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("RateUs", started.getStringExtra("activityToBeOpened"));
        // Opening MainActivity with that intent starts the store view at once, without any click.
        MainActivity main = open(started);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());

        // For "ClickBanner", the link under "rediectto" is carried into the MainActivity intent
        // and then opened as a VIEW.
        OneSignal.openedHandler.notificationOpened(new JSONObject()
                .put("activityToBeOpened", "ClickBanner").put("rediectto", "https://example.org/x"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.org/x", started.getStringExtra("rediectto"));
        main = open(started);
        view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());

        // With null data, MainActivity still starts but starts nothing further.
        OneSignal.openedHandler.notificationOpened(null);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(open(started)).getNextStartedActivity());
    }

    /** Start: the crash logger that the app installs hands a crash on to the handler it replaced. */
    @Test
    public void crashLoggerHandsCrashOn() throws Exception {
        // The default handler is saved and restored in finally, so the collector below never stays
        // installed for other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        ArrayList<Throwable> seen = new ArrayList<>();
        try {
            // This collector plays the handler the app's logger must forward to.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen.add(throwable));
            ((MainApplication) app).onCreate();
            // onCreate has just installed the crash logger over the collector; this thread then
            // dies with an uncaught exception.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            // The uncaught handler runs on the crashing thread before that thread ends, so after
            // join the collector holds its entry.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // Exactly one throwable, the original exception, reached the replaced handler.
        assertEquals("[java.lang.IllegalStateException: crash]", seen.toString());
    }
}
