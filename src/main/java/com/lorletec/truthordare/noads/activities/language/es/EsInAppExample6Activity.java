/*
 * Presents a purchasable Spanish question deck: a carousel of sample cards that advances on a
 * timer, the store price and a buy button, or, once owned, a checkbox that adds the deck to the
 * selected-decks preference. onCreate wires the views, connects the billing client and asks for
 * the product's details, which fill in the price and enable buying. A completed purchase reaches
 * purchaseListener, which hands each purchase to handlePurchase; that starts DeckLoadTask to write
 * the deck into the local repository under deck id 18 and then consumes the purchase. Ownership is
 * later judged only by whether questions with deck id 18 exist locally.
 */
package com.lorletec.truthordare.noads.activities.language.es;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.tabs.TabLayout;
import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.InAppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adapters.CardPagerAdapter;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import constants.GameMode;
import constants.QuestionType;
import database.DeckRepository;
import models.Question;
import utils.Decryptor;
import utils.AnalyticsHelper;
import utils.PreferenceHelper;

/**
 * Every screen exit, by system back or the back view, returns to InAppActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so an InAppActivity already in the task is reused and the activities
 * above it are removed.
 */
public class EsInAppExample6Activity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // super finishes this activity first; the explicit start afterwards still makes the menu
        // page the visible one.
        super.onBackPressed();
        Intent gamePage = new Intent(this, InAppActivity.class);
        gamePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gamePage);
    }

    /**
     * Parallel six-item lists given to CardPagerAdapter; the size of cardImages also sets where
     * PageFlipTask wraps back to the first card.
     */
    List<Integer> cardImages;
    List<String> questions;

    private RelativeLayout mainBackground;
    private ProgressBar progressBar;

    ViewPager pager;
    TabLayout tabLayout;
    private CheckBox deckCheckBox;

    TextView priceText;
    TextView tryItText;
    TextView unlockText;
    TextView packTitle;
    TextView exampleLabel;
    TextView exampleTruthText;
    TextView exampleDareText;
    TextView overviewText;
    private RelativeLayout purchaseButton;
    /**
     * Set only by refreshPurchaseState; when true, the purchase button toggles the checkbox
     * instead of starting a purchase.
     */
    private Boolean purchased = false;
    /**
     * Holds one product id; index 0 is used both to match the price and to launch the purchase.
     */
    ArrayList<String> skuIds;

    List<Question> deckList;
    List<SkuDetails> skuDetailsList;
    /**
     * Becomes true once the details query returns a non-null list, even an empty one; in that case
     * launchPurchaseFlow finds no match and starts nothing.
     */
    private boolean billingReady = false;
    private Timer timer;
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        skuIds = new ArrayList<>();
        skuIds.add("com.lorletec.truthordare.noads.physical.es");
        skuDetailsList = new ArrayList<>();

        progressBar = findViewById(R.id.progressbar);
        pager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.indicator);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackClick(getApplicationContext());
                Intent gamePage = new Intent(EsInAppExample6Activity.this, InAppActivity.class);
                gamePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gamePage);
            }
        });

        purchaseButton = findViewById(R.id.purchasebtn);
        mainBackground = findViewById(R.id.main_bg);

        priceText = findViewById(R.id.productprice);
        tryItText = findViewById(R.id.tryit);
        unlockText = findViewById(R.id.text);
        deckCheckBox = findViewById(R.id.checkbox);

        packTitle = findViewById(R.id.pkname);
        exampleLabel = findViewById(R.id.ex);
        exampleTruthText = findViewById(R.id.extruth);
        exampleDareText = findViewById(R.id.exdare);
        overviewText = findViewById(R.id.pack_overview);

        exampleLabel.setText("Ejemplo");
        exampleTruthText.setText("42 Verdad");
        exampleDareText.setText("50 Reto");
        tryItText.setText("Compra ahora");
        packTitle.setText("Vamos a lo físico");
        unlockText.setText("(¡Desbloquea 92 cartas!)");
        overviewText.setText("¿Quieres divertirte con tu pareja? Esta es la baraja perfecta que permite que su relación sea un poco más profunda.");

        // purchaseListener is a field initializer, so it already exists when the builder reads it
        // here.
        billingClient = BillingClient.newBuilder(EsInAppExample6Activity.this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous, so the price appears some time after onCreate returns,
        // and until then the button shows the "not initialized" toast.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // "inapp" asks for one-time products rather than subscriptions.
                    params.setSkusList(skuIds).setType("inapp");

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (list != null) {
                                billingReady = true;
                                skuDetailsList = list;

                                for (SkuDetails sku : skuDetailsList) {
                                    if (sku.getSku().equals(skuIds.get(0))) {
                                        // getPrice returns the store's already formatted,
                                        // localized price text.
                                        priceText.setText(sku.getPrice().toString());
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });

        cardImages = new ArrayList<>();
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);

        questions = new ArrayList<>();
        questions.add("¿Qué parte de tu cuerpo prefieres?");
        questions.add("XXX - censurado");
        questions.add("¿Alguna vez has fingido un orgasmo?");
        questions.add("XXX - censurado");
        questions.add("¿Qué juguete sexual te gustaría tener?\n");
        questions.add("XXX - censurado");

        pager.setAdapter(new CardPagerAdapter(this, cardImages, questions));
        tabLayout.setupWithViewPager(pager, true);
        timer = new Timer();
        // First flip after 4 seconds, then one every 6 seconds, on the Timer's own background
        // thread.
        timer.scheduleAtFixedRate(new PageFlipTask(), 4000,6000);

        // Runs before the click handlers are attached so purchased is already correct by the time
        // the user can tap.
        refreshPurchaseState();

        // Selected decks are stored as one string of deck codes, and "J" marks this deck; with
        // nothing stored the default "07" has no "J", so the box starts unchecked.
        String decks = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "07");
        if (decks != null) {
            if (decks.contains("J")) {
                deckCheckBox.setChecked(true);
            } else {
                deckCheckBox.setChecked(false);
            }
        }

        findViewById(R.id.purchasebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (purchased) {
                    // performClick toggles the checkbox and fires its click listener, so tapping
                    // the button changes the preference exactly as tapping the box would.
                    deckCheckBox.performClick();
                } else {
                    if (billingReady) {
                        // Disabled to stop a second launch while the flow is open;
                        // purchaseListener turns it back on only for a non-OK result.
                        purchaseButton.setEnabled(false);
                        launchPurchaseFlow(skuIds.get(0));
                    } else {
                        showToast("Billing not initialized.");
                    }
                }
            }
        });
        findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs after the box has toggled, so isChecked is the new
                // state. Checking turns "07" into "07J", or "01J" if nothing was stored yet.
                if (((CheckBox)view).isChecked()) {
                    String decks = PreferenceHelper.getString(EsInAppExample6Activity.this, "SELECTED_DECKS", "01");
                    PreferenceHelper.putString(EsInAppExample6Activity.this,"SELECTED_DECKS",decks + "J");
                } else {
                    // replace removes every "J", so "07J" goes back to "07" and any duplicated
                    // codes from repeated checks are cleared too.
                    String decks = PreferenceHelper.getString(EsInAppExample6Activity.this, "SELECTED_DECKS", "").replace("J", "");
                    PreferenceHelper.putString(EsInAppExample6Activity.this,"SELECTED_DECKS", decks);
                }
            }
        });
    }

    /**
     * Timer tasks run off the main thread, so the pager is only touched inside runOnUiThread. With
     * six cards, index 5 wraps to 0 and any lower index moves forward by one.
     */
    private class PageFlipTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pager.getCurrentItem() < cardImages.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating task so it no longer posts page changes after the activity is gone.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so a theme changed on another screen shows on return.
        applyTheme();
    }

    private void applyTheme() {
        if (PreferenceHelper.getBoolean(this, "SET_THEME", false)) {
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    private PurchasesUpdatedListener purchaseListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    // Only an OK code with a non-null list counts as success; any other code,
                    // including a user cancel, re-enables the button for another try.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null) {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    } else {
                        purchaseButton.setEnabled(true);
                    }
                }
            };

    /**
     * The deck is unlocked by writing its questions locally, then the purchase token is consumed,
     * so the store no longer records the item as owned and ownership rests on the repository rows
     * alone.
     */
    private void handlePurchase(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            // The product id is compared directly here rather than through skuIds, so both places
            // must name the same product.
            if (sku.equals("com.lorletec.truthordare.noads.physical.es")) {
                new DeckLoadTask().execute();
            }
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            // The consume result is ignored; the deck load already started does not depend on it.
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void launchPurchaseFlow(String skuId) {
        // Uses the SkuDetails fetched at setup; if no entry matches skuId, no flow starts.
        for (SkuDetails skuDetail : skuDetailsList) {
            if (skuDetail.getSku().equals(skuId)) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetail)
                        .build();

                // The returned code is read but not used; the outcome arrives later through
                // purchaseListener.
                billingClient.launchBillingFlow(this, flowParams).getResponseCode();
                break;
            }
        }
    }

    private void refreshPurchaseState() {
        // Loads every stored question and treats the deck as owned if any has deck id 18, the id
        // DeckLoadTask writes; each match repeats the same view changes.
        deckList = DeckRepository.getAllQuestions(getApplicationContext());
        if (!deckList.isEmpty() && deckList.size() > 0) {
            for (Question question : deckList) {
                if (question.deckId != 18) {
                    continue;
                }
                unlockText.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
                tryItText.setVisibility(View.INVISIBLE);
                deckCheckBox.setVisibility(View.VISIBLE);
                purchased = true;
            }
        }
    }

    /**
     * Implemented in the library loaded by the static block; returns the encrypted deck text that
     * DeckLoadTask decrypts.
     */
    public native String EsEpisode6();

    /**
     * onPreExecute hides the price texts and shows progress on the UI thread, doInBackground
     * decrypts and stores the deck off it, and onPostExecute reveals the checkbox.
     */
    private class DeckLoadTask extends AsyncTask<String, String, Boolean> {

        protected Boolean doInBackground(String... strings) {

            Decryptor decryptor = new Decryptor();

            try {
                // The native library holds the encrypted deck: truths and dares separated by "##",
                // the cards within each part separated by "|||||".
                String encryptedFile = EsEpisode6();
                String decListString = new String(decryptor.decrypt(encryptedFile));
                String[] lists = decListString.split("##");
                // Only text with exactly one "##" is accepted; otherwise nothing is deleted or
                // written and deck 18 keeps whatever it had.
                if(lists.length == 2) {
                    // The pipes are escaped because split takes a regex in which "|" means
                    // alternation; "a ||||| b" gives "a " and " b", which trim then cleans.
                    String[] truths = lists[0].toString().split("\\|\\|\\|\\|\\|");
                    String[] dares = lists[1].split("\\|\\|\\|\\|\\|");
                    // The old deck 18 is removed first so that loading again after another
                    // purchase replaces its cards instead of adding duplicates.
                    DeckRepository.deleteDeck(EsInAppExample6Activity.this, 18);

                    for (String truth : truths) {
                        DeckRepository.addQuestion(EsInAppExample6Activity.this, new Question(truth.trim(), QuestionType.TRUTH, 18, GameMode.DEFAULT));
                    }
                    for (String dare : dares) {
                        DeckRepository.addQuestion(EsInAppExample6Activity.this, new Question(dare.trim(), QuestionType.DARE, 18, GameMode.DEFAULT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // true is returned even after an exception, so the progress bar is always hidden and
            // the checkbox always shown.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                progressBar.setVisibility(View.GONE);
                deckCheckBox.setVisibility(View.VISIBLE);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            unlockText.setVisibility(View.INVISIBLE);
            priceText.setVisibility(View.INVISIBLE);
            tryItText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(final String message) {
        Toast.makeText(EsInAppExample6Activity.this, message, Toast.LENGTH_LONG).show();
    }

    static {
        // Loaded when the class is initialized, before any call to EsEpisode6 can happen.
        System.loadLibrary("mylib");
    }

}
