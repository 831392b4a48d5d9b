package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * One button look: the label text and the background (a colour or images).
 */
public class Button {
    /**
     * No code here assigns these fields; they are null until filled from outside, so check before
     * styling.
     */
    private WPText title;
    private WPAsset background;

    public WPText getTitle() {
        return title;
    }

    public WPAsset getBackground() {
        return background;
    }

    @Override
    public String toString() {
        return "Button{" +
                "title=" + title +
                ", background=" + background +
                '}';
    }
}
