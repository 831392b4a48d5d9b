/*
 * Holds three assets for a progress accumulator: a background, a percent and a progress asset,
 * with getters, setters and a toString for logging.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

import java.io.Serializable;

public class Accumulator implements Serializable {
    private WPAsset background;
    private WPAsset percent;
    private WPAsset progress;

    public WPAsset getBackground() {
        return background;
    }

    public WPAsset getPercent() {
        return percent;
    }

    public WPAsset getProgress() {
        return progress;
    }

    public void setBackground(WPAsset background) {
        this.background = background;
    }

    public void setPercent(WPAsset percent) {
        this.percent = percent;
    }

    public void setProgress(WPAsset progress) {
        this.progress = progress;
    }

    /**
     * Lists progress first, then background and percent, each through WPAsset's own toString, so a
     * null field prints as null.
     */
    @Override
    public String toString() {
        return "Accumulator{" +
                "progress=" + progress +
                ", background=" + background +
                ", percent=" + percent +
                '}';
    }
}
