package com.syrira.syriraSDK.core.config.prefs;

import android.content.Context;

import com.syrira.syriraSDK.utils.AesCipher;

/**
 * The encrypted store of keyed records (the dynamic pricing tests, one JSON string per key); a
 * file of its own beside the session's PrefsStore.
 */
public final class MapPrefsStore extends PrefsStore {

    public MapPrefsStore(Context context, String name, AesCipher cipher) {
        super(context, name, cipher);
    }
}
