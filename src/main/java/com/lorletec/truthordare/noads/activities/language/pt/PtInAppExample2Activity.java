/*
 * Presents a sample of one Portuguese card pack and sells it as a Play Billing in-app product.
 * onCreate sets fixed texts and six sample cards that a timer rotates. It also opens a
 * BillingClient, fetches the price for the single product id, and scans stored questions for deck
 * 20 to decide whether the pack is owned. When a purchase completes, purchaseListener hands it to
 * handlePurchase. That runs LoadEpisodeTask to decrypt the native pack text, replace deck 20 and
 * show the checkbox. The checkbox keeps the letter L in the SELECTED_DECKS preference string in
 * step with its state.
 */
package com.lorletec.truthordare.noads.activities.language.pt;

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
import database.DeckRepository;
import constants.GameMode;
import constants.QuestionType;
import models.Question;
import utils.AnalyticsHelper;
import utils.Decryptor;
import utils.PreferenceHelper;

public class PtInAppExample2Activity extends AppCompatActivity {

    static {
        // Loads the native library that implements PtEpisode2. The static block runs once, when
        // the class is loaded, and must run before the native method can be called.
        System.loadLibrary("mylib");
    }

    // Encrypted card data of the pack, provided by the native library
    public native String PtEpisode2();

    /**
     * True once checkPurchased finds a card with deck id 20. It switches the purchase button from
     * buying to toggling the checkbox.
     */
    private Boolean purchased = false;
    /**
     * Turns true only when the details query yields a non-null list. Until then the purchase
     * button only shows a toast.
     */
    private boolean billingReady = false;
    /**
     * Schedules AutoScrollTask and is cancelled in onDestroy.
     */
    private Timer timer;
    private CheckBox checkbox;
    private RelativeLayout purchaseButton;
    TextView productPrice;

    /**
     * A single product id. Index 0 drives the price match, the button and the flow launch.
     */
    ArrayList<String> skuIds;
    /**
     * Empty until querySkuDetailsAsync answers and replaces it. launchPurchaseFlow can open a flow
     * only after that.
     */
    List<SkuDetails> skuDetails;
    BillingClient billingClient;
    private RelativeLayout mainBackground;
    private ProgressBar progressBar;
    ViewPager pager;
    TabLayout tabs;
    /**
     * All questions in DeckRepository, read by checkPurchased to detect this pack's deck.
     */
    List<Question> cards;
    List<Integer> images;
    List<String> questions;
    TextView tryIt,textView,pkName,exLabel,extTruth,extDare,packOverview;

