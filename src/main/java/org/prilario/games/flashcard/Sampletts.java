/*
 * Keeps one lazily built instance and the last context passed to getInstance, created under a lock
 * on the application context. getTts1 builds a new converter on each call from that stored
 * context, which must be an Activity or the cast throws.
 */
package org.prilario.games.flashcard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.prilario.tts.TtsGameAudioConvertor;

public class Sampletts extends Application {

    private static TtsGameAudioConvertor tts1;
    private static Sampletts instance;
    private static Context context;

    public static TtsGameAudioConvertor getTts1() {

        tts1 = new TtsGameAudioConvertor((Activity)context);
        return tts1;
    }

    public void initTtsConverter() {

    }

    public static Sampletts getInstance(Context ctx) {
       context =ctx;
        if(instance == null){
            synchronized (ctx.getApplicationContext()){
                if(instance == null){
                    instance = new Sampletts();

                }
            }
        }
        return instance;

    }



    private Sampletts() {}

}
