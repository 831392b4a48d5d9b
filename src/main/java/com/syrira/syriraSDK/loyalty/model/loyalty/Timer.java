/*
 * Pairs a background asset with a title text; only getters are declared, and no method of the
 * class assigns either field.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Timer implements Serializable {
    private WPAsset background;
    private WPText title;

    public WPAsset getBackground() {
        return background;
    }

    public WPText getTitle() {
        return title;
    }
}