    @Override
    public void onBackPressed() {
        // After the default handling closes this screen, InAppActivity is started with CLEAR_TOP.
        // An instance already in the task is reused, and everything above it is cleared.
        super.onBackPressed();
        Intent intent = new Intent(PtInAppExample2Activity.this, InAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_example);

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Product ID list
        skuIds = new ArrayList<>();
        // The one product sold here. The same literal is checked in handlePurchase, so both must
        // stay equal.
        skuIds.add("com.lorletec.truthordare.noads.kids.pt");
        skuDetails = new ArrayList<>();
        progressBar = findViewById(R.id.progressbar);

        pager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.indicator);
        // Logs the click with AnalyticsHelper, then returns to InAppActivity like the back key,
        // without running the default back handling.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackClick(getApplicationContext());
                Intent intent = new Intent(PtInAppExample2Activity.this, InAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        purchaseButton = findViewById(R.id.purchasebtn);
        mainBackground = findViewById(R.id.main_bg);

        productPrice = findViewById(R.id.productprice);

        tryIt = findViewById(R.id.tryit);
        textView = findViewById(R.id.text);
        checkbox = findViewById(R.id.checkbox);
        pkName = findViewById(R.id.pkname);
        exLabel = findViewById(R.id.ex);
        extTruth = findViewById(R.id.extruth);
        extDare = findViewById(R.id.exdare);
        packOverview = findViewById(R.id.pack_overview);

        extTruth.setTextSize(15);
        extDare.setTextSize(15);

        // Fixed Portuguese texts rather than resources. The 72 truths and 71 dares add up to the
        // 143 cards in the unlock line.
        exLabel.setText("Exemplo");
        extTruth.setText("72 Verdade");
        extDare.setText("71 Desaflo");

        tryIt.setText("Compre Agora");
        pkName.setText("Crianças Prêmio");
        textView.setText("(Desbloqueie 143 cartas!)");
        packOverview.setText("Perguntas e desafios engraçados farão todos rir. As perguntas levarão a algumas respostas engraçadas e incomuns, e os desafios farão os jogadores fazerem coisas ridículas.");


        // The listener given here receives the results of every purchase flow started by this
        // client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details are requested only on an OK setup. Other codes and disconnects trigger
                // no retry, so billingReady stays false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    ArrayList<String> skuList = skuIds;
                    // "inapp" asks for one-time products, not subscriptions.
                    params.setSkusList(skuList).setType("inapp");

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // The result code is ignored. Any non-null list, even an empty one,
                            // marks billing ready, and the price label changes only for a matching
                            // id.
                            if (skuDetailsList != null) {
                                billingReady = true;
                                skuDetails = skuDetailsList;
                                for (SkuDetails skuDetail : skuDetails) {
                                    if (skuDetail.getSku().equals(skuIds.get(0)))
                                        productPrice.setText(skuDetail.getPrice().toString());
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
        // Six identical icons, the same count as the six sample questions, both passed to
        // CardPagerAdapter.
        images = new ArrayList<>();
        images.add(R.drawable.ic_audiotrack);
        images.add(R.drawable.ic_audiotrack);
        images.add(R.drawable.ic_audiotrack);
        images.add(R.drawable.ic_audiotrack);
        images.add(R.drawable.ic_audiotrack);
        images.add(R.drawable.ic_audiotrack);

        questions = new ArrayList<>();
        questions.add("Você tem um diário secreto?");
        questions.add("Peça às outras crianças para lhe enrolarem em papel higiênico");
        questions.add("Qual foi o momento que você soltou peido que teve mais vergonha?");
        questions.add("Fale como se estivesse em câmera lenta");
        questions.add("Você morde as unhas?");
        questions.add("Gire rápido por 10 vezes e tente andar em linha reta");

        CardPagerAdapter cardPagerAdapter = new CardPagerAdapter(this, images, questions);

        pager.setAdapter(cardPagerAdapter);
        // Links the dot indicator to the pager. True makes the tabs refresh on adapter changes.
        tabs.setupWithViewPager(pager, true);

        TimerTask timerTask = new AutoScrollTask();
        timer = new Timer();
        // First page change after 4 s, then every 6 s at a fixed rate, run from the Timer's own
        // thread.
        timer.scheduleAtFixedRate(timerTask, 4000, 6000);

        // Called after the views are bound, because it changes their visibility.
        checkPurchased();

        // Falls back to "01" when unset. The box starts checked if L appears anywhere, so "01L"
        // checks it and "01" does not.
        String selectedDecks = PreferenceHelper.getString(getApplicationContext(), "SELECTED_DECKS", "01");
        if (selectedDecks != null) {
            if (selectedDecks.contains("L")) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
        }

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When owned, the button forwards to the checkbox. performClick flips the box and
                // fires its listener, which updates the preference.
                if (purchased)
                    checkbox.performClick();
                else {

                    if (!billingReady) {
                        showToast("Billing not initialized.");
                        return;
                    }
                    // Disabled so repeated taps cannot start another flow. purchaseListener
                    // enables it again on a non-OK result or a null list.
                    purchaseButton.setEnabled(false);
                    launchPurchaseFlow(skuIds.get(0));
                }
            }
        });

