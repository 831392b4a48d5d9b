/*
 * Holds icon, subtitle and title assets; the fields are package-private and no setters exist, so
 * only code in this package can assign them directly.
 */
package com.syrira.syriraSDK.loyalty.model.redeemable;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

public class Assets {

    WPAsset icon;
    WPAsset subTitle;
    WPAsset title;

    public WPAsset getIcon() {
        return icon;
    }

    public WPAsset getSubTitle() {
        return subTitle;
    }

    public WPAsset getTitle() {
        return title;
    }
}
