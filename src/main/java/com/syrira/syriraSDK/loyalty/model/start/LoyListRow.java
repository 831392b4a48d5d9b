/*
 * Holds a row's type string plus two assets, a background and a default background color, with
 * accessors and a toString.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

public class LoyListRow {
    private WPAsset background;
    private WPAsset defaultBackgroundColor;
    private String type;

    public WPAsset getBackground() {
        return background;
    }

    public WPAsset getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public String getType() {
        return type;
    }

    public void setBackground(WPAsset background) {
        this.background = background;
    }

    public void setDefaultBackgroundColor(WPAsset defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * type runs straight into defaultBackgroundColor= with no comma between them, so a row of type
     * plain prints as WPStyle{type=plaindefaultBackgroundColor=..., background=...}.
     */
    @Override
    public String toString() {
        return "WPStyle{" +
                "type=" + type +
                "defaultBackgroundColor=" + defaultBackgroundColor +
                ", background=" + background +
                '}';
    }
}
