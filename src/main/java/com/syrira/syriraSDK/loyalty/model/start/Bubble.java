/*
 * Holds a bubble's type string and the background assets for its title and subtitle, with
 * accessors and a toString.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

public class Bubble {

    private WPAsset subTitleBackground;
    private WPAsset titleBackground;
    private String type;

    public WPAsset getSubTitleBackground() {
        return subTitleBackground;
    }

    public WPAsset getTitleBackground() {
        return titleBackground;
    }

    public String getType() {
        return type;
    }

    public void setSubTitleBackground(WPAsset subTitleBackground) {
        this.subTitleBackground = subTitleBackground;
    }

    public void setTitleBackground(WPAsset titleBackground) {
        this.titleBackground = titleBackground;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The type is quoted and the subtitle background is labelled subtitleBackground with a
     * lower-case t, so a bubble of type round prints as Bubble{type='round', titleBackground=...,
     * subtitleBackground=...}.
     */
    @Override
    public String toString() {
        return "Bubble{" +
                "type='" + type + '\'' +
                ", titleBackground=" + titleBackground +
                ", subtitleBackground=" + subTitleBackground +
                '}';
    }
}
