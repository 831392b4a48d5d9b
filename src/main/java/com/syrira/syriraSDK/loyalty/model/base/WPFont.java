package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Font of a text: the font asset name, a size added to the view's own size, and a style such as
 * "underline".
 */
public class WPFont implements Serializable {
    private String fontName;
    /**
     * Added to the view's own size, not used in its place: 14 plus 2 gives 16.
     */
    private float sizeAdjustment;
    private String style;

    public String getFontName() {
        return fontName;
    }

    public float getSizeAdjustment() {
        return sizeAdjustment;
    }

    public String getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return "WPFont{" +
                "fontName='" + fontName + '\'' +
                ", sizeAdjustment=" + sizeAdjustment +
                ", style='" + style + '\'' +
                '}';
    }
}
