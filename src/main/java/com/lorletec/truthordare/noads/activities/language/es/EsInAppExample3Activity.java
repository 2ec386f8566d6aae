/*
 * Shows a Spanish store page for one paid question pack, rotating sample cards in a pager, and
 * sells the pack through Google Play Billing. onCreate builds the views, connects the
 * BillingClient and queries the single product, whose details set billingReady and the price
 * label; the buy button then launches the billing flow. purchaseListener hands each successful
 * purchase to handlePurchase, which starts LoadDeckTask to decrypt the natively supplied deck text
 * and store its questions under deck id 15, then consumes the purchase. refreshPurchases treats
 * the pack as owned when any stored question has deck id 15, and the checkbox adds or removes "G"
 * in the SELECTED_DECKS preference.
 */
package com.lorletec.truthordare.noads.activities.language.es;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import utils.AnalyticsHelper;
import utils.Decryptor;
import utils.PreferenceHelper;

/**
 * In App Purchase
 */
public class EsInAppExample3Activity extends AppCompatActivity {

    static {
        // Runs when the class is first loaded, before any instance exists, so the native
        // EsEpisode3 method is bound before LoadDeckTask calls it.
        System.loadLibrary("mylib");
    }


    ViewPager pager;
    TabLayout tabIndicator;
    TextView descriptionText;
    TextView packName;
    TextView exampleLabel;
    TextView extraTruthText;
    TextView extraDareText;
    TextView overviewText;
    TextView productPrice;
    TextView tryItButton;
    private CheckBox deckCheckBox;
    List<Integer> cardImages;
    List<String> cardTexts;
    private RelativeLayout purchaseButton;
    private RelativeLayout mainBackground;
    /**
     * Set to true only once the product query returns a non-null list, even an empty one; until
     * then the buy button shows a toast instead of starting a purchase.
     */
    private boolean billingReady = false;
    private Timer timer;
    /**
     * Becomes true only in refreshPurchases; when true, the buy button toggles the deck checkbox
     * instead of buying.
     */
    private Boolean purchased = false;
    List<Question> ownedDecks;
    BillingClient billingClient;
    /**
     * Starts empty and is replaced by the query result; launchPurchaseFlow searches it, so a click
     * before the query returns finds nothing.
     */
    List<SkuDetails> skuDetailsList;
    ArrayList<String> productIds;
    private ProgressBar progressBar;

    /**
     * Supplies the encrypted deck text that LoadDeckTask passes to Decryptor.decrypt.
     */
    public native String EsEpisode3();

