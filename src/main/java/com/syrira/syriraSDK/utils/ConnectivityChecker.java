/*
 * Reports whether the device has a connected network through a process-wide singleton. On API 24
 * and later, isOnline returns the networkAvailable flag. registerNetworkObserver seeds that flag
 * from the active network, and a NetworkStateCallback then flips it. On older versions, each
 * isOnline call queries ConnectivityManager directly.
 */
package com.syrira.syriraSDK.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Determines whether the device has access to the Internet.
 *
 */
public final class ConnectivityChecker {
    private static ConnectivityChecker instance;
    public final Context appContext;
    public boolean networkAvailable;

    private ConnectivityChecker(Context context) {
        this.appContext = context;
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static ConnectivityChecker getInstance(Context context) {
        if (instance == null)  instance = new ConnectivityChecker(context);
        return instance;
    }

    /**
     * From API 24 the state comes from the default network's callbacks (NetworkStateCallback);
     * it starts from the network active now.
     */
    public final void registerNetworkObserver() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            final ConnectivityManager cm =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = cm.getActiveNetworkInfo();
            networkAvailable = network != null && network.isConnected();
            // Each call registers another callback on the default network.
            cm.registerDefaultNetworkCallback(new NetworkStateCallback(this));
        }
    }

    public final boolean isOnline() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The flag stays false until registerNetworkObserver has run, so that call must come
            // first.
            return networkAvailable;
        } else {
            final ConnectivityManager cm =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = cm.getActiveNetworkInfo();
            return network != null &&
                    network.isConnected();
        }
    }
}
