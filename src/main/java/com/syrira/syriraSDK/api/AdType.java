package com.syrira.syriraSDK.api;

/**
 * An ad type whose tags the host app wants to hear about.
 */
public interface AdType {
    String getName();
}
