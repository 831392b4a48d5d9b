/*
 * Serializable layout style of an in-app node: shape, size, position, padding and margin. Padding
 * and margin share the IAdDimension type. All five are plain get/set fields, null when unset, and
 * IAdContent and IAdChild each hold one.
 */
package com.syrira.syriraSDK.loyalty.model.iad;

import com.syrira.syriraSDK.loyalty.model.base.WPShape;

import java.io.Serializable;

public class IAdStyle implements Serializable {
    /**
     * Reuses the shape type from the base package that WPStyle also uses.
     */
    private WPShape shape;
    private IAdSize size;
    private IAdPosition position;
    private IAdDimension padding;
    private IAdDimension margin;

    public IAdDimension getMargin() {
        return margin;
    }

    public IAdDimension getPadding() {
        return padding;
    }

    public IAdPosition getPosition() {
        return position;
    }

    public WPShape getShape() {
        return shape;
    }

    public IAdSize getSize() {
        return size;
    }

    public void setMargin(IAdDimension margin) {
        this.margin = margin;
    }

    public void setPadding(IAdDimension padding) {
        this.padding = padding;
    }

    public void setPosition(IAdPosition position) {
        this.position = position;
    }

    public void setShape(WPShape shape) {
        this.shape = shape;
    }

    public void setSize(IAdSize size) {
        this.size = size;
    }

    /**
     * Prints shape, size, position, padding and margin in that order, with null for unset parts.
     */
    @Override
    public String toString() {
        return "IAdStyle{" +
                "shape=" + shape +
                ", size=" + size +
                ", position=" + position +
                ", padding=" + padding +
                ", margin=" + margin +
                '}';
    }
}
