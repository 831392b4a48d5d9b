/*
 * Holds one float, the corner radius, which starts at 0 and can be changed through its setter as
 * well as read.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Shape of a view: the corner radius.
 */
public class WPShape implements Serializable {
    private float cornerRadius;

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public String toString() {
        return "WPShape{" +
                "cornerRadius=" + cornerRadius +
                '}';
    }
}
