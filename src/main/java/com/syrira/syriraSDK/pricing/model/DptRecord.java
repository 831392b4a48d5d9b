package com.syrira.syriraSDK.pricing.model;

/**
 * One dynamic pricing test as the server sends it: the store key it is kept under, the SKU to
 * offer, the pricing test id, its start and end (epoch seconds), status and group. The empty
 * record has empty strings.
 */
public final class DptRecord {
    public final String key;
    public final String sku;
    public final String idPt;
    public final String start;
    public final String end;
    public final String status;
    public final String group;

    /**
     * Every field is an empty string, never null.
     */
    public DptRecord() {
        this("", "", "", "", "", "", "");
    }

    /**
     * Values are kept as given; start and end stay text and are not parsed.
     */
    public DptRecord(String key, String sku, String idPt, String start, String end, String status, String group) {
        this.key = key;
        this.sku = sku;
        this.idPt = idPt;
        this.start = start;
        this.end = end;
        this.status = status;
        this.group = group;
    }
}
