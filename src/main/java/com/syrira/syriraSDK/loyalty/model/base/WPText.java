package com.syrira.syriraSDK.loyalty.model.base;

import com.syrira.syriraSDK.loyalty.model.localization.Localized;

import java.io.Serializable;

/**
 * Text asset: the text per language plus the style inherited from WPAsset.
 */
public class WPText extends WPAsset implements Serializable {
    /**
     * Keyed by language code; HashMap.get returns null for a language that is not in the map.
     */
    private Localized<String> text;

    public Localized<String> getText() {
        return text;
    }

    @Override
    public String toString() {
        return "WPText{" +
                "text=" + text +
                ", style=" + getStyle() +
                '}';
    }
}
