package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.graphics.Path;

/**
 * One stroke of a finger over a scratch card, kept so the scratched card can be drawn again.
 */
public class PaintingWrapper {
    public final Path path = new Path();
    public final float width;

    public PaintingWrapper(float width) {
        this.width = width;
    }
}
