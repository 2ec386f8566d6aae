/*
 * Tests both splash screen paths under Robolectric, chosen by the FIRSTTIME_WITH_HINDI flag in
 * AppPrefs: a first run that tries to seed cards before moving on, and a later run that goes
 * straight to MainActivity.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DeckRepository;
import storage.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** First run opens the menu, inserts nothing when the card lists fail, and clears the flag. */
    @Test
    public void firstRunFallsBackAndOpensMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // The first-run path finishes asynchronously. The loop idles the main looper and sleeps 10
        // ms per pass, for up to 500 passes, until an intent is recorded.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The default true comes back only if the flag was never written, so false proves it was
        // cleared.
        assertFalse(new AppPrefs(app).getBoolean("FIRSTTIME_WITH_HINDI", true));
        assertTrue(DeckRepository.getAllQuestions(app).isEmpty());
    }

    /** With the flag cleared the splash opens the menu at once and does not seed. */
    @Test
    public void laterRunOpensMenuWithoutSeeding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppPrefs(app).putBoolean("FIRSTTIME_WITH_HINDI", false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Read straight after setup, because on a later run the intent is already recorded.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The pause and idle give any stray seeding time to run, so the check below would catch a
        // created database.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(app.getDatabasePath("truthordare.db").exists());
    }
}
