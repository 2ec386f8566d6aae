/*
 * Previews a paid question deck and sells it through the Play Billing library. onCreate connects
 * the BillingClient, queries the single product's details to fill in the price, and starts a timer
 * that cycles six sample cards through the ViewPager. A finished purchase reaches
 * purchaseListener, which passes each Purchase to handlePurchase. handlePurchase starts
 * LoadQuestionsTask to decrypt the native string into truths and dares stored as deck 2, then
 * consumes the purchase. Ownership is judged only by whether deck-2 questions exist locally, and
 * whether the deck is switched on is the digit "2" in the SELECTED_DECKS preference.
 */
package com.lorletec.truthordare.noads.activities;

import android.app.Activity;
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

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.tabs.TabLayout;
import com.lorletec.truthordare.noads.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import models.Question;
import constants.GameMode;
import constants.QuestionType;

import adapters.CardPagerAdapter;
import database.DeckRepository;
import utils.Decryptor;
import utils.PreferenceHelper;
import utils.AnalyticsHelper;

public class InAppExampleActivity extends Activity {

    private ProgressBar progressBar;
    ViewPager viewPager;
    TabLayout tabLayout;
    List<String> questions;
    List<Integer> iconIds;
    private RelativeLayout purchaseButton;
    private RelativeLayout mainBackground;
    private TextView productPrice;
    private TextView tryItText;
    private TextView introText;
    CheckBox deckCheckBox;

    /**
     * Set by refreshPurchaseState once any stored question belongs to deck 2; it switches the
     * purchase button from buying to toggling the deck checkbox.
     */
    private Boolean purchased = false;
    List<Question> storedQuestions;
    BillingClient billingClient;
    /**
     * Becomes true once the SKU query returns a non-null list, even if that list lacks the
     * product; until then the purchase button only shows a toast.
     */
    private boolean billingReady = false;
    private Timer timer;

    /**
     * Holds one product id; index 0 drives the price lookup and the purchase flow.
     */
    ArrayList<String> productIds;
    /**
     * Starts empty and is replaced by the query result, so launchPurchaseFlow finds no match
     * before the query answers.
     */
    List<SkuDetails> skuDetails;

    static {
        // Runs at class initialization, so the native library is loaded before LoadQuestionsTask
        // can call OpenBaburav.
        System.loadLibrary("mylib");
    }

    /**
     * Native source of the encrypted deck text that LoadQuestionsTask decrypts and splits.
     */
    public native String OpenBaburav();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP brings an existing InAppActivity in the task forward and closes the activities
        // above it instead of stacking a new copy.
        Intent intent = new Intent(this, InAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        productIds = new ArrayList<>();
        productIds.add("com.lorletec.truthordare.noads.offended");
        skuDetails = new ArrayList<>();

        progressBar = findViewById(R.id.progressbar);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.indicator);

        purchaseButton = findViewById(R.id.purchasebtn);
        mainBackground = findViewById(R.id.main_bg);
        productPrice = findViewById(R.id.productprice);
        tryItText = findViewById(R.id.tryit);
        introText = findViewById(R.id.text);

        deckCheckBox = findViewById(R.id.checkbox);

