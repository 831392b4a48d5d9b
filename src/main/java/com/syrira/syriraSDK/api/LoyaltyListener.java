package com.syrira.syriraSDK.api;

public interface LoyaltyListener {
    void onLoyaltyStatusChanged(boolean enabled);
}
