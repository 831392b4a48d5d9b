package com.syrira.syriraSDK.api;

/**
 * What kind of interstitial the host app asks for.
 */
public interface IAppOptions {
    boolean isImage();

    boolean isHtml();

    String getAdType();

    String getTag();
}
