/*
 * Keeps ConnectivityChecker.networkAvailable in step with the default network: onAvailable sets it
 * true and onLost sets it false.
 */
package com.syrira.syriraSDK.utils;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    final ConnectivityChecker checker;

    public NetworkStateCallback(ConnectivityChecker checker) {
        super();
        this.checker = checker;
    }

    @Override
    public void onAvailable(Network network) {
        checker.networkAvailable = true;
    }

    @Override
    public void onLost(Network network) {
        checker.networkAvailable = false;
    }
}
