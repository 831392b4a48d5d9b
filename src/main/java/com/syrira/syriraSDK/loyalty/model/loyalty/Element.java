/*
 * Serializable wrapper around one background asset, used by Locked; the background is typed as the
 * base WPAsset and may be null.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

import java.io.Serializable;

public class Element implements Serializable {
    private WPAsset background;

    public WPAsset getBackground() {
        return background;
    }

    public void setBackground(WPAsset background) {
        this.background = background;
    }
}
