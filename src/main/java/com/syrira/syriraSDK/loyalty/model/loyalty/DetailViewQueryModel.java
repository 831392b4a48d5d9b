package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * Answer to a detail view query: the document's assets.
 */
public class DetailViewQueryModel {
    /**
     * Null unless the answer carries assets; check it before reading the detail view.
     */
    private Assets assets;

    public Assets getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        return "DetailViewQueryModel{" +
                "assets=" + assets +
                '}';
    }
}
