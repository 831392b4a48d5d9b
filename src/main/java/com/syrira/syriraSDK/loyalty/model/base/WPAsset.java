/*
 * Serializable base for styled assets: a type string plus a WPStyle, each with a plain getter and
 * setter and null when unset. WPImage extends it.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

public class WPAsset implements Serializable {

    private WPStyle style;
    private String type;

    public WPStyle getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public void setStyle(WPStyle style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints type, then style through its own toString, or null for either when unset.
     */
    @Override
    public String toString() {
        return "WPAsset{" +
                "type='" + type + '\'' +
                ", style=" + style +
                '}';
    }
}
