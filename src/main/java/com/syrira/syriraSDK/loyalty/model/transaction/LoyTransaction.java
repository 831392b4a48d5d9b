package com.syrira.syriraSDK.loyalty.model.transaction;

import android.util.Log;

import com.syrira.syriraSDK.loyalty.model.redeemable.RedeemableModel;

/**
 * One loyalty redemption as the SDK runs it: its kind ("LOY_REWARD", "LOY_ACHIEVEMENT", ...), the
 * price paid, the server's redeem answer, and how it ended (complete, or the error). The setters
 * return the transaction so that a result can be set and committed in one line.
 */
public class LoyTransaction {
    private static final String TAG = "LoyTransaction";

    private String type;
    /**
     * Held as text, not as a Price, and only ever printed by toString.
     */
    private String price;
    private RedeemableModel redeem;
    /**
     * complete stays false and error null until set; toString shows both as they are.
     */
    private boolean complete;
    private String error;

    public LoyTransaction setType(String type) {
        this.type = type;
        return this;
    }

    public LoyTransaction setPrice(String price) {
        this.price = price;
        return this;
    }

    public LoyTransaction setRedeem(RedeemableModel redeem) {
        this.redeem = redeem;
        return this;
    }

    public LoyTransaction setComplete(boolean complete) {
        this.complete = complete;
        return this;
    }

    public LoyTransaction setError(String error) {
        this.error = error;
        return this;
    }

    public RedeemableModel getRedeem() {
        return redeem;
    }

    /**
     * The amount of the redeemed reward.
     */
    public long getAmount() {
        // Needs redeem and its reward set; with either null this throws NullPointerException.
        return redeem.getReward().getAmount();
    }

    /**
     * Records the transaction's state as it is now (in the log), whatever happens to it later.
     */
    public void commit() {
        // toString includes the whole redeem model, so this log line carries the full server
        // answer.
        Log.i(TAG, toString());
    }

    @Override
    public String toString() {
        return "LoyTransaction{" +
                "type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", complete=" + complete +
                ", error='" + error + '\'' +
                ", redeem=" + redeem +
                '}';
    }
}
