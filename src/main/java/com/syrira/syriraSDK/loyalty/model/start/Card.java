/*
 * Holds four theme values as a getter-only object, one background and one bar colour per
 * orientation. Nothing in it chooses between them, so callers must pick the pair that matches the
 * screen's orientation.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;

/**
 * Screen background and navigation bar colour, for portrait (P) and landscape (L).
 */
public class Card {
    private WPAsset backgroundP;
    private WPAsset backgroundL;
    /**
     * The bar colours are plain WPColor values, unlike the WPAsset backgrounds.
     */
    private WPColor navigationBarColorP;
    private WPColor navigationBarColorL;

    public WPAsset getBackgroundP() {
        return backgroundP;
    }

    public WPAsset getBackgroundL() {
        return backgroundL;
    }

    public WPColor getNavigationBarColorP() {
        return navigationBarColorP;
    }

    public WPColor getNavigationBarColorL() {
        return navigationBarColorL;
    }

    @Override
    public String toString() {
        return "Card{" +
                "backgroundP=" + backgroundP +
                ", backgroundL=" + backgroundL +
                ", navigationBarColorP=" + navigationBarColorP +
                ", navigationBarColorL=" + navigationBarColorL +
                '}';
    }
}
