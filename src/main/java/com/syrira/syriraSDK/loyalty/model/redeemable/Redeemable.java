package com.syrira.syriraSDK.loyalty.model.redeemable;

import com.syrira.syriraSDK.loyalty.model.localization.Localized;

import java.io.Serializable;

/**
 * What the host app hands out for a reward: its sku and its image per language.
 */
public class Redeemable implements Serializable {
    /**
     * Identifies what the host app hands out for this reward.
     */
    private String sku;
    /**
     * Keyed by language code; HashMap.get returns null for a language that is not in the map.
     */
    private Localized<String> image;

    public String getSku() {
        return sku;
    }

    public Localized<String> getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "Redeemable{" +
                "sku='" + sku + '\'' +
                ", image=" + image +
                '}';
    }
}
