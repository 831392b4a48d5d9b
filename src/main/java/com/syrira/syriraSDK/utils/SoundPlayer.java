/*
 * Plays short event sounds through one SoundPool limited to two streams. When sound is enabled,
 * playSoundEvent looks the event key up in LoyaltyManager's sounds map. A value starting with
 * "R.raw." names a raw resource, and any other value is treated as a URL whose mp3 or ogg file is
 * read from SoundDiskCache's path. The first play of a sound loads it and plays when loading
 * completes. Later plays reuse the sample ID kept in loadedSounds, keyed by resource ID or file
 * name.
 */
package com.syrira.syriraSDK.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.sound.loader.cache.SoundDiskCache;

import java.util.HashMap;

public final class SoundPlayer {

    private final HashMap<String, Integer> loadedSounds ;
    public final SoundPool soundPool;
    public static SoundPlayer instance;
    private SoundDiskCache fileLoader;

    /**
     * Creates the shared instance on first use. The constructor is also public, and each instance
     * owns its own SoundPool.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public SoundPlayer() {
        AudioAttributes attributes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        loadedSounds = new HashMap<>();
    }

    public final void playSoundEvent(Context context, String key) {
        if (Syrira.getInstance().isSoundEnabled() && LoyaltyManager.getInstance().sounds != null) {
            String sound = LoyaltyManager.getInstance().sounds.get(key);
            if (sound != null && !sound.equals("NONE")) {
                if (sound.startsWith("R.raw.")) {
                    // Keeps the text after the last dot, so "R.raw.click" becomes "click" and is
                    // resolved by name. An unknown name gives 0, which loadRawSound ignores.
                    sound = sound.substring(sound.lastIndexOf('.')+1);
                    int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
                    loadRawSound(context, resId);
                } else {
                    loadUrlSound(context, sound);
                }
            }

        }
    }
    private void loadRawSound(Context context, final int resId) {
        if (loadedSounds == null) return;

        if (resId == 0) return;

        if (!loadedSounds.containsKey(String.valueOf(resId))) {
            // SoundPool holds a single completion listener, so each load installs one bound to
            // this resource ID.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onRawLoaded(resId, 0, soundPool, sampleId, status));
            soundPool.load(context, resId, 1);
        } else {
            playLoaded(loadedSounds.get(String.valueOf(resId)), 0);
        }
    }

    private void onRawLoaded(final int resId, int id, SoundPool soundPool, int sampleId, int status) {
        // A status of 0 means success. A failed load is not cached, so the next event tries to
        // load it again.
        if (status == 0) {
            loadedSounds.put(String.valueOf(resId),sampleId);
            playLoaded(sampleId, id);
        }
    }

    private void loadUrlSound(Context context, final String url) {
        String fileName = SyriraUtils.getFileNameFromUrl(url);
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension, which
        // normally fails the type check below.
        String fileExtension = fileName.substring(fileName.lastIndexOf('.')+1);

        // Validate file type
        if (!fileExtension.equals("mp3") && !fileExtension.equals("ogg")) return;

        // Init file loader if needed
        if (fileLoader == null) {
            fileLoader = new SoundDiskCache(context);
        }
        if (loadedSounds == null) return;
        if (!loadedSounds.containsKey(fileName)) {
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onUrlLoaded(fileName, 0, soundPool, sampleId, status));
            // Only a local path from SoundDiskCache is given to SoundPool.
            soundPool.load(fileLoader.getPath(fileName), 1);
        } else {
            playLoaded(loadedSounds.get(fileName), 0);
        }
    }

    private void onUrlLoaded(final String fileName, int id, SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            loadedSounds.put(fileName,sampleId);
            playLoaded(sampleId, id);
        }
    }

    private void playLoaded(int sampleId, int id) {
        // Plays at full volume on both channels with priority 0 and normal rate. id fills the loop
        // argument and is always 0 from the callers here, so the sound plays once.
        soundPool.play(sampleId, 1.0f, 1.0f, 0, id, 1.0f);
    }

}
