/*
 * Holds the latest display size and orientation copied from DisplayMetrics by update. A square
 * display counts as PORTRAIT. hasSize stays false until update has stored two nonzero dimensions.
 */
package com.syrira.syriraSDK.utils;

import android.util.DisplayMetrics;

public final class ScreenMetrics {
    public String orientation;
    public int widthPixels = 0;
    public int heightPixels = 0;
    private int densityDpi;

    public final void update(DisplayMetrics metrics)  {
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        orientation = metrics.widthPixels > metrics.heightPixels ? "LANDSCAPE" : "PORTRAIT";
        densityDpi = metrics.densityDpi;
    }

    public final boolean hasSize() {
        return widthPixels != 0 && heightPixels != 0;
    }
}
