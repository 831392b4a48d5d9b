/*
 * Describes a text outline as a width, which is 0 when absent, and a WPColorStyle fill; both are
 * read-only, and toString includes the colour's own string.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Text outline: its width and colour.
 */
public class WPStroke implements Serializable {
    private int width;
    private WPColorStyle color;

    public int getWidth() {
        return width;
    }

    public WPColorStyle getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "WPStroke{" +
                "width=" + width +
                ", color=" + color +
                '}';
    }
}
