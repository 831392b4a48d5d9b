package com.syrira.syriraSDK.loyalty.model.base;

import android.graphics.Color;

import java.io.Serializable;
import java.util.List;

/**
 * A fill: its type ("solid", "linear", "radial"), the colour strings and, for gradients, the
 * positions of the colours from 0 to 1.
 */
public class WPColorStyle implements Serializable {
    private String type;
    private List<String> colors;
    /**
     * Android gradients need exactly as many positions as colours.
     */
    private List<Float> points;

    public String getType() {
        return type;
    }

    public List<String> getColors() {
        return colors;
    }

    /**
     * The colours parsed with Color.parseColor, in order; null when there are none.
     */
    public int[] getColorTable() {
        if (colors == null) return null;
        // The array has one entry per string, so an empty list gives an empty array, not null.
        int[] table = new int[colors.size()];
        for (int i = 0; i < table.length; i++) {
            // Color.parseColor throws IllegalArgumentException for an unknown colour string, so
            // one bad entry fails the whole table.
            table[i] = Color.parseColor(colors.get(i));
        }
        return table;
    }

    /**
     * The positions as a float array; null when there are none, which spaces gradient colours
     * evenly.
     */
    public float[] getPointsTable() {
        if (points == null) return null;
        float[] table = new float[points.size()];
        for (int i = 0; i < table.length; i++) {
            // Unboxing a null entry throws NullPointerException.
            table[i] = points.get(i);
        }
        return table;
    }

    @Override
    public String toString() {
        return "WPColorStyle{" +
                "type='" + type + '\'' +
                ", colors=" + colors +
                ", points=" + points +
                '}';
    }
}
