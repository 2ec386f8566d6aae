/*
 * Builds the deck screen: a Play button that opens GamePlayActivity, and a column of pack buttons
 * created at runtime. The pack buttons depend on the stored language. That language comes from
 * LocaleHelper with "en" as the fallback, and it decides both the Play label and which packs are
 * listed. A language other than the four handled gets only Play.
 */
package com.lorletec.truthordare.noads.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorletec.truthordare.noads.R;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample3Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample6Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExample7Activity;
import com.lorletec.truthordare.noads.activities.language.es.EsInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.it.ItInAppExampleActivity;
import com.lorletec.truthordare.noads.activities.language.pt.PtInAppExample2Activity;

import base.BaseActivity;

import utils.AnalyticsHelper;
import utils.LocaleHelper;

/**
 * The deck screen between the player list and the game: Play starts the game, and there is one
 * button per pack screen of the stored language.
 */
public class InAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false leaves this screen on the back stack, so backing out of the game returns
                // here.
                AnalyticsHelper.openActivity(InAppActivity.this, GamePlayActivity.class, false);
            }
        });

        LinearLayout packList = findViewById(R.id.pack_list);
        // Read once per onCreate, so a language change shows only after the screen is created
        // again.
        String language = LocaleHelper.getLanguage(this, "en");
        ((Button) findViewById(R.id.btn_play)).setText(
                LocaleHelper.createLocalizedContext(this, language).getResources().getString(R.string.play));
        // Pack names are literal strings per language branch, so unlike the Play label they are
        // not taken from localized resources.
        if (language.equals("en")) {
            addPack(packList, "Offended", InAppExampleActivity.class);
            addPack(packList, "Let's get physical", InAppExample2Activity.class);
            addPack(packList, "XXX", InAppExample3Activity.class);
        } else if (language.equals("es")) {
            addPack(packList, "Clásico", EsInAppExampleActivity.class);
            addPack(packList, "Fiesta", EsInAppExample3Activity.class);
            addPack(packList, "Vamos a lo físico", EsInAppExample6Activity.class);
            addPack(packList, "Adolescente Prima", EsInAppExample7Activity.class);
        } else if (language.equals("it")) {
            addPack(packList, "Estremo Caldo", ItInAppExampleActivity.class);
        } else if (language.equals("pt")) {
            addPack(packList, "Crianças Prêmio", PtInAppExample2Activity.class);
        }
    }

    /**
     * Each button keeps its own target class for its click listener. It is appended at full width
     * to the end of packList, so the order of the addPack calls is the on-screen order.
     */
    private void addPack(LinearLayout packList, String name, final Class<?> packScreen) {
        Button button = new Button(this);
        button.setText(name);
        // Shows the pack names as written instead of in the theme's upper case.
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit Intent, so no extras reach the pack screen.
                startActivity(new Intent(InAppActivity.this, packScreen));
            }
        });
        packList.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
