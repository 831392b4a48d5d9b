/*
 * Holds an app's package name and token, fixed at construction, plus version, user-agent and
 * format fields that are filled in later.
 */
package com.syrira.syriraSDK.config;

public final class AdRecord {
    public final String packageName;
    public final String appToken;
    public String appVersion;
    public String userAgent;
    public String sdkVersion;
    public boolean flatBuffersFormat;

    public AdRecord(String packageName, String appToken) {
        this.packageName = packageName;
        this.appToken = appToken;
    }
}
