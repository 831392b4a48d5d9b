package com.syrira.syriraSDK.api;

import java.util.ArrayList;

/**
 * A SKU and the keys of the pricing tests that offer it.
 */
public final class PricingWithSkus {
    public final String sku;
    public final ArrayList<String> keys;

    public PricingWithSkus(String sku, ArrayList<String> keys) {
        this.sku = sku;
        this.keys = keys;
    }
}
