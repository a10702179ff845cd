package com.valnovio.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class AudioPlayer {

    /**
     * One player is shared by every call. It must be back in the idle state before another data
     * source can be set, so each call resets it first.
     */
    static SoundPool soundPool;
    static MediaPlayer mediaPlayer;

    static {
        soundPool = new SoundPool(1, 3, 0);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Plays the named asset through the shared player. name is a path inside the app's assets.
     */
    public static void playAsset(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        try {
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(name);
            if (assetFileDescriptor == null) {
                return;
            }
            // A sound still playing is stopped, so the shared player is idle for the new source.
            mediaPlayer.reset();
            // The descriptor points into the APK, so the asset's offset and length are required
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return;
        }
        // Resetting on completion returns the shared player to idle, ready for the next call.
        mediaPlayer.setOnCompletionListener(new ResetOnCompletionListener());
        mediaPlayer.start();
    }
}
