package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * The user's point balance: what can be spent now (current) and all points earned (total).
 */
public class Points {
    /**
     * Spending lowers only current: 500 earned and 200 spent give current 300 and total 500.
     */
    private long current;
    private long total;

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "Points{" +
                "current=" + current +
                ", total=" + total +
                '}';
    }
}
