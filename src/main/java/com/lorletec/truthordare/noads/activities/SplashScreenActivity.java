/*
 * Splash screen that, on the first run, fills the card database from encrypted lists returned by
 * native methods and otherwise goes straight to MainActivity. onCreate paints the saved theme
 * background and then checks the FIRSTTIME_WITH_HINDI flag. When it is true, which is also the
 * default on a fresh install, a single worker thread decrypts the lists, builds one multi-row
 * insert and saves the flag as false. UI changes from that thread are posted to the main looper,
 * and both paths end in openMainActivity, which finishes the splash.
 */
package com.lorletec.truthordare.noads.activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lorletec.truthordare.noads.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.AppPrefs;
import database.DeckRepository;
import utils.Decryptor;
import utils.PreferenceHelper;

public class SplashScreenActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RelativeLayout splashLayout;

    AppPrefs appPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appPrefs = new AppPrefs(this);

        splashLayout = findViewById(R.id.activity_splash_screen);
        progressBar = findViewById(R.id.progressBar);
        applyThemeBackground();
        // The default of true makes a fresh install load the cards. seedDatabase stores false
        // afterwards, so later launches skip the load.
        boolean isFirstTime = appPrefs.getBoolean("FIRSTTIME_WITH_HINDI", true);
        if (isFirstTime) {
            startDataLoad();
        } else {
            openMainActivity();
        }

    }
    /**
     * Follows the same SET_THEME rule as the settings screen: true gives the new background, false
     * or unset gives the old one.
     */
    private void applyThemeBackground() {
        boolean isThemeNew = PreferenceHelper.getBoolean(this, "SET_THEME", false);
        if (isThemeNew) {
            this.splashLayout.setBackgroundResource(R.drawable.spin_bg);
        } else {
            this.splashLayout.setBackgroundResource(R.drawable.bg);
        }
    }
    private void startDataLoad() {
        // seedDatabase runs on the worker thread and posts its view changes to the main looper.
        // shutdown lets the worker thread end once the task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> scheduleSeeding(handler));
        executor.shutdown();
    }

    private void openMainActivity() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        // Together with finish below, this removes the splash from the back stack, so pressing
        // back in MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Encrypted card lists bundled in the native library
    public native String HiEpisode1();
    public native String HiEpisode2();
    public native String HiEpisode3();
    public native String HiEpisode4();
    public native String HiEpisode5();
    public native String HiEpisode6();


    // Decrypts the bundled cards and inserts them into the database in one statement
    private void seedDatabase(Handler handler) {
        // This method runs off the main thread, so it shows the progress bar through the
        // main-looper handler.
        handler.post(() -> progressBar.setVisibility(View.VISIBLE));
        final Decryptor decryptor= new Decryptor();
        try {
            // A failure here is only printed, and the inserts below are still attempted.
            DeckRepository.prepare(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collects the row tuples, each ending in a comma, for a single insert call.
        String sql = "";
        try {
            String encryptedValue = HiEpisode1();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            // new String decodes with the platform default charset, which is UTF-8 on Android.
            String decryptedValue = new String(decryptedBytes);
            // Cards are separated by #####, and each is trimmed and quoted with sqlEscapeString,
            // which wraps it in single quotes and doubles any inner ones. For the text a#####b,
            // sql gains ('a', 'DARE', 40, 'ADULT'),('b', 'DARE', 40, 'ADULT'),.
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'DARE', 40, 'ADULT'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each following block repeats the same steps for one list and differs only in type,
        // number and group. A block that throws adds nothing, and the later blocks still run.
        try {
            String encryptedValue = HiEpisode2();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            String decryptedValue = new String(decryptedBytes);
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'TRUTH', 40, 'ADULT'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String encryptedValue = HiEpisode3();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            String decryptedValue = new String(decryptedBytes);
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'DARE', 41, 'TEEN'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String encryptedValue = HiEpisode4();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            String decryptedValue = new String(decryptedBytes);
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'TRUTH', 41, 'TEEN'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String encryptedValue = HiEpisode5();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            String decryptedValue = new String(decryptedBytes);
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'DARE', 42, 'KIDS'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String encryptedValue = HiEpisode6();
            byte[] decryptedBytes = decryptor.decrypt(encryptedValue);
            String decryptedValue = new String(decryptedBytes);
            String[] values = decryptedValue.split("#####");
            if (values.length > 0) {
                for (String card : values) {
                    sql += "(" + DatabaseUtils.sqlEscapeString(card.trim()) + ", 'TRUTH', 42, 'KIDS'),";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Drops the trailing comma. If every block failed, sql is empty, so substring(0, -1)
            // throws StringIndexOutOfBoundsException, the catch prints it and nothing is inserted.
            DeckRepository.insertDecks(this, sql.substring(0, sql.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when steps above threw, since each of them only prints its exception.
        appPrefs.putBoolean("FIRSTTIME_WITH_HINDI", false);
        // Hides the progress bar and opens MainActivity on the main thread.
        handler.post(() -> {
            progressBar.setVisibility(View.GONE);
            openMainActivity();
        });
    }

    /**
     * Runs on the executor's thread and only calls seedDatabase.
     */
    private void scheduleSeeding(Handler handler) {
        seedDatabase(handler);
    }
    static  {
        // Loads the native library when the class is first initialized, before any of its native
        // methods can be called.
        System.loadLibrary("mylib");
    }
}
