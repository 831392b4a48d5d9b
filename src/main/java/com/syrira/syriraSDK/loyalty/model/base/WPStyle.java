/*
 * Serializable bundle of an asset's visual properties: color, font, shape, shadow, outline stroke
 * and margin. Each is a separate object with a plain getter and setter; any may be null, and
 * nothing checks or defaults them. WPAsset holds one of these as its style.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

public class WPStyle implements Serializable {

    private WPColorStyle color;
    private WPFont font;
    private WPShape shape;
    private WPShadow shadow;
    /**
     * Outline stroke, reached through getOutLine and setOutLine.
     */
    private WPStroke outLine;
    private WPMargin margin;

    public WPColorStyle getColor() {
        return color;
    }

    public WPFont getFont() {
        return font;
    }

    public WPMargin getMargin() {
        return margin;
    }

    public WPStroke getOutLine() {
        return outLine;
    }

    public WPShadow getShadow() {
        return shadow;
    }

    public WPShape getShape() {
        return shape;
    }

    public void setColor(WPColorStyle color) {
        this.color = color;
    }

    public void setFont(WPFont font) {
        this.font = font;
    }

    public void setMargin(WPMargin margin) {
        this.margin = margin;
    }

    public void setOutLine(WPStroke outLine) {
        this.outLine = outLine;
    }

    public void setShadow(WPShadow shadow) {
        this.shadow = shadow;
    }

    public void setShape(WPShape shape) {
        this.shape = shape;
    }

    /**
     * Prints all six parts in the order shape, font, color, shadow, outLine, margin, with null for
     * any unset part.
     */
    @Override
    public String toString() {
        return "WPStyle{" +
                "shape=" + shape +
                ", font=" + font +
                ", color=" + color +
                ", shadow=" + shadow +
                ", outLine=" + outLine +
                ", margin=" + margin +
                '}';
    }
}
