package com.syrira.syriraSDK.core.media.loader.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images by URL, kept in memory up to an eighth of the heap.
 */
public final class ImageMemoryCache extends LruCache<String, Bitmap> {

    public ImageMemoryCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
