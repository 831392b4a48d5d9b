package com.syrira.syriraSDK.api;

/**
 * A SKU key and the SKU the pricing test assigns to it.
 */
public final class Pricing {
    public final String key;
    public final String sku;

    public Pricing(String key, String sku) {
        this.key = key;
        this.sku = sku;
    }
}
