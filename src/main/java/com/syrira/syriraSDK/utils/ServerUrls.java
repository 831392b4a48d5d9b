package com.syrira.syriraSDK.utils;

/**
 * Server URL management.
 */
public final class ServerUrls {

    /**
     * cdnBaseUrl has no trailing slash but appsBaseUrl has one, so callers must join paths to each
     * differently.
     */
    public static String cdnBaseUrl = "https://cdn-sdk.vendor.example";

    //apps url
    public static String appsBaseUrl = "https://apps-sdk.vendor.example/";

}
