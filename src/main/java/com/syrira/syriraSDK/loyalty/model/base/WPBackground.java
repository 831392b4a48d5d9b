package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Background of a detail view or popup: a colour gradient.
 */
public class WPBackground implements Serializable {
    /**
     * The gradient's colours and positions sit in its style, as with any WPColor.
     */
    private WPColor gradient;

    public WPColor getGradient() {
        return gradient;
    }

    @Override
    public String toString() {
        return "WPBackground{" +
                "gradient=" + gradient +
                '}';
    }
}
