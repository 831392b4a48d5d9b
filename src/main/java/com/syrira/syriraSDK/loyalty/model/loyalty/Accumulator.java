package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;

/**
 * Progress of a reward towards unlocking: current and total count, and the looks of its progress
 * bar (assets.infoView background and progress).
 */
public class Accumulator implements Serializable {
    /**
     * Both counts are long: 3 / 10 in integer maths is 0, so convert before working out the bar's
     * fraction.
     */
    private long current;
    private long total;
    private Assets assets;

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public Assets getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        return "Accumulator{" +
                "current=" + current +
                ", total=" + total +
                ", assets=" + assets +
                '}';
    }
}