    @Override
    public void onBackPressed() {
        // The base call finishes this screen; the intent then brings InAppActivity forward, and
        // CLEAR_TOP removes any activities stacked above an existing instance of it.
        super.onBackPressed();
        Intent intent = new Intent(EsInAppExample3Activity.this, InAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example);
        //Google play product IDs
        productIds = new ArrayList<>();
        productIds.add("com.lorletec.truthordare.noads.party.es");
        //List of available products from google play store
        skuDetailsList = new ArrayList<>();
        //Progress bar
        progressBar = findViewById(R.id.progressbar);
        //View Pager
        pager = findViewById(R.id.viewPager);
        //Dots tab layout
        tabIndicator = findViewById(R.id.indicator);
        //Buy button text
        tryItButton = findViewById(R.id.tryit);
        //Pack description text
        descriptionText = findViewById(R.id.text);
        //Deck checkbox
        deckCheckBox = findViewById(R.id.checkbox);
        //Name text
        packName = findViewById(R.id.pkname);
        //Header example label
        exampleLabel = findViewById(R.id.ex);
        //Extra Truth text
        extraTruthText = findViewById(R.id.extruth);
        //Extra Dare text
        extraDareText = findViewById(R.id.exdare);
        //Pack overview header
        overviewText = findViewById(R.id.pack_overview);
        // These labels are set in code because the shared activity_in_app_example layout serves
        // other packs too.
        exampleLabel.setText("Ejemplo");
        extraTruthText.setText("96 Verdad");
        extraDareText.setText("99 Reto");
        tryItButton.setText("Compra ahora");
        packName.setText("Fiesta");
        descriptionText.setText("(¡Desbloquea 195 cartas!)");
        overviewText.setText("¡Es hora de la noche más tonta de tu vida! Espero que la gente tenga sus teléfonos listos para grabar esto.\n");
        // The back arrow leads to InAppActivity like the system back key, but it also records a
        // click and does not finish this screen itself.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackClick(getApplicationContext());
                Intent intent = new Intent(EsInAppExample3Activity.this, InAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        //Buy button
        purchaseButton = findViewById(R.id.purchasebtn);
        //Main background
        mainBackground = findViewById(R.id.main_bg);
        //Product price text
        productPrice = findViewById(R.id.productprice);
        //Instantiate billing client
        billingClient = BillingClient
                .newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        //Start the billing connection
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK; on any other result no product is
                // queried and billingReady stays false.
                if (billingResult.getResponseCode() == 0) {
                    SkuDetailsParams.Builder params =
                            SkuDetailsParams.newBuilder();
                    // "inapp" asks for one-time products rather than subscriptions.
                    params.setSkusList(productIds)
                            .setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // Process the result.
                            if (list != null) {
                                billingReady = true;
                                skuDetailsList = list;
                                for (SkuDetails sku : list) {
                                    // Only the one configured product ID fills the price label;
                                    // any other SKU in the reply is ignored.
                                    if (sku.getSku().equals(productIds.get(0))) {
                                        productPrice.setText(sku.getPrice().toString());
                                    }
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
        //Add the card in the List here
        cardImages = new ArrayList<>();
        // Six entries must be kept, one per text in cardTexts, because the adapter pairs the lists
        // by index and PageRotateTask wraps on the size of cardImages.
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        cardImages.add(R.drawable.ic_audiotrack);
        //Card text List here
        cardTexts = new ArrayList<>();
        cardTexts.add("¿Te lavas las manos después de ir al baño?");
        cardTexts.add("Di “¡Fóllame!“ después de cada frase");
        cardTexts.add("¿Alguna vez has usado un juguete sexual durante el acto?");
        cardTexts.add("Ponte el sujetador de una de las jugadores y después sal a la calle así");
        cardTexts.add("¿El tamaño realmente importa?");
        cardTexts.add("Toma un sorbo de tu vaso sin manos");
        //Set the Pager Adapter
        CardPagerAdapter cardPagerAdapter = new CardPagerAdapter(this, cardImages, cardTexts);
        pager.setAdapter(cardPagerAdapter);
        tabIndicator.setupWithViewPager(pager, true);
        timer = new Timer();
        // The first page turn comes 4 seconds after creation and then one every 6 seconds; with
        // six cards, page 5 wraps back to 0.
        timer.scheduleAtFixedRate(new PageRotateTask(), 4000, 6000);
        //Check for paurchases made
        refreshPurchases();
        //Get selected decks to play with
        String selDecks = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "01");
        // A checked box means "G" is present in the stored deck selection; with the default "01"
        // it starts unchecked.
        if (selDecks != null) {
            if (selDecks.contains("G"))
                deckCheckBox.setChecked(true);
            else
                deckCheckBox.setChecked(false);
        }
        //Purchase button on click listener
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an owned pack, performClick flips the checkbox and fires its click listener,
                // so the preference is updated as if the box were tapped.
                if (purchased)
                    deckCheckBox.performClick();
                else {
                    if (!billingReady) {
                        showToast("Billing not initialized.");
                        return;
                    }
                    // The button is disabled to block repeat purchases while the flow runs;
                    // purchaseListener re-enables it only on a failed or cancelled result.
                    purchaseButton.setEnabled(false);
                    launchPurchaseFlow(productIds.get(0));
                }
            }
        });
        //Deck check box clicked listener
        findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                String selectedDecks;
                // isChecked already holds the new state here, because a CheckBox toggles before
                // its click listener runs.
                if (cb.isChecked()) {
                    selectedDecks = PreferenceHelper.getString(EsInAppExample3Activity.this, "SELECTED_DECKS", "01");
                    // Appending keeps the other deck letters; with nothing stored, "01" becomes
                    // "01G".
                    selectedDecks += "G";
                    PreferenceHelper.putString(EsInAppExample3Activity.this, "SELECTED_DECKS", selectedDecks);
                } else {
                    selectedDecks = PreferenceHelper.getString(EsInAppExample3Activity.this, "SELECTED_DECKS", "");
                    // replace removes every "G", so a letter appended twice is cleared in one
                    // uncheck.
                    selectedDecks = selectedDecks.replace("G", "");
                    PreferenceHelper.putString(EsInAppExample3Activity.this, "SELECTED_DECKS", selectedDecks);
                }
            }
        });

    }

    /**
     * Set the background image according to the selected theme
     */
    private void applyBackground() {
        //Read the theme flag from preferences
        if (PreferenceHelper.getBoolean(this,"SET_THEME", false))
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        else
            mainBackground.setBackgroundResource(R.drawable.bg);
    }

    //Check the locally stored decks for the purchased pack
    private void refreshPurchases() {
        // Reads every stored question; owning the pack is inferred from the deck id alone, not
        // from Play purchase records.
        ownedDecks = DeckRepository.getAllQuestions(getApplicationContext());
        if (ownedDecks.isEmpty() || ownedDecks.size() <= 0)
            return;
        for (Question deck : ownedDecks) {
            // The id 15 must match the one LoadDeckTask writes, or a bought pack would keep
            // showing as for sale.
            if (deck.deckId == 15) {
                tryItButton.setVisibility(View.INVISIBLE);
                productPrice.setVisibility(View.INVISIBLE);
                descriptionText.setVisibility(View.INVISIBLE);
                deckCheckBox.setVisibility(View.VISIBLE);
                purchased = true;
            }
        }
    }

    //When the purchase api invokes the listener with proper purchase object,
    //Handle the purchase item here
    private PurchasesUpdatedListener purchaseListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                                      List<Purchase> purchases) {
                    // Each purchase is handled only when the result is OK and the list is
                    // non-null; a cancelled or failed flow lands in the else branch.
                    if (billingResult.getResponseCode() == 0
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    } else {
                        billingResult.getResponseCode();
                        //Enable the purchase button again
                        purchaseButton.setEnabled(true);
                    }
                }
            };

    //On successful purchase, load the deck and consume the purchase
    private void handlePurchase(Purchase purchase) {
        // Only this pack's product ID starts the deck load; a purchase for any other SKU is still
        // consumed below.
        for (String productId : purchase.getSkus())
            if (productId.equals("com.lorletec.truthordare.noads.party.es")) {
                new LoadDeckTask().execute();
            }

        // Consuming releases the purchase token once the deck load has been started.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int responseCode = billingResult.getResponseCode();
            }
        });
    }

    //On pressing buy button invoke this method
    private void launchPurchaseFlow(String sku) {
        // Looks up the cached details for the SKU; if none match, no billing flow starts.
        SkuDetails skuDetails = null;
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        for (SkuDetails skuDetail: skuDetailsList) {
            if (skuDetail.getSku().equals(sku)) {
                skuDetails = skuDetail;
                break;
            }
        }
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The result arrives later through purchaseListener, not through this response code.
            int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private class PageRotateTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on a background thread, so the page change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances one page and returns to the first after the last, using the card
                    // count as the limit.
                    if (pager.getCurrentItem() < cardImages.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    private class LoadDeckTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            //Read the Decks
            Decryptor decrypter = new Decryptor();
            try {
                // The decrypted text holds two sections separated by "##": truths first, then
                // dares.
                String deckData = new String(decrypter.decrypt(EsEpisode3()));
                // For example "a|||||b##c" yields truths a and b and the dare c; any other section
                // count writes nothing.
                String[] allQuestions = deckData.split("##");
                String[] truths;
                String[] dares;
                if (allQuestions.length == 2) {
                    // The regex escapes the pipe, so each question is separated by exactly five
                    // literal "|" characters.
                    truths = allQuestions[0].toString().split("\\|\\|\\|\\|\\|");
                    dares = allQuestions[1].split("\\|\\|\\|\\|\\|");
                    // Clears earlier rows of deck 15 first so a repeated load replaces the
                    // questions instead of duplicating them.
                    DeckRepository.deleteDeck(EsInAppExample3Activity.this, 15);
                    for (String queStr : truths) {
                        DeckRepository.addQuestion(EsInAppExample3Activity.this, new Question(queStr.trim(), QuestionType.TRUTH, 15, GameMode.DEFAULT));
                    }
                    for (String queStr : dares) {
                        DeckRepository.addQuestion(EsInAppExample3Activity.this, new Question(queStr.trim(), QuestionType.DARE, 15, GameMode.DEFAULT));
                    }
                }
            }catch (Exception e) {
                // A decrypt or database error is only logged; the task still returns true.
                e.printStackTrace();
            }
            // Returning true in every case means onPostExecute always hides the progress bar and
            // shows the checkbox.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the UI thread after the background load, swapping the spinner for the
                // deck checkbox.
                progressBar.setVisibility(View.GONE);
                deckCheckBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the sale views and shows the spinner on the UI thread before doInBackground
            // starts.
            descriptionText.setVisibility(View.INVISIBLE);
            productPrice.setVisibility(View.INVISIBLE);
            tryItButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotation timer so its task no longer posts page changes after the activity is
        // gone.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a theme changed on another screen takes effect on return.
        applyBackground();
    }

}
