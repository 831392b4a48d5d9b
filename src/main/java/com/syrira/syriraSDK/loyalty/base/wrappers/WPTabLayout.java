package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The loyalty screens' tab strip; the screens style its tabs themselves.
 */
public class WPTabLayout extends TabLayout {
    public WPTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
