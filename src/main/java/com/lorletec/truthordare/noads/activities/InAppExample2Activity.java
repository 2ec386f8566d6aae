/*
 * Sells one in-app product and shows a preview of it. A ViewPager of six sample cards advances on
 * a Timer, and the price comes from the Play Billing Library. Once billing connects and the SKU
 * query returns, billingReady is set and the price is shown. A click on the purchase button then
 * launches the billing flow, and purchaseListener passes each successful purchase to
 * handlePurchase, which starts DeckLoadTask and consumes the purchase. DeckLoadTask turns the
 * OpenRaju string, through Decryptor, into deck 3 questions in DeckRepository, and
 * refreshPurchaseState reads that repository at startup to decide whether the deck is already
 * owned.
 */
package com.lorletec.truthordare.noads.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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

import adapters.CardPagerAdapter;
import constants.GameMode;
import constants.QuestionType;
import database.DeckRepository;
import models.Question;
import utils.AnalyticsHelper;
import utils.Decryptor;
import utils.PreferenceHelper;

public class InAppExample2Activity extends AppCompatActivity {

    /**
     * Set only after the SKU query returns a non-null list; until then the purchase button shows a
     * toast instead of starting a flow.
     */
    private boolean billingReady = false;
    /**
     * Drives AutoScrollTask on a background thread and is cancelled in onDestroy.
     */
    private Timer timer;
    private RelativeLayout purchaseButton;
    private TextView priceText;
    /**
     * Holds one product id; index 0 is the id used for both the price lookup and the purchase
     * flow.
     */
    ArrayList<String> skuIds;

    /**
     * Starts empty and is replaced by the SKU query result, so launchPurchaseFlow finds nothing to
     * launch before that reply arrives.
     */
    List<SkuDetails> skuDetailsList;
    BillingClient billingClient;
    private TextView statusText;
    ViewPager cardPager;
    TabLayout tabIndicator;
    List<Integer> cardIcons;
    List<String> cardTexts;
    private CheckBox deckCheckBox;
    private TextView tryItText;
    private ProgressBar progressBar;
    /**
     * Becomes true when the repository already holds deck 3 questions; the purchase button then
     * toggles the checkbox instead of buying.
     */
    private Boolean purchased = false;

    List<Question> savedDecks;
    private RelativeLayout mainBackground;


    static {
        // Loads the native library that supplies OpenRaju; this runs once, when the class is first
        // initialised.
        System.loadLibrary("mylib");
    }

