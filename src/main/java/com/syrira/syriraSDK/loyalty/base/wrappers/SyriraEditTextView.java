/*
 * An EditText whose three constructors each ask the FontManager singleton for the font under key
 * "1" and apply it after the superclass setup.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.syrira.syriraSDK.loyalty.FontManager;

public class SyriraEditTextView extends AppCompatEditText {
    public SyriraEditTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public SyriraEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public SyriraEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface fontToSet = FontManager.getInstance().getFont("1");
        // On null, setTypeface is skipped, so the typeface chosen by the superclass constructor
        // from attributes or style stays in effect.
        if (fontToSet != null) {
            setTypeface(fontToSet);
        }
    }
}
