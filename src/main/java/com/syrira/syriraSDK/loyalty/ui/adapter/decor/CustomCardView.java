package com.syrira.syriraSDK.loyalty.ui.adapter.decor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The card of an offer tile; its corner radius comes from the theme.
 */
public class CustomCardView extends CardView {
    public CustomCardView(Context context) {
        super(context);
    }

    /**
     * This is the constructor layout inflation calls for a view declared in XML.
     */
    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
