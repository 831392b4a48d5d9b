// Stand-in for the Ogury ad SDK's ad configuration (not served by any registry): the ad unit id.
package io.presage.common;

public class AdConfig {

    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
