package com.syrira.syriraSDK.config;

public final class AdRecord {
    public final String key;
    public final String value;
    public String title;
    public String payload;
    public String url;
    public boolean active;

    public AdRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
