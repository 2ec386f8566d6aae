/*
 * Holds one static TextToSpeech engine and the parameters given to init, which speak passes to
 * every utterance. init must run before speak or stopSpeech. A second init shuts the old engine
 * down and builds a new one on the application context.
 */
package utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks the game's prompts through one TextToSpeech engine.
 */
public class TtsHelper {
    private static TextToSpeech textToSpeech;
    private static HashMap<String, String> speechParams;

    public static void init(Context context, HashMap<String, String> params) {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        speechParams = params;
        // The language is set only when the engine reports SUCCESS, and it is taken from the
        // default Locale at that moment.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.getDefault());
            }
        });
    }

    public static void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
    }

    public static void stopSpeech() {
        textToSpeech.stop();
    }
}
