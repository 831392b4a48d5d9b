package com.torbero.homedesigner.makeover.blast;

/**
 * Wrapper class for AndroidManifest.xml permissions required by this app.
 */
public final class Manifest {
    /**
     * Custom permission names, each prefixed with the app package name.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.torbero.homedesigner.makeover.blast.permission.C2D_MESSAGE";
        public static final java.lang.String RECEIVE_ADM_MESSAGE = "com.torbero.homedesigner.makeover.blast.permission.RECEIVE_ADM_MESSAGE";
    }
}
