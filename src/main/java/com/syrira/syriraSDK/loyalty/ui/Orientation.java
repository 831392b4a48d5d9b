package com.syrira.syriraSDK.loyalty.ui;

import android.content.pm.ActivityInfo;

/**
 * The orientation the host app wants the loyalty screens in (Syrira.setLOYOrientation).
 */
public enum Orientation {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    /**
     * USER follows the rotation preference set by the device user.
     */
    USER(ActivityInfo.SCREEN_ORIENTATION_USER);

    /**
     * An ActivityInfo SCREEN_ORIENTATION_* constant, ready to pass to setRequestedOrientation.
     */
    private final int orientationType;

    Orientation(int orientationType) {
        this.orientationType = orientationType;
    }

    public int getOrientationType() {
        return orientationType;
    }
}
