/*
 * A text view that, when inflated from XML, raises its text size by a global font-size adjustment
 * and picks a typeface by style name, both taken from the LoyaltyManager singleton. The XML
 * textSize and the custom text_style attribute are read once, in the three-argument constructor,
 * which the two-argument one delegates to.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;

public class SyriraTextView extends AppCompatTextView {
    /**
     * A one-element array, so index 0 in the obtained TypedArray is android:textSize.
     */
    private static final int[] textSizeAttrs = new int[] { android.R.attr.textSize };
    private float baseTextSize = 0;
    private String textStyle;
    private float density;

    /**
     * A view built from code has no attributes, so neither the size adjustment nor the typeface is
     * applied.
     */
    public SyriraTextView(Context context) {
        super(context);
    }



    public SyriraTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyriraTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray sizeAttributes = context.obtainStyledAttributes(attrs, textSizeAttrs);
        TypedArray styleAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextStyle, defStyleAttr, 0);
        try {
            textStyle = styleAttributes.getString(R.styleable.TextStyle_text_style);
            // Returns 0 when no textSize is given, and the checks below treat 0 as no size set.
            baseTextSize = sizeAttributes.getDimensionPixelSize(0, 0);
        } finally {
            // Both arrays are recycled even if reading throws, as TypedArray requires.
            sizeAttributes.recycle();
            styleAttributes.recycle();
        }

        // The scaled density (pixels per sp) is only read when a size is present, so it stays 0
        // otherwise.
        if(baseTextSize != 0f) density = context.getResources().getDisplayMetrics().scaledDensity;
        if (baseTextSize != 0f) {
            // the XML size stays in pixels (the font scale is already in it), plus the global
            // font size adjustment, which is in sp
            baseTextSize = baseTextSize + LoyaltyManager.getInstance().fontSizeAdjustment * density;
            // Example: 14sp at scaledDensity 2 reads as 28px, and an adjustment of 2 adds 4px,
            // giving 32px. The size is set in pixels so it is not scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        }
        // The value "1" maps to bold, "2" to italic and any other value to regular. A missing
        // attribute passes "0" unchanged to getTypeface.
        String style = textStyle;
        if (style != null) {
            switch (style) {
                case "1":
                    style = "bold";
                    break;
                case "2":
                        style = "italic";
                    break;
                default:
                    style = "regular";
            }

        } else {
            style = "0";
        }
        Typeface typeface = LoyaltyManager.getInstance().getTypeface(style);
        // A null typeface keeps the view's default typeface.
        if ( typeface != null) {
            setTypeface(typeface);
        }


    }


}
