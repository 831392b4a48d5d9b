package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * The user's balances; only points so far.
 */
public class Balances {
    /**
     * Stays null unless the payload sets it; check it before reading current or total.
     */
    private Points points;

    public Points getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Balances{" +
                "points=" + points +
                '}';
    }
}
