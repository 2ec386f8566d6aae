/*
 * Runs a store page for one Spanish card pack. It shows fixed pack text, six sample cards that
 * slide on their own in a pager, and a purchase button driven by the Play Billing client. On
 * creation it connects to billing and queries the single product to show its price and set
 * billingReady. It also scans the local deck store for deck 19 cards to decide whether the pack is
 * already owned. A completed purchase flows from purchaseListener to handlePurchase, which starts
 * LoadDeckTask to decrypt the natively supplied card text into deck 19 and then consumes the
 * purchase. Once the pack is owned, the checkbox adds or removes the letter K in the
 * SELECTED_DECKS preference string.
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

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import adapters.CardPagerAdapter;
import database.DeckRepository;
import models.Question;
import constants.GameMode;
import constants.QuestionType;
import utils.AnalyticsHelper;
import utils.Decryptor;
import utils.PreferenceHelper;

public class EsInAppExample7Activity extends AppCompatActivity {

    CheckBox deckCheckBox;
    List<Question> savedCards;
    private ProgressBar loadingBar;
    /**
     * Holds exactly one product id; index 0 is what the query, the price match and the purchase
     * flow all use.
     */
    ArrayList<String> productIds;
    /**
     * Starts empty and is replaced by the list returned from the details query, so
     * launchPurchaseFlow finds nothing to buy until that query has answered.
     */
    List<SkuDetails> skuDetails;
    BillingClient billingClient;
    TextView productPrice;
    TextView tryItLabel, descriptionText, packName, exampleLabel;
    TextView exampleTruth, exampleDare, packOverview;
    List<Integer> icons;
    List<String> prompts;
    ViewPager viewPager;
    TabLayout tabIndicator;
    /**
     * Set to true only by refreshOwnership when stored cards of deck 19 exist; it switches the
     * purchase button from buying to toggling the checkbox.
     */
    private Boolean isPurchased = false;
    private RelativeLayout purchaseButton;
    private RelativeLayout mainBackground;
    /**
     * Becomes true only after the product details query returns a non-null list; until then a
     * purchase tap only shows a toast.
     */
    private boolean billingReady = false;
    /**
     * Drives the auto-advancing card pager; it is cancelled in onDestroy so the task stops
     * touching the pager once the activity is gone.
     */
    private Timer timer;

    static {
        // Loads the native library behind EsEpisode7 when the class is first initialised, so the
        // library is in place before any instance can call that native method.
        System.loadLibrary("mylib");
    }

    /**
     * Receives purchase results for flows started by launchPurchaseFlow, and may also receive
     * other purchase updates from billing. Only an OK result with a non-null list is handed on,
     * one purchase at a time.
     */
    private PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            billingResult.getResponseCode();
            // The button was disabled just before the flow launched; re-enabling it on cancel or
            // error lets the user try again.
            purchaseButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        productIds = new ArrayList<>();
        productIds.add("com.lorletec.truthordare.noads.teen.es");
        skuDetails = new ArrayList<>();
        loadingBar = findViewById(R.id.progressbar);

        viewPager = findViewById(R.id.viewPager);
        tabIndicator = findViewById(R.id.indicator);
        findViewById(R.id.back).setOnClickListener(view -> {
            AnalyticsHelper.trackClick(getApplicationContext());
            Intent intent = new Intent(EsInAppExample7Activity.this, InAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        purchaseButton = findViewById(R.id.purchasebtn);
        mainBackground = findViewById(R.id.main_bg);
        productPrice = findViewById(R.id.productprice);
        tryItLabel = findViewById(R.id.tryit);
        descriptionText = findViewById(R.id.text);
        deckCheckBox = findViewById(R.id.checkbox);
        packName = findViewById(R.id.pkname);
        exampleLabel = findViewById(R.id.ex);
        exampleTruth = findViewById(R.id.extruth);
        exampleDare = findViewById(R.id.exdare);
        packOverview = findViewById(R.id.pack_overview);


        exampleLabel.setText("Ejemplo");
        exampleTruth.setText("73 Verdad");
        exampleDare.setText("74 Reto");
        tryItLabel.setText("Compra ahora");
        packName.setText("Adolescente Prima");
        // The 147 shown here is the sum of the 73 truths and 74 dares listed above.
        descriptionText.setText("(¡Desbloquea "+"147"+" cartas!)");
        packOverview.setText("El juego perfecto para reunir a todos tus amigos y ver cuánto pueden avergonzarse unos a otros. La clave es no tomarse las cosas demasiado en serio.");


        // The client accepts pending purchases; handlePurchase ignores them until their state
        // becomes PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details are queried only after the connection reports OK, because the client
                // cannot serve queries before setup finishes.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            // A null list leaves billingReady false and the price text unchanged,
                            // so the purchase button keeps showing the not-initialized toast.
                            if (list != null) {
                                billingReady = true;
                                skuDetails = list;
                                for (SkuDetails details : list) {
                                    if (details.getSku().equals(productIds.get(0))) {
                                        // The store returns an already formatted price string in
                                        // the user's currency, shown as is.
                                        productPrice.setText(details.getPrice().toString());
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

        // The auto-slide wraps using icons.size(), so this list is kept at six entries, the same
        // count as prompts.
        icons = new ArrayList<>();
        icons.add(R.drawable.ic_audiotrack);
        icons.add(R.drawable.ic_audiotrack);
        icons.add(R.drawable.ic_audiotrack);
        icons.add(R.drawable.ic_audiotrack);
        icons.add(R.drawable.ic_audiotrack);
        icons.add(R.drawable.ic_audiotrack);

        prompts = new ArrayList<>();
        prompts.add("¿Alguna vez has besado a alguien en la boca?");
        prompts.add("Tienes un minuto para que, con la boca llena de agua, adivinen una canción ");
        prompts.add("¿Alguna vez has sido rechazado?");
        prompts.add("Hazle un masaje de 2 minutos al jugador de tu izquierda");
        prompts.add("¿Cuál es tu mayor vergüenza?");
        prompts.add("Dale un beso en la mejilla del jugador que tienes enfrente");

        CardPagerAdapter adapter = new CardPagerAdapter(this, icons, prompts);
        viewPager.setAdapter(adapter);

        // Passing true makes the indicator rebuild its dots if the adapter's data changes.
        tabIndicator.setupWithViewPager(viewPager, true);

        timer = new Timer();
        // The first slide comes 4 seconds after creation, then one every 6 seconds.
        timer.scheduleAtFixedRate(new AutoSlideTask(), 4000, 6000);

        // Ownership must be known before the click handler below reads isPurchased.
        refreshOwnership();
        // SELECTED_DECKS holds deck letters; the K in it means this pack is selected. If nothing
        // is stored, "07" is read, which has no K, so the box starts unchecked.
        String frontImage = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "07");
        if (frontImage != null) {
            if (frontImage.contains("K")) {
                deckCheckBox.setChecked(true);
            } else {
                deckCheckBox.setChecked(false);
            }
        }
        purchaseButton.setOnClickListener(view -> {
            if (isPurchased) {
                // For an owned pack, tapping the button toggles the checkbox; performClick also
                // runs the checkbox listener, so the preference updates as well.
                deckCheckBox.performClick();
            } else {
                if (!billingReady) {
                    showToast("Billing not initialized.");
                    return;
                }
                // Disabling the button stops a second tap from launching a second billing flow
                // while the first is open; purchaseListener re-enables it on failure.
                purchaseButton.setEnabled(false);
                launchPurchaseFlow(productIds.get(0));
            }
        });

        findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    String frontImage = PreferenceHelper.getString(EsInAppExample7Activity.this, "SELECTED_DECKS", "01");
                    // Checking appends K, for example "07" becomes "07K". If K is already there, a
                    // second K is appended.
                    String update = frontImage + "K";
                    PreferenceHelper.putString(EsInAppExample7Activity.this, "SELECTED_DECKS", update);

                } else {
                    String frontImage = PreferenceHelper.getString(EsInAppExample7Activity.this, "SELECTED_DECKS", "");
                    // Unchecking removes every K in the string, for example "07K" becomes "07", so
                    // duplicate Ks are cleared together.
                    String update = frontImage.replace("K", "");

                    PreferenceHelper.putString(EsInAppExample7Activity.this, "SELECTED_DECKS", update);
                }
            }
        });
    }

    /**
     * Returns the encrypted card payload for this pack from the native library; LoadDeckTask
     * passes it to Decryptor.
     */
    public native String EsEpisode7();

    /**
     * Marks the pack as owned if any stored question carries deck id 19, which LoadDeckTask writes
     * after a purchase. Owning it swaps the price and buy labels for the checkbox.
     */
    private void refreshOwnership() {
        savedCards = DeckRepository.getAllQuestions(getApplicationContext());
        if (!savedCards.isEmpty()) {
            if (savedCards.size() > 0) {
                for (Question cards : savedCards) {
                    if (cards.deckId == 19) {
                        descriptionText.setVisibility(View.INVISIBLE);
                        productPrice.setVisibility(View.INVISIBLE);
                        tryItLabel.setVisibility(View.INVISIBLE);
                        deckCheckBox.setVisibility(View.VISIBLE);
                        isPurchased = true;
                    }
                }
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending or unspecified purchases return here without loading cards or consuming.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Only this pack's product id starts the card import; a purchase for any other id is still
        // consumed below.
        for (String sku : purchase.getSkus()) {
            if(sku.equals("com.lorletec.truthordare.noads.teen.es")) {
                new LoadDeckTask().execute();
            }
        }
        // The purchase is consumed by its token after the import has been started. The listener
        // below reads the response code but takes no action on it.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                result.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    /**
     * Starts the billing flow with the details entry whose id matches productId. The loop stops at
     * the first match.
     */
    private void launchPurchaseFlow(String productId) {
        for (SkuDetails details : skuDetails) {
            if (details.getSku().equals(productId)) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                billingClient.launchBillingFlow(this, flowParams).getResponseCode();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action finishes this screen; CLEAR_TOP then brings back the existing
        // InAppActivity instead of stacking a new one.
        super.onBackPressed();
        Intent intent = new Intent(this, InAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is picked on every resume, so a SET_THEME change made on another screen
        // shows when the user returns here.
        applyBackground();
    }

    private void applyBackground() {
        if (PreferenceHelper.getBoolean(EsInAppExample7Activity.this, "SET_THEME", false)) {
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        }else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the Timer's background thread, so the page change is posted to the UI thread. It
     * steps forward one page and wraps from the last index, 5, back to 0.
     */
    private class AutoSlideTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() < icons.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Imports the purchased pack into the local deck store. onPreExecute hides the price and shows
     * the progress bar, doInBackground writes the cards, and onPostExecute reveals the checkbox.
     */
    private class LoadDeckTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            Decryptor decryptor = new Decryptor();
            try {
                // The decrypted bytes are turned into text with the platform's default charset.
                byte[] decryptedData = decryptor.decrypt(EsEpisode7());
                String fullData = new String(decryptedData);
                // Truths and dares are separated by "##", single cards by "|||||"
                String[] data = fullData.split("##");

                // The payload must split into exactly two parts, truths then dares; any other
                // count stores nothing. For example, "a|||||b##c" gives truths a and b and the
                // dare c.
                if (data.length == 2) {
                    String td = data[0].toString();
                    String dd = data[1].toString();
                    String[] truthData = td.split("\\|\\|\\|\\|\\|");
                    String[] dareData = dd.split("\\|\\|\\|\\|\\|");

                    // Removing existing deck 19 cards first means a repeated import replaces the
                    // deck rather than doubling it.
                    DeckRepository.deleteDeck(EsInAppExample7Activity.this, 19);

                    for (String t : truthData) {
                        // Each piece is trimmed so spaces or line breaks around the separators are
                        // not kept in the card text.
                        Question card = new Question(t.trim(), QuestionType.TRUTH, 19, GameMode.DEFAULT);
                        DeckRepository.addQuestion(EsInAppExample7Activity.this, card);
                    }

                    for (String d : dareData) {
                        Question card = new Question(d.trim(), QuestionType.DARE, 19, GameMode.DEFAULT);
                        DeckRepository.addQuestion(EsInAppExample7Activity.this, card);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                loadingBar.setVisibility(View.GONE);
                deckCheckBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            descriptionText.setVisibility(View.INVISIBLE);
            productPrice.setVisibility(View.INVISIBLE);
            tryItLabel.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
