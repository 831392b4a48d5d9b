package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of the loyalty screens with an available and a history tab; the screens colour
 * and style its tabs from the theme themselves.
 */
public class WPTabLayout extends TabLayout {

    public WPTabLayout(Context context) {
        super(context);
    }

    /**
     * Used when inflated from XML. The screens add the tabs and give them their colours and style.
     */
    public WPTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
