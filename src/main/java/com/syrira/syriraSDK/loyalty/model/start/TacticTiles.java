package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * Looks of the offer tiles: the background of a disabled offer (a colour or an image).
 */
public class TacticTiles {
    /**
     * Named a colour but typed WPAsset, so it may hold an image instead.
     */
    private WPAsset disabledOfferColor;

    public WPAsset getDisabledOfferColor() {
        return disabledOfferColor;
    }

    @Override
    public String toString() {
        return "TacticTiles{" +
                "disabledOfferColor=" + disabledOfferColor +
                '}';
    }
}
