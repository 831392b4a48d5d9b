// Stand-in for the Ogury (Presage) ad SDK's entry point (not served by any registry): start, and its one setting, whether Ogury has an ad to give.
package io.presage;

import android.content.Context;

public class Presage {

    /** The stand-in's one setting: whether Ogury has an ad to give. */
    public static boolean hasAd = true;

    private static final Presage instance = new Presage();

    private String assetKey;

    public static Presage getInstance() {
        return instance;
    }

    public void start(String assetKey, Context context) {
        this.assetKey = assetKey;
    }

    public boolean isStarted() {
        return assetKey != null;
    }
}
