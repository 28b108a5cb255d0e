/*
 * Wraps one static MediaPlayer that every caller shares, so loading a new clip replaces whatever
 * was loaded before. The play methods reset the player, attach a new source and prepare it
 * synchronously; none of them starts playback itself. start() only registers a listener that
 * starts the player when it reports prepared. Errors are logged or reported to Crashlytics and
 * never rethrown, except in playFromNoMedia.
 */
package org.prilario.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaPlayerHandler implements MediaPlayer.OnPreparedListener {
    /**
     * Created when the class loads and shared across all callers and threads; nothing in this file
     * releases it.
     */
    public static MediaPlayer mp = new MediaPlayer();
    private  String TAG = getClass().getSimpleName();

    /**
     * Starts whichever player reports prepared. A null player is only logged, and any exception is
     * reported rather than thrown.
     */
    @Override
    public  void  onPrepared(MediaPlayer mp){
        try{
            if( mp != null ){
                mp.start();
            }
            else{
                Log.d("mp onPrepared",  "mp null");
            }
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            Log.e("mp onPrepared", String.valueOf(ex));
        }
    }

    public static void play(FileDescriptor fileDescriptor) {


        try {
            // reset() returns the player to its idle state, which setDataSource requires on a
            // player that has been used before.
            mp.reset();
            mp.setDataSource(fileDescriptor);
            mp.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static void playFromAssets(AssetFileDescriptor fileDescriptor) {
        try {
            mp.reset();
            // An asset descriptor can point into a larger packaged file, so the offset and length
            // limit reading to this asset's bytes alone.
            mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());

            mp.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Pausing or stopping a player in the wrong state throws IllegalStateException; it is caught
     * and reported, so the call silently does nothing.
     */
    public static void pause() {
        try {
            mp.pause();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public static void stop() {
        try {
            mp.stop();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void start() {

        try {
            Log.d("MediaPlayerHandler", "start");
            // Replaces any listener set earlier on the shared player, including one set by a
            // previous call.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

        } catch (Exception e) {
            Log.e("MediaPlayerHandler", String.valueOf(e));
            Crashlytics.logException(e);
        }
    }

    /**
     * A null descriptor is skipped without touching the player. Only IOException is caught here,
     * so other exceptions from reset, setDataSource or prepare reach the caller.
     */
    public static void playFromNoMedia(FileDescriptor fileDescriptor) {
        try {
            if( fileDescriptor != null ){
                mp.reset();
                mp.setDataSource(fileDescriptor);
                mp.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


}//ends class
