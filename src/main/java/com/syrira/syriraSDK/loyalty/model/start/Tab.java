/*
 * Holds the text assets for a tab in its selected and unselected states.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

public class Tab {

    /**
     * Package-private, so code in this package can set them directly as well as through the
     * setters.
     */
    WPAsset selectedTabText;
    WPAsset unselectedTabText;

    public WPAsset getSelectedTabText() {
        return selectedTabText;
    }

    public WPAsset getUnselectedTabText() {
        return unselectedTabText;
    }

    public void setSelectedTabText(WPAsset selectedTabText) {
        this.selectedTabText = selectedTabText;
    }

    public void setUnselectedTabText(WPAsset unselectedTabText) {
        this.unselectedTabText = unselectedTabText;
    }
}
