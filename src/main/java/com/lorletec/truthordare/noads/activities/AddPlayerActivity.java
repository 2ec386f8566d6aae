/*
 * Lets players be added to the stored roster and starts the game once there are enough of them.
 * onCreate reads the saved game mode, loads the stored players into the shared
 * AnalyticsHelper.players list and a PlayerAdapter, then sets the localized title and themed
 * background. addPlayer and startPlaying each take the clicked view and re-read the stored players
 * every time, so the limits they check follow storage rather than the adapter's copy.
 */
package com.lorletec.truthordare.noads.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lorletec.truthordare.noads.R;

import base.BaseActivity;

import database.DeckRepository;
import models.Player;
import constants.GameMode;
import utils.AnalyticsHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;
import utils.TextUtil;
import adapters.PlayerAdapter;

public class AddPlayerActivity extends BaseActivity {
    GameMode gameMode;
    RelativeLayout mainBackground;
    TextView titleText;
    PlayerAdapter playerAdapter;

    /**
     * The title comes from the resources of a context built for the saved language, which defaults
     * to "en".
     */
    private void applyLocale() {
        String lang = LocaleHelper.getLanguage(this, "en");
        Context localizedContext = LocaleHelper.createLocalizedContext(this, lang);
        Resources res = localizedContext.getResources();
        titleText.setText(res.getString(R.string.add_player));
    }

    private void applyThemeBackground() {
        // SET_THEME defaults to false, so with no saved choice the plain bg drawable is used.
        if (PreferenceHelper.getBoolean(this, "SET_THEME", Boolean.FALSE)) {
            mainBackground.setBackgroundResource(R.drawable.tnd_bg);
        } else {
            mainBackground.setBackgroundResource(R.drawable.bg);
        }
    }

    /**
     * Static, so it can be called with any context. It replaces the adapter's list with a fresh
     * read from DeckRepository and redraws every row, because notifyDataSetChanged reports no
     * per-item change.
     */
    public static void refreshPlayers(Context context, PlayerAdapter playerAdapter) {
        playerAdapter.setPlayers(DeckRepository.getPlayers(context));
        playerAdapter.notifyDataSetChanged();
    }

    public void addPlayer(View v) {
        EditText editPlayerName = findViewById(R.id.et_player_name);
        // emptyToNull turns an empty field into null, which selects the empty-name branch below;
        // the name is trimmed only when it is stored.
        String playerName = TextUtil.emptyToNull(editPlayerName.getText().toString());
        // Refreshes the shared player list from storage so the cap is checked against what is
        // saved. For example, with maxPlayers players already saved, the add is refused and
        // nothing is written.
        AnalyticsHelper.players = DeckRepository.getPlayers(getApplicationContext());
        if (AnalyticsHelper.players.size() >= AnalyticsHelper.maxPlayers) {
            // Duration -1 is Snackbar.LENGTH_SHORT. This branch returns before the keyboard is
            // hidden.
            Snackbar.make(v, "You Can Add maximum " + AnalyticsHelper.maxPlayers + " Players.", -1).show();
            return;
        } else if (playerName != null) {
            DeckRepository.addPlayer(this, new Player(playerName.trim()));
            AnalyticsHelper.trackClick(getApplicationContext());
            refreshPlayers(getApplicationContext(), playerAdapter);
            editPlayerName.setText("");
        } else {
            Snackbar.make(v, "Player name can not be empty ", Snackbar.LENGTH_SHORT).show();
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void goBack(View v) {
        AnalyticsHelper.goBack(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player);

        // A missing GameMode preference falls back to TEEN's key.
        gameMode = GameMode.fromKey(PreferenceHelper.getString(getApplicationContext(), "GameMode", GameMode.TEEN.getKey()));
        mainBackground = findViewById(R.id.main_bg);
        titleText = findViewById(R.id.txtAddPlayerTitle);

        AnalyticsHelper.players = DeckRepository.getPlayers(getApplicationContext());
        RecyclerView listPlayers = findViewById(R.id.lv_players);

        // The adapter starts on the same list object just stored in AnalyticsHelper.players; later
        // refreshes hand it new lists through setPlayers.
        playerAdapter = new PlayerAdapter(getApplicationContext(), AnalyticsHelper.players);
        listPlayers.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listPlayers.setHasFixedSize(true);
        listPlayers.setAdapter(playerAdapter);

        applyLocale();
        applyThemeBackground();
    }


    public void startPlaying(View v) {
        // At least two stored players are needed. With one or none, a snackbar is shown and
        // InAppActivity is not opened.
        if (DeckRepository.getPlayers(getApplicationContext()).size() >= 2) {
            AnalyticsHelper.trackClick(getApplicationContext());
            AnalyticsHelper.openActivity(this, InAppActivity.class, false);
        } else {
            Snackbar.make(v, "Minimum 2 Players Required", Snackbar.LENGTH_SHORT).show();
        }
    }
}
