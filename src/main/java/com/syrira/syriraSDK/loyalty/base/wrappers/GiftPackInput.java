/*
 * A horizontal row holding a single-line text field and a fixed-size button. A tap on the button
 * hands the field's trimmed text to the callback set through setGiftpackInputCallBack. The setters
 * pass colours, hint, label and images straight to the field or the button, while the corner
 * radius is only stored for build() to use.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;

/**
 * The gift code field with its redeem button. The looks are set first; build() then puts the
 * field and the button in place.
 */
public class GiftPackInput extends LinearLayout {

    private final SyriraEditTextView editText;
    private final WPTextResizedButton button;
    private GiftPackInputCallback callback;
    private int radius;

    public GiftPackInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new SyriraEditTextView(context);
        editText.setSingleLine(true);
        button = new WPTextResizedButton(context);
        // The callback is read at tap time, so it may be set before or after build; with none set
        // the tap does nothing. Trimming turns "  AB12 " into "AB12", and an all-blank field sends
        // an empty string.
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRedeemCode(editText.getText().toString().trim());
            }
        });
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
     * colour from a style fails here.
     */
    public void setHintTextColor(String color) {
        editText.setHintTextColor(Color.parseColor(color));
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setTextColor(String color) {
        editText.setTextColor(Color.parseColor(color));
    }

    public void setButtonText(String text) {
        button.setLabel(text);
    }

    public void setButtonBackgroundImages(List<Bitmap> images) {
        button.setBackgroundImages(images);
    }

    public void setButtonColorStyle(WPStyle style) {
        button.applyStyle(style);
    }

    /**
     * Corner radius of the field's box, in dp.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void build() {
        GradientDrawable box = new GradientDrawable();
        box.setColor(0x33FFFFFF);
        box.setCornerRadius(SyriraUtils.convertDpToPixel(radius, getContext()));
        editText.setBackground(box);
        int padding = (int) SyriraUtils.convertDpToPixel(12, getContext());
        editText.setPadding(padding, padding, padding, padding);
        // Clearing first lets build() run again, for example after setRadius, without adding the
        // field and the button twice.
        removeAllViews();
        // Width 0 with weight 1 gives the field all the width that the 120 by 48 dp button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LayoutParams buttonParams = new LayoutParams((int) SyriraUtils.convertDpToPixel(120, getContext()),
                (int) SyriraUtils.convertDpToPixel(48, getContext()));
        buttonParams.setMarginStart(padding);
        addView(button, buttonParams);
    }

    public void setGiftpackInputCallBack(GiftPackInputCallback callback) {
        this.callback = callback;
    }
}
