// Stand-in for the Ogury ad SDK's interstitial (not served by any registry): loads when Ogury has an ad, shows it and closes.
package io.presage.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.presage.Presage;
import io.presage.common.AdConfig;

public class PresageInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Activity activity) {
    }

    public PresageInterstitial(Activity activity, AdConfig adConfig) {
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    /** Answers on the main thread: available and loaded, or not available; not loaded before the SDK is started. */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!Presage.getInstance().isStarted()) {
                    callback.onAdNotLoaded();
                } else if (Presage.hasAd) {
                    loaded = true;
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                } else {
                    callback.onAdNotAvailable();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The ad is displayed, watched to its end, and closed by the user. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDisplayed();
                onWatched(callback);
                callback.onAdClosed();
            }
        });
    }

    protected void onWatched(PresageInterstitialCallback callback) {
    }
}
