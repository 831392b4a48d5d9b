/*
 * Calls notifyObservers once a second after tickRunnable is posted to tickHandler. Each run
 * reposts itself, so ticks go on until the runnable is removed from tickHandler. tickHandler is
 * bound to the looper of the thread that constructs this object.
 */
package com.syrira.syriraSDK.utils;

import android.os.Handler;

import com.syrira.syriraSDK.loyalty.base.ObserverRegistry;

/**
 * Notifies the registry once a second while tickRunnable is posted on tickHandler.
 */
public final class PeriodicTicker extends Handler {
    private final long delayMillis = 1000L;

    private final ObserverRegistry listener;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            listener.notifyObservers();
            tickHandler.postDelayed(this, delayMillis);
        }
    };
    public final Handler tickHandler = new Handler();

    public PeriodicTicker(ObserverRegistry listener) {
        this.listener = listener;
    }


}
