package com.mopub.mobileads.enhance;

import android.text.TextUtils;

import com.sysafen.enhance.Enhance;

import io.presage.Presage;

import java.util.Map;

/**
 * Shared by the Ogury custom events: the MoPub server extras must carry the Ogury asset key, which
 * starts the Ogury SDK once for the app; "ad_unit_id" is optional.
 */
public class CustomOguryShared {

    private static final String ASSET_KEY = "asset_key";

    /**
     * Static, so Ogury is started at most once for the process.
     */
    private static boolean initialized;

    public static boolean extrasAreValid(Map<String, String> serverExtras) {
        // A null map, or a missing or empty asset key, is invalid.
        return serverExtras != null && !TextUtils.isEmpty(serverExtras.get(ASSET_KEY));
    }

    /**
     * Callers check extrasAreValid first. After the first start, later calls ignore their extras,
     * even when they carry another asset key.
     */
    public static void initialize(Map<String, String> serverExtras) {
        if (initialized) {
            return;
        }
        Presage.getInstance().start(serverExtras.get(ASSET_KEY), Enhance.getApplicationContext());
        // Set only after start returns, so if start throws, the next call tries again.
        initialized = true;
    }
}