        // Goes to InAppActivity the same way as onBackPressed and records an analytics click, but
        // does not call finish itself.
        findViewById(R.id.back).setOnClickListener(view -> {
            AnalyticsHelper.trackClick(getApplicationContext());
            Intent intent = new Intent(this, InAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        // purchaseListener is a field initializer, so it already exists when onCreate passes it
        // here; the billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous: the price and billingReady stay unset until setup
        // finishes with OK and the SKU query answers. A failed setup or a disconnect leaves
        // billingReady false.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    if(skuDetailsList != null)
                                    {
                                            billingReady = true;
                                            skuDetails = skuDetailsList;

                                        // Only the entry whose SKU equals productIds[0] writes its
                                        // price string into productPrice.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals(productIds.get(0)))
                                                productPrice.setText(skuDetails.getPrice().toString());
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Six identical icons pair by index with the six sample questions; AutoScrollTask takes
        // iconIds.size() as the page count.
        iconIds = new ArrayList<>();
        iconIds.add(R.drawable.ic_audiotrack);
        iconIds.add(R.drawable.ic_audiotrack);
        iconIds.add(R.drawable.ic_audiotrack);
        iconIds.add(R.drawable.ic_audiotrack);
        iconIds.add(R.drawable.ic_audiotrack);
        iconIds.add(R.drawable.ic_audiotrack);
        questions = new ArrayList<>();
        questions.add("Name the two ugliest people in this room (opposite sex) and whom would you rather sleep with?");
        questions.add("Get slapped by the strongest person in this room, someone records it.");
        questions.add("If you had to masturbate to someone's nude pictures from this room, who would it be?");
        questions.add("Post a mean status about a celebrity that died recently.");
        questions.add("Who is the least successful person in this room?");
        questions.add("Walk up to a stranger and try to convert them to Scientology.");

        viewPager.setAdapter(new CardPagerAdapter(this, iconIds, questions));
        tabLayout.setupWithViewPager(viewPager, true);
        timer = new Timer();
        // First advance after 4 s, then every 6 s, on the Timer's own thread; onDestroy cancels
        // it.
        timer.scheduleAtFixedRate(new AutoScrollTask(), 4000, 6000);

        // Runs before the checkbox state is restored; if deck 2 is already stored it hides the
        // price views and shows the checkbox.
        refreshPurchaseState();

        // The selection is a string of deck digits, default "01"; the checkbox is checked exactly
        // when that string contains "2".
        String decks = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "01");
        if(decks != null)
        {
            if(decks.contains("2")) deckCheckBox.setChecked(true);
            else deckCheckBox.setChecked(false);
        }

        purchaseButton.setOnClickListener(view -> {
            // When owned, the button forwards to the checkbox: performClick toggles it and fires
            // the listener below, which rewrites SELECTED_DECKS.
            if(purchased) deckCheckBox.performClick();
            else {
                if (!billingReady) {
                    showToast("Billing not initialized.");
                    return;
                }
                // Re-enabled by purchaseListener on a non-OK result or by handlePurchase when the
                // state is not PURCHASED.
                purchaseButton.setEnabled(false); // to prevent multi-click
                launchPurchaseFlow(productIds.get(0));
            }
        });

        // Example: checking with "01" stored gives "012"; unchecking "012" gives "01". replace
        // removes every "2", so repeated appends are all cleared together.
        findViewById(R.id.checkbox).setOnClickListener(view -> {
            boolean checked = ((CheckBox) view).isChecked();

            if(checked) {
                String PrevDecks = PreferenceHelper.getString(InAppExampleActivity.this, "SELECTED_DECKS", "01");
                String mDecks = PrevDecks + "2";
                PreferenceHelper.putString(InAppExampleActivity.this, "SELECTED_DECKS", mDecks);
            } else {
                String PrevDecks = PreferenceHelper.getString(InAppExampleActivity.this, "SELECTED_DECKS", "");
                String mDecks = PrevDecks.replace("2", "");
                PreferenceHelper.putString(InAppExampleActivity.this, "SELECTED_DECKS", mDecks);
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the auto-scroll timer so no further tasks post page changes after the activity is
        // destroyed.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so a SET_THEME change made while this screen was paused is
        // picked up.
        applyTheme();
    }

    /**
     * Reads every stored question and marks the deck owned if any has deckId 2. An empty list
     * changes nothing, and nothing is reset when there is no match, so purchased only moves from
     * false to true here.
     */
    private void refreshPurchaseState() {
        storedQuestions = DeckRepository.getAllQuestions(getApplicationContext());
        if (!(storedQuestions.isEmpty()) && (storedQuestions.size() > 0)) {
            for (Question question : storedQuestions) {
                if (question.deckId == 2) {
                    introText.setVisibility(View.INVISIBLE);
                    productPrice.setVisibility(View.INVISIBLE);
                    tryItText.setVisibility(View.INVISIBLE);
                    deckCheckBox.setVisibility(View.VISIBLE);
                    purchased = true;
                }
            }
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. On OK with a list, each purchase is handled; any
     * other code, including a user cancel, only re-enables the button so another attempt can
     * start.
     */
    private PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            int responseCode = billingResult.getResponseCode();
            purchaseButton.setEnabled(true);
        }
    };

    private void handlePurchase(Purchase purchase) {
        // Pending purchases only re-enable the button; they are neither loaded nor consumed here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            purchaseButton.setEnabled(true);
            return;
        }
        // A purchase can cover several SKUs; the deck load starts once for each matching entry.
        ArrayList skuList = purchase.getSkus();
        for (int i = 0; i < skuList.size(); i++) {
            String sku = (String) skuList.get(i);
            if(sku.equals("com.lorletec.truthordare.noads.offended")) new LoadQuestionsTask().execute();
        }

        // Consuming lets the same product be bought again; ownership afterwards rests on the
        // deck-2 rows written locally. The consume result is read but not acted on.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * The flow needs the cached SkuDetails object, not just the id, so the id is looked up in
     * skuDetails; with no match nothing launches. The returned result only tells whether the
     * billing UI started, and the purchase outcome arrives later at purchaseListener.
     */
    private void launchPurchaseFlow(String productID)
    {
        for (SkuDetails skuDetails : this.skuDetails) {
            if (skuDetails.getSku().equals(productID))
            {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);
                int response = responseCode.getResponseCode();
                break;
            }
        }
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void applyTheme() {
        boolean theme = PreferenceHelper.getBoolean(this, "SET_THEME", false);
        if (theme) {
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    /**
     * Timer runs on a background thread, so the page change is posted to the UI thread. Example
     * with six pages: at index 5 the test 5 < 5 fails and the pager wraps to 0.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() < iconIds.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * onPreExecute runs on the UI thread, the decryption and database writes run in the
     * background, and onPostExecute returns to the UI thread.
     */
    private class LoadQuestionsTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {

            Decryptor decryptor = new Decryptor();

            try {
                // Truths and dares are separated by "##", single entries by "|||||"
                byte[] ansByte = decryptor.decrypt(OpenBaburav());
                // new String(byte[]) decodes with the platform default charset.
                String finalString = new String(ansByte);
                String[] arr = finalString.split("##");
                String[] data;

                // Unless the text splits on "##" into exactly two parts, nothing is written and
                // any existing deck 2 stays as it was.
                if(arr.length == 2)
                {
                    data = arr[0].toString().split("\\|\\|\\|\\|\\|");
                    String[] decodedData = arr[1].split("\\|\\|\\|\\|\\|");
                    // Deleting deck 2 first makes a repeated purchase or reload replace the
                    // questions rather than duplicate them.
                    DeckRepository.deleteDeck(InAppExampleActivity.this, 2);

                    for (int i = 0; i < data.length; i++) {
                        // Each entry is trimmed; the first part becomes TRUTH questions and the
                        // second part DARE questions, all in deck 2 with the default mode.
                        DeckRepository.addQuestion(InAppExampleActivity.this, new Question(data[i].trim(), QuestionType.TRUTH, 2, GameMode.DEFAULT));
                    }

                    for (int i = 0; i < decodedData.length; i++) {
                        DeckRepository.addQuestion(InAppExampleActivity.this, new Question(decodedData[i].trim(), QuestionType.DARE, 2, GameMode.DEFAULT));
                    }
                }
            } catch (Exception e) {
                // A failure is only printed; the method still returns true below.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean finish) {
            super.onPostExecute(finish);
            // doInBackground returns true on every path, so this branch always runs: the progress
            // bar hides and the checkbox appears even if no rows were stored.
            if (finish) {
                progressBar.setVisibility(View.GONE);
                deckCheckBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the same intro and price views that refreshPurchaseState hides for an owned
            // deck and shows the progress bar until onPostExecute.
            introText.setVisibility(View.INVISIBLE);
            productPrice.setVisibility(View.INVISIBLE);
            tryItText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
