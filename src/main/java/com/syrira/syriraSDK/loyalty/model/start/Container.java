package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * The featured offer's container: its corner radius and the background of its status label.
 */
public class Container {
    /**
     * Stays 0, and statusBackground null, when nothing fills them, as no code here assigns either.
     */
    private float cornerRadius;
    private WPAsset statusBackground;

    public float getCornerRadius() {
        return cornerRadius;
    }

    public WPAsset getStatusBackground() {
        return statusBackground;
    }

    @Override
    public String toString() {
        return "Container{" +
                "cornerRadius=" + cornerRadius +
                ", statusBackground=" + statusBackground +
                '}';
    }
}
