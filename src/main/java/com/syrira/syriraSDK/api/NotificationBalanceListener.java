package com.syrira.syriraSDK.api;

/**
 * Told when the backend reports that the user's points balance went up.
 */
public interface NotificationBalanceListener {
    void onBalanceIncreased(long balance, long increase);
}
