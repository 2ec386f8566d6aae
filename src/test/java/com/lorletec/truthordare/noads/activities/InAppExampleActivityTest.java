/*
 * Exercises the paid pack screens under Robolectric. InAppExampleActivity is tested for buying,
 * loading and selecting its deck, and the other pack screens for ownership, deck codes and timer
 * shutdown. Screens go through open, which records each controller so destroyScreens tears it down
 * after every test. Purchases are injected by calling the screen's private purchaseListener
 * directly, and ownership is arranged by storing a one-card deck in DeckRepository. The chosen
 * decks are read back from the SELECTED_DECKS string, where each pack adds one character.
 */
package com.lorletec.truthordare.noads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample3Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample6Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample7Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.it.ItInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.pt.PtInAppExample2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import constants.GameMode;
import constants.QuestionType;
import database.DeckRepository;
import models.Question;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class InAppExampleActivityTest {

    /**
     * This is the product id the purchase tests send; a purchase with any other id must leave the
     * screen unloaded.
     */
    private static final String SKU = "com.lorletec.truthordare.noads.offended";
    /**
     * Order matters: otherPackScreensUseTheirOwnDeck pairs index i of this array with codes[i] and
     * deckIds[i].
     */
    private static final Class<?>[] OTHER_PACK_SCREENS = {InAppExample2Activity.class, InAppExample3Activity.class,
            EsInAppExampleActivity.class, EsInAppExample3Activity.class, EsInAppExample6Activity.class,
            EsInAppExample7Activity.class, ItInAppExampleActivity.class, PtInAppExample2Activity.class};
    /** Each test destroys the pack screens it opened, which stops their page timers. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Pause and stop run before destroy, so each screen leaves through the same lifecycle
            // order Android would use.
            controller.pause().stop().destroy();
        }
    }

    private Activity open(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String decks() {
        return PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "SELECTED_DECKS", null);
    }

    /**
     * Adds one TRUTH card in the given deck, which makes the matching pack screen see its deck as
     * present; for example, storeDeck(13) stores "card 13" in deck 13.
     */
    private static void storeDeck(int deck) {
        DeckRepository.addQuestion(RuntimeEnvironment.getApplication(),
                new Question("card " + deck, QuestionType.TRUTH, deck, GameMode.DEFAULT));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads the private purchaseListener field by reflection and calls it as the billing library
     * would, with a result carrying code and a single purchase built from JSON.
     */
    private static void purchase(Activity activity, int code, String sku, int state) throws Exception {
        Field field = activity.getClass().getDeclaredField("purchaseListener");
        field.setAccessible(true);
        // Only productId and purchaseState vary between calls; the tests pass state 0 where the
        // pack must load and 4 for the pending case.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"purchaseState\":" + state + "}";
        ((PurchasesUpdatedListener) field.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(code).build(),
                Collections.singletonList(new Purchase(json, "sig")));
    }

    private InAppExampleActivity start() {
        return (InAppExampleActivity) open(InAppExampleActivity.class);
    }

    /** Without billing the buy button answers "Billing not initialized.". */
    @Test
    public void buyWithoutBillingShowsToast() {
        InAppExampleActivity activity = start();
        activity.findViewById(R.id.purchasebtn).performClick();
        // With no billing connection under Robolectric, the click ends at the toast and the box
        // stays hidden.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.checkbox));
    }

    /** A purchase of the pack's sku runs the load and then shows the check box. */
    @Test
    public void purchaseLoadsPackAndShowsCheckBox() throws Exception {
        InAppExampleActivity activity = start();
        purchase(activity, BillingClient.BillingResponseCode.OK, SKU, 0);
        // The load finishes asynchronously. The loop idles the main looper and sleeps 10 ms per
        // pass, for up to 500 passes (about five seconds), until the box appears.
        for (int i = 0; i < 500 && visibility(activity, R.id.checkbox) != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, visibility(activity, R.id.checkbox));
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.productprice));
    }

    /** A pending purchase, another sku or a failed result does not load the pack. */
    @Test
    public void otherPurchasesDoNotLoad() throws Exception {
        InAppExampleActivity activity = start();
        // Three rejected cases in turn: the right sku in pending state, a completed purchase of
        // another sku, and the right sku with USER_CANCELED.
        purchase(activity, BillingClient.BillingResponseCode.OK, SKU, 4);
        purchase(activity, BillingClient.BillingResponseCode.OK, "com.lorletec.truthordare.noads.other", 0);
        purchase(activity, BillingClient.BillingResponseCode.USER_CANCELED, SKU, 0);
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));
        // The pause and idle give any stray asynchronous load time to post its result before the
        // box and price are checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.checkbox));
        assertEquals(View.VISIBLE, visibility(activity, R.id.productprice));
    }

    /** The check box starts from SELECTED_DECKS and removes and adds the code "2". */
    @Test
    public void checkBoxWritesDeckCode() {
        // "012" contains the code "2", so the box starts checked. The first click removes "2" and
        // the second appends it again.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "SELECTED_DECKS", "012");
        InAppExampleActivity activity = start();
        assertTrue(activity.deckCheckBox.isChecked());
        activity.deckCheckBox.performClick();
        assertEquals("01", decks());
        activity.deckCheckBox.performClick();
        assertEquals("012", decks());
    }

    /** With deck 2 stored the screen is owned and its buy button toggles the check box. */
    @Test
    public void storedDeckShowsOwned() {
        // Deck 2 being present makes the screen owned, while SELECTED_DECKS "01" lacks "2", so the
        // box is visible but unchecked.
        storeDeck(2);
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "SELECTED_DECKS", "01");
        InAppExampleActivity activity = start();
        assertEquals(View.VISIBLE, visibility(activity, R.id.checkbox));
        assertFalse(activity.deckCheckBox.isChecked());
        // On an owned screen the buy button acts as a toggle for the box.
        activity.findViewById(R.id.purchasebtn).performClick();
        assertTrue(activity.deckCheckBox.isChecked());
        assertEquals("012", decks());
    }

    /** Other pack screens: each is owned only when its own deck exists and writes its own code. */
    @Test
    public void otherPackScreensUseTheirOwnDeck() {
        Class<?>[] screens = OTHER_PACK_SCREENS;
        // These arrays are parallel to screens; for example, index 2 is EsInAppExampleActivity,
        // owned through deck 13, which appends "E".
        String[] codes = {"3", "4", "E", "G", "J", "K", "Q", "L"};
        int[] deckIds = {3, 4, 13, 15, 18, 19, 25, 20};
        // All decks are stored first, so when one screen's deck is deleted the others still exist
        // and that screen must ignore them.
        for (int deck : deckIds) {
            storeDeck(deck);
        }
        for (int i = 0; i < screens.length; i++) {
            String name = screens[i].getSimpleName();
            DeckRepository.deleteDeck(RuntimeEnvironment.getApplication(), deckIds[i]);
            // Reset on each pass so the expected value is always "01" plus one code.
            PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "SELECTED_DECKS", "01");
            Activity activity = open(screens[i].asSubclass(Activity.class));
            assertEquals(name, View.INVISIBLE, visibility(activity, R.id.checkbox));
            storeDeck(deckIds[i]);
            // A new screen is opened because ownership is read during setup, not when the deck
            // changes.
            activity = open(screens[i].asSubclass(Activity.class));
            assertEquals(name, View.VISIBLE, visibility(activity, R.id.checkbox));
            activity.findViewById(R.id.purchasebtn).performClick();
            assertEquals(name, "01" + codes[i], decks());
        }
    }

    /** Leaving a pack screen: destroying it stops the timer that pages its cards. */
    @Test
    public void leavingPackScreenStopsItsTimer() throws Exception {
        List<Class<?>> screens = new ArrayList<>(Arrays.asList(OTHER_PACK_SCREENS));
        screens.add(InAppExampleActivity.class);
        for (Class<?> screen : screens) {
            // Threads are snapshotted before setup so the timer this screen starts can be told
            // apart from older threads.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            // java.util.Timer names its thread "Timer-" plus a number. get() throws if the screen
            // started no timer, which fails the test.
            Thread timer = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread))
                    .findFirst().get();
            controller.pause().stop().destroy();
            // Waits up to five seconds for the thread to end; a timer still running after destroy
            // keeps the thread alive.
            timer.join(5000);
            assertFalse(screen.getSimpleName(), timer.isAlive());
        }
    }
}
