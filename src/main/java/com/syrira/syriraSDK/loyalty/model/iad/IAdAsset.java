/*
 * Serializable asset block of an in-app layout node: a type string, a background asset and a text,
 * each with a plain getter and setter and null when unset. IAdContent and IAdChild each hold one.
 */
package com.syrira.syriraSDK.loyalty.model.iad;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class IAdAsset implements Serializable {
    private String type;
    /**
     * Typed as the base WPAsset, so a subclass such as WPImage can be stored here.
     */
    private WPAsset background;
    private WPText text;

    public WPAsset getBackground() {
        return background;
    }

    public WPText getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setBackground(WPAsset background) {
        this.background = background;
    }

    public void setText(WPText text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "IAdAsset{" +
                "type='" + type + '\'' +
                ", background=" + background +
                "', text=" + text +
                '}';
    }
}
