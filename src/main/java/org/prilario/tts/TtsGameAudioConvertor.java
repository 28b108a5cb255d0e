/*
 * Speaks single pieces of text for game screens through one engine held in static fields, so every
 * instance shares the same engine, context and preferences. The caller constructs it to store the
 * context and preferences, calls ttsStart to create the engine, and then calls speech. speech
 * applies pitch, rate and locale from the preferences before speaking. There is no sentence
 * splitting, highlighting or completion callback, and while the engine is null, speech speaks
 * nothing.
 */
package org.prilario.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.prilario.reading.R;

public class TtsGameAudioConvertor implements TextToSpeech.OnInitListener{
    /**
     * Static, so a ttsStart from any instance replaces the engine every instance uses.
     */
    private static TextToSpeech engine;
    private static Context mcontext;
    private static SharedPreferences sharedPreferences;

    /**
     * Stores only the context and the preferences; no engine exists until ttsStart.
     */
    public TtsGameAudioConvertor(Context context) {
        TtsGameAudioConvertor.mcontext = context;
        TtsGameAudioConvertor.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.d("Speech", "Success!");
            {

                try {
                    // Locale.UK is only the starting locale; speech replaces it with the stored
                    // preference on every call.
                    engine.setLanguage(Locale.UK);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("--tts:ex", String.valueOf(e));
                }

            }
        }
    }


    private void speak(String text) {
        // Speaks in the locale that speech applied from the preferences.
        try {
            Log.d("text", text);
            if (text != null) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
                // Skipped when no engine has been created, leaving the text unspoken.
                if (engine != null) {
                    // QUEUE_FLUSH cuts off any text still being spoken, so the latest call wins.
                    engine.speak(text,
                            TextToSpeech.QUEUE_FLUSH,
                            hashMap);
                }

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Speaks the given text with the pitch, speed and locale from the preferences.
     *
     * @param text  text to speak
     */

    public void speech(String text) {

        try {
            float pitch;
            float speed;
            // Stored as whole numbers and widened to float; the default 1 is the engine's normal
            // value, and a stored 2 doubles it.
            pitch = sharedPreferences.getInt(mcontext.getString(R.string.audio_pitch_key), 1);
            speed = sharedPreferences.getInt(mcontext.getString(R.string.audio_speed_key), 1);

            String locale = sharedPreferences
                    .getString(mcontext.getResources().getString(R.string.locale_key), "");

            // "en_US" becomes new Locale("en", "US"); a value with no underscore falls back to
            // Locale.UK.
            String[] localeParts = locale.split("_");
            if (engine != null) {
                if (localeParts.length >= 2) {
                    engine.setLanguage(new Locale(localeParts[0], localeParts[1]));
                } else {
                    engine.setLanguage(Locale.UK);
                }
                engine.setPitch(pitch);
                engine.setSpeechRate(speed);
            }
            try {
                speak(text);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
            Crashlytics.logException(e);
        }
    }




    /**
     * Lists locales with an exact language-and-country match. The shared engine is queried, so
     * ttsStart must have been called and its onInit have arrived.
     */
    public List<Locale> getLocalesInfo() {
        List<Locale> localesInfos = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        List<Locale> lst = new ArrayList<>();
        for (Locale l : locales) {
            Log.i("--locales--in---", String.valueOf(l));
            int isAvail = engine.isLanguageAvailable(l);
            Log.i("--locales--in if---", String.valueOf(l));
            if (isAvail == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                lst.add(l);
            }
        }

        return lst;

    }

    /**
     * Releases the static engine shared by every instance.
     */
    public void shutdown() {
        if (engine != null) {
            engine.shutdown();
        }
    }

    public void ttsStart() {
        try {
            // Passes this object as listener, so the instance that calls ttsStart receives onInit.
            engine = new TextToSpeech(mcontext, this);
        } catch (Exception e) {
            Log.e("--tts Ex", String.valueOf(e));
        }
    }
}
