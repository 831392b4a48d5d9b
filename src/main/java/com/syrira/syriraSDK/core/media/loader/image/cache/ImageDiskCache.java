package com.syrira.syriraSDK.core.media.loader.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores downloaded images as PNG files under the app cache directory, one file per URL.
 */
public final class ImageDiskCache {
    public final String directory;
    private final ExecutorService executor;
    public final boolean enabled;

    public ImageDiskCache(Context context) {
        this.directory = context.getApplicationContext().getCacheDir().getAbsolutePath()
                + "/syriraSdk_cache/images/";
        File cacheDirectory = new File(directory);
        cacheDirectory.mkdirs();
        this.enabled = cacheDirectory.exists();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The file name for a URL: the hex MD5 of the whole URL.
     */
    public static String keyFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes())) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }

    public void save(String key, Bitmap bitmap) {
        executor.execute(() -> writeFile(key, bitmap));
    }

    private void writeFile(String key, Bitmap bitmap) {
        if (enabled) {
            try (FileOutputStream out = new FileOutputStream(new File(directory, key), false)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("Error", "Error :" + e.getMessage());
            }
        }
    }
}
