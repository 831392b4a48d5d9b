package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;
import java.util.List;

/**
 * Text shadow: x and y offset, blur radius and colour.
 */
public class WPShadow implements Serializable {
    private List<Float> offset;
    private int radius;
    private WPColorStyle color;

    /**
     * The offsets as a float array (x, y); null when there are none.
     */
    public float[] getOffsetTable() {
        if (offset == null) return null;
        // Index 0 holds x and index 1 holds y; a shorter list gives a shorter array.
        float[] table = new float[offset.size()];
        for (int i = 0; i < table.length; i++) {
            // Unboxing a null entry throws NullPointerException.
            table[i] = offset.get(i);
        }
        return table;
    }

    public int getRadius() {
        return radius;
    }

    public WPColorStyle getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "WPShadow{" +
                "offset=" + offset +
                ", radius=" + radius +
                ", color=" + color +
                '}';
    }
}
