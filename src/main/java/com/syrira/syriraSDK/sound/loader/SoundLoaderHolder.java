/*
 * Creates one SoundLoader, with its own thread pool and disk cache, and exposes it.
 */
package com.syrira.syriraSDK.sound.loader;

import android.content.Context;

public final class SoundLoaderHolder {
    public final SoundLoader loader;

    public SoundLoaderHolder(Context context) {
        this.loader = new SoundLoader(context);
    }
}
