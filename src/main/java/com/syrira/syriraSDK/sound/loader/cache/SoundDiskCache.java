/*
 * Stores sound files, one per key, in a sounds folder under the app cache directory. Writes are
 * queued on a single background thread, so they run one at a time in the order they were saved.
 * getPath lets readers check for a file synchronously.
 */
package com.syrira.syriraSDK.sound.loader.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundDiskCache {
    private final String directory;
    private final ExecutorService executor;
    public final boolean enabled;

    public SoundDiskCache(Context context) {
        this.directory = context.getApplicationContext().getCacheDir().getAbsolutePath()
                + "/syriraSdk_cache/sounds/";
        File cacheDirectory = new File(directory);
        cacheDirectory.mkdirs();
        // enabled records whether the directory exists after mkdirs, which also returns false when
        // the folder is already there. Reads in SoundLoader and writes here are skipped when it is
        // false.
        this.enabled = cacheDirectory.exists();
        executor = Executors.newSingleThreadExecutor();
    }

    public String getPath(String key) {
        return directory + key;
    }

    public void save(String key, InputStream sound) {
        // Returns at once. The caller must not read or close the stream after this call, because
        // the write thread consumes and closes it.
        executor.execute(() -> writeFile(key, sound));
    }

    private void writeFile(String key, InputStream sound) {
        if (enabled) {
            FileOutputStream out = null;

            try {
                // Passing false truncates any existing file, so a repeated key replaces its
                // contents.
                out = new FileOutputStream(new File(directory, key), false);
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = sound.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Log.e("Error", "Error :" + e.getMessage());
                    }
                }
            }
        }
        // The stream is closed even when the cache is disabled or the write failed, because this
        // method owns it.
        try {
            sound.close();
        } catch (IOException e) {
            Log.e("Error", "Error :" + e.getMessage());
        }
    }
}