    /**
     * Supplies the encrypted input that DeckLoadTask hands to Decryptor.
     */
    public native String OpenRaju();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent it_activity = new Intent(InAppExample2Activity.this, InAppActivity.class);
        it_activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example2);
        skuIds = new ArrayList<>();
        skuIds.add("com.lorletec.truthordare.noads.letsgetphysical");
        skuDetailsList = new ArrayList<>();

        progressBar = findViewById(R.id.progressbar);
        cardPager = findViewById(R.id.viewPager);
        tabIndicator = findViewById(R.id.indicator);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackClick(
                    getApplicationContext());
                Intent it_activity = new Intent(InAppExample2Activity.this, InAppActivity.class);
                it_activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it_activity);
            }
        });
        purchaseButton = findViewById(R.id.purchasebtn);
        mainBackground = findViewById(R.id.main_bg);

        priceText = findViewById(R.id.productprice);
        tryItText = findViewById(R.id.tryit);

        statusText = findViewById(R.id.text);
        deckCheckBox = findViewById(R.id.checkbox);

        // purchaseListener is a field initialiser, so it already exists when onCreate runs; every
        // result of a billing flow started by this client is delivered to it.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // The connection completes asynchronously, and the price query runs only when setup
        // reports OK; a failed setup leaves billingReady false.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            // Readiness depends only on the list being non-null, so an empty list
                            // still sets billingReady; launchPurchaseFlow then finds no match and
                            // starts nothing. The price text is written only for the entry whose
                            // SKU equals skuIds[0].
                            if (skuDetailsList != null) {
                                billingReady = true;
                                InAppExample2Activity.this.skuDetailsList = skuDetailsList;
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails.getSku().equals(skuIds.get(0))) {
                                        priceText.setText(skuDetails.getPrice().toString());
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // You might want to handle service disconnection if necessary
            }
        });

        // Six icons pair with the six texts below; AutoScrollTask wraps around using
        // cardIcons.size(), so both lists must stay the same length.
        cardIcons = new ArrayList<>();
        cardIcons.add(R.drawable.ic_audiotrack);
        cardIcons.add(R.drawable.ic_audiotrack);
        cardIcons.add(R.drawable.ic_audiotrack);
        cardIcons.add(R.drawable.ic_audiotrack);
        cardIcons.add(R.drawable.ic_audiotrack);
        cardIcons.add(R.drawable.ic_audiotrack);
        cardTexts = new ArrayList<>();
        cardTexts.add("What is the worst relationship you've been in?");
        cardTexts.add("Girls - Call your boyfriend and tell them you're pregnant. Boys - Call your girlfriend and tell them you got someone pregnant.");
        cardTexts.add("Have you ever been friend-zoned? If yes, by whom?");
        cardTexts.add("The group decides whom you call, you have to try to talk them into having sex with you.");
        cardTexts.add("How many boyfriends (or girlfriends) have you had?");
        cardTexts.add("Pick a color. Everyone from the group has to remove any clothing of this color for 3 rounds.");

        cardPager.setAdapter(new CardPagerAdapter(InAppExample2Activity.this, cardIcons, cardTexts));
        // Passing true makes the indicator dots refresh if the pager's adapter changes.
        tabIndicator.setupWithViewPager(cardPager, true);

        timer = new Timer();
        // The first page step comes after 4 seconds, then one every 6 seconds at a fixed rate.
        timer.scheduleAtFixedRate(new AutoScrollTask(), 4000, 6000);

        // Must run after the views are bound, because it hides the price and status texts when
        // deck 3 is already stored.
        refreshPurchaseState();
        // SELECTED_DECKS is a string of deck digits that defaults to "01"; for example "013"
        // checks the box and "01" leaves it unchecked.
        String deckSet = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "01");
        if (deckSet != null) {
            if (deckSet.contains("3")) {
                deckCheckBox.setChecked(true);
            } else {
                deckCheckBox.setChecked(false);
            }
        }

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and also fires its click listener below, so
                // the preference is updated the same way as a direct tap.
                if(purchased){
                    deckCheckBox.performClick();
                } else {
                    if (!billingReady) {
                        showToast("Billing not initialized.");
                        return;
                    }
                    // Disabled to block repeat taps while the flow is open; purchaseListener
                    // enables it again on a non-OK or null result.
                    purchaseButton.setEnabled(false);
                    launchPurchaseFlow(skuIds.get(0));
                }
            }
        });

        findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox checkBox = (CheckBox) v; // Cast the view to CheckBox
                // By the time the click listener runs, isChecked already reports the new state.
                if (checkBox.isChecked()) {
                    // The CheckBox is now checked
                    String decksSet = PreferenceHelper.getString(InAppExample2Activity.this, "SELECTED_DECKS", "01");
                    // Appends the digit, so "01" becomes "013"; unchecking removes every "3", so
                    // "0133" would become "01".
                    String deckString = decksSet + "3";
                    PreferenceHelper.putString(InAppExample2Activity.this, "SELECTED_DECKS", deckString);
                } else {
                    // The CheckBox is now unchecked
                    String decksSet = PreferenceHelper.getString(InAppExample2Activity.this, "SELECTED_DECKS", "");
                    String deckString = decksSet.replace("3","");
                    PreferenceHelper.putString(InAppExample2Activity.this, "SELECTED_DECKS", deckString);
                }
            }
        });

    }

    /**
     * Runs on the Timer thread, so the page change is posted to the UI thread. Item 2 moves to
     * item 3, and item 5, the last of six, goes back to item 0.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            InAppExample2Activity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (cardPager.getCurrentItem() < cardIcons.size() - 1) {
                        cardPager.setCurrentItem(cardPager.getCurrentItem() + 1);
                    } else {
                        cardPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * A response of OK with a list sends each purchase to handlePurchase. Any other outcome, such
     * as a user cancel, only enables the purchase button again so the user can retry.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
                purchaseButton.setEnabled(true);
            }
        }
    };


    /**
     * Treats the deck as owned when any stored question has deckId 3. In that case it hides the
     * price, status and try-it texts, shows the checkbox and sets purchased; otherwise the layout
     * is left as inflated.
     */
    private void refreshPurchaseState() {
        savedDecks = DeckRepository.getAllQuestions(getApplicationContext());
        if (!savedDecks.isEmpty() && savedDecks.size()>0 ) {
            for (Question question : savedDecks) {
                if(question.deckId == 3){
                    statusText.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                    tryItText.setVisibility(View.INVISIBLE);
                    deckCheckBox.setVisibility(View.VISIBLE);
                    purchased = true;
                }
            }
        }
    }

    /**
     * Starts DeckLoadTask once for each SKU in the purchase that matches this product. It then
     * consumes the purchase token whatever the SKUs were, and the consume callback takes no action
     * on either outcome.
     */
    private void handlePurchase(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            if (sku.equals("com.lorletec.truthordare.noads.letsgetphysical")) {

                new DeckLoadTask().execute();
            }
        }

        ConsumeParams acknowledgeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener acknowledgeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The purchase is now consumed and hence it can be bought again.
                }
            }
        };

        billingClient.consumeAsync(acknowledgeParams, acknowledgeListener);
    }


    /**
     * Matches skuId against the list returned by the query and launches the flow for the first
     * match. When nothing matches, no flow starts; outcomes of a started flow arrive through
     * purchaseListener.
     */
    private void launchPurchaseFlow(String skuId) {
        // Find the SkuDetails object corresponding to the desired SKU ID
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(skuId)) {
                // Use this skuDetails to initiate the purchase
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow(this, purchaseParams).getResponseCode();
                break;  // Exit the loop once the desired SkuDetails is found
            }
        }
    }

    // Helper method to show toast messages
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the timer thread would keep posting page changes after the activity is
        // gone.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so a theme chosen on another screen shows when the user comes
        // back here.
        applyTheme();
    }

    /**
     * SET_THEME true selects pack_bg; false, which is also the default, selects bg.
     */
    private void applyTheme(){
        boolean setTheme = PreferenceHelper.getBoolean(this,"SET_THEME",false);
        if(setTheme){
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    /**
     * Callback order: onPreExecute hides the sales texts and shows the spinner on the UI thread,
     * doInBackground stores deck 3 off that thread, and onPostExecute hides the spinner and shows
     * the checkbox.
     */
    private class DeckLoadTask extends AsyncTask<String, String, Boolean> {

        @SuppressLint("WrongThread")
        @Override
        protected Boolean doInBackground(String... params) {
            Decryptor decryptor = new Decryptor();
            try {
                // The decrypted text must hold exactly two halves split by "##": truths first,
                // then dares. Within each half, cards are separated by five '|' characters,
                // escaped because split takes a regex. Any other number of halves stores nothing.
                String fileContent = new String(decryptor.decrypt(OpenRaju()));
                String[] split = fileContent.split("##");
                if(split.length == 2){
                    String blackCards = split[0].toString();
                    String whiteCards = split[1].toString();

                    String[] blackCardArray = blackCards.split("\\|\\|\\|\\|\\|");
                    String[] whiteCardArray = whiteCards.split("\\|\\|\\|\\|\\|");

                    // Clearing deck 3 first means a repeated load replaces the stored cards rather
                    // than duplicating them.
                    DeckRepository.deleteDeck(InAppExample2Activity.this,3);

                    // Each piece is trimmed; the first half becomes TRUTH and the second DARE, all
                    // with deck id 3 and GameMode.DEFAULT.
                    for (String blackCardString:blackCardArray) {
                        DeckRepository.addQuestion(InAppExample2Activity.this, new Question(blackCardString.trim(), QuestionType.TRUTH, 3, GameMode.DEFAULT));
                    }
                    for (String whiteCardString:whiteCardArray) {
                        DeckRepository.addQuestion(InAppExample2Activity.this, new Question(whiteCardString.trim(), QuestionType.DARE,3, GameMode.DEFAULT));
                    }
                }
            } catch (Exception e) {
                // A failure in decryption or storage is printed and not rethrown, so any questions
                // already added stay in the repository.
                e.printStackTrace();
            }
            // Returns true on every path, including after an exception or malformed input, so
            // onPostExecute always shows the checkbox.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
                progressBar.setVisibility(View.GONE);
                deckCheckBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusText.setVisibility(View.INVISIBLE);
            priceText.setVisibility(View.INVISIBLE);
            tryItText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
