package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorletec.truthordare.noads.MainApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import database.DeckRepository;
import models.Player;

/**
 * The game's shared state (the players and the wheel's constants), screen navigation and the
 * analytics events.
 */
public class AnalyticsHelper {
    public static List<Player> players = new ArrayList<>();
    public static final int maxPlayers = 8;
    public static final int maxNameLength = 12;
    /** Space kept around the wheel in landscape, in pixels. */
    public static final int margin = 40;
    /** Inset of the wheel's drawing area and width of its outline, in pixels. */
    public static final int inset = 10;
    /** One slice colour per possible player. */
    public static final List<String> sliceColors = Arrays.asList(
            "#EF5350", "#42A5F5", "#66BB6A", "#FFA726", "#AB47BC", "#26C6DA", "#FFEE58", "#8D6E63");
    public static final int sliceAlpha = 230;
    public static final int strokeColor = Color.WHITE;
    public static final int textColor = Color.BLACK;
    public static final float textScale = 1f;
    public static final float textDivisor = 18f;
    /** The smallest rotation speed, either way, that counts as a spin. */
    public static final int fastSpinThreshold = 500;

    private static final Random random = new Random();

    /**
     * A random player who has not played in this round. Once all have, every flag is cleared and
     * the round starts over.
     */
    public static int nextPlayerIndex() {
        List<Integer> waiting = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).played) {
                waiting.add(i);
            }
        }
        if (waiting.isEmpty()) {
            for (int i = 0; i < players.size(); i++) {
                players.get(i).setPlayed(false);
                waiting.add(i);
            }
        }
        return waiting.get(random.nextInt(waiting.size()));
    }

    public static void persistPlayers() {
        DeckRepository.savePlayers(MainApplication.getAppContext(), players);
    }

    /**
     * The player of the stored 1-based "PlayerTurn".
     */
    public static Player currentPlayer(Context context) {
        return players.get(PreferenceHelper.getInt(context, "PlayerTurn") - 1);
    }

    public static void openActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        if (finish) {
            activity.finish();
        }
    }

    public static void openActivityWithExtras(Activity activity, Class<?> cls, Map<String, ? extends Serializable> extras) {
        Intent intent = new Intent(activity, cls);
        for (Map.Entry<String, ? extends Serializable> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        activity.startActivity(intent);
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    public static void trackClick(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("click", null);
    }

    public static void logScreenView(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle);
    }
}