        // isChecked already reflects the new state. Checking appends L, so "01" becomes "01L".
        // Unchecking strips every L, so "01LL" becomes "01", and an unset preference read as ""
        // stays empty.
        findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    String selectedDecks = PreferenceHelper.getString(PtInAppExample2Activity.this, "SELECTED_DECKS", "01");
                    selectedDecks = selectedDecks + "L";
                    PreferenceHelper.putString(PtInAppExample2Activity.this, "SELECTED_DECKS", selectedDecks);
                } else {
                    String selectedDecks = PreferenceHelper.getString(PtInAppExample2Activity.this, "SELECTED_DECKS", "");
                    selectedDecks = selectedDecks.replace("L", "");
                    PreferenceHelper.putString(PtInAppExample2Activity.this, "SELECTED_DECKS", selectedDecks);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread so no more page changes are posted after destruction.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a theme chosen elsewhere appears when the user comes back.
        updateBackground();
    }

    private void updateBackground() {
        // SET_THEME true gives the pack background. False or missing gives the default.
        if (PreferenceHelper.getBoolean(PtInAppExample2Activity.this, "SET_THEME", false)) {
            mainBackground.setBackgroundResource(R.drawable.pack_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    private void checkPurchased() {
        // Looks for deck 20, the id LoadEpisodeTask stores this pack under. A single match marks
        // the pack owned, and an empty store leaves it unowned.
        cards = DeckRepository.getAllQuestions(getApplicationContext());
        if (!cards.isEmpty() && cards.size() > 0) {

            for (Question card : cards) {
                if (card.deckId == 20) {
                    textView.setVisibility(View.INVISIBLE);
                    productPrice.setVisibility(View.INVISIBLE);
                    tryIt.setVisibility(View.INVISIBLE);
                    checkbox.setVisibility(View.VISIBLE);
                    purchased = true;
                }
            }
        }
    }

    private void handlePurchase(final Purchase purchase) {
        // Pending purchases come back in another state and are skipped, so only completed ones
        // load the deck.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // The pack loads only if this product id is among the purchase's SKUs. The token is
        // consumed below whatever the ids are.
        for (String sku : purchase.getSkus()) {
            if (sku.equals("com.lorletec.truthordare.noads.kids.pt")) {
                new LoadEpisodeTask().execute();
            }
        }

        // After consumption the billing side no longer reports the purchase as owned. The stored
        // deck 20 rows are what checkPurchased relies on.
        ConsumeParams acknowledgePurchaseParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener acknowledgePurchaseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(acknowledgePurchaseParams, acknowledgePurchaseListener);
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to the BillingClient
     * builder.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // On cancel, error or a null list, the button is enabled again so the user can
                // retry.
                billingResult.getResponseCode();
                purchaseButton.setEnabled(true);
            }
        }
    };

    private void launchPurchaseFlow(String productId) {
        // Searches the cached details. With an empty list, or without the id, no flow is opened.
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equals(productId)) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetail)
                        .build();
                // The result of the flow is delivered to purchaseListener, not through this
                // returned value.
                BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
                responseCode.getResponseCode();
                break;
            }
        }
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Rotates the samples. With six images it steps 0 to 5 and then wraps to 0.
     */
    private class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            // The ViewPager may only be touched on the UI thread, while TimerTask runs on the
            // timer thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pager.getCurrentItem() < images.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Does the decryption and inserts in the background. onPreExecute and onPostExecute run on the
     * UI thread to show the progress bar and later the checkbox.
     */
    private class LoadEpisodeTask extends AsyncTask<String, String, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            textView.setVisibility(View.INVISIBLE);
            productPrice.setVisibility(View.INVISIBLE);
            tryIt.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            Decryptor decryptor = new Decryptor();
            try {
                // PtEpisode2 supplies the encrypted text. The decrypted bytes are decoded with the
                // platform default charset.
                byte[] secret = decryptor.decrypt(PtEpisode2());
                String cards = new String(secret);
                // Two sections separated by "##", cards within a section by "|||||"
                String[] dat = cards.split("##");
                // Imports only when the text splits into exactly two parts on "##". Otherwise the
                // stored deck is left unchanged.
                if (dat.length == 2) {
                    String truths = dat[0].toString();

                    String dares = dat[1].toString();
                    // Pipes are escaped because | is regex alternation. For example, "x|||||y"
                    // gives the two cards x and y, and trailing empty pieces are dropped.
                    String t[] = truths.split("\\|\\|\\|\\|\\|");
                    String d[] = dares.split("\\|\\|\\|\\|\\|");
                    // Deletes existing deck 20 rows first, so importing again replaces the cards
                    // instead of duplicating them.
                    DeckRepository.deleteDeck(PtInAppExample2Activity.this, 20);
                    for (String truth : t) {

                        // Trimmed text saved as TRUTH under deck 20. The next loop stores dares as
                        // DARE.
                        DeckRepository.addQuestion(PtInAppExample2Activity.this,
                                new Question(truth.trim(), QuestionType.TRUTH, 20, GameMode.DEFAULT));
                    }
                    for (String dare : d) {

                        DeckRepository.addQuestion(PtInAppExample2Activity.this,
                                new Question(dare.trim(), QuestionType.DARE, 20, GameMode.DEFAULT));
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed, and rows inserted before the failure remain.
                e.printStackTrace();
            }
            // True on every path, so onPostExecute always swaps the progress bar for the checkbox.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                progressBar.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
            }

        }
    }
}
