package com.syrira.syriraSDK.loyalty.base.wrappers.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner a loyalty screen shows while it waits for the server: the platform's indeterminate
 * progress bar.
 */
public class WPProgress extends ProgressBar {
    public WPProgress(Context context) {
        super(context);
    }

    /**
     * Needed to inflate the spinner from layout XML; the attributes go straight to ProgressBar.
     */
    public WPProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
