/*
 * Holds the gift code input's two text looks, the typed text and the placeholder, as a getter-only
 * object; both stay null until filled.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * Looks of the gift code input: its text and its placeholder.
 */
public class GiftPack {
    private WPText editText;
    private WPText editTextPlaceHolder;

    public WPText getEditText() {
        return editText;
    }

    public WPText getEditTextPlaceHolder() {
        return editTextPlaceHolder;
    }

    @Override
    public String toString() {
        return "GiftPack{" +
                "editText=" + editText +
                ", editTextPlaceHolder=" + editTextPlaceHolder +
                '}';
    }
}
