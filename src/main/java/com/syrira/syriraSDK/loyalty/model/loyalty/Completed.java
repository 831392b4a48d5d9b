/*
 * Serializable content block for a completed state: background and icon images plus title,
 * subtitle and description texts. Each is a plain get/set field, null when unset. HeaderOverlay,
 * InfoBox and InfoView each reference one.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Completed implements Serializable {
    /**
     * Typed as WPImage rather than the base WPAsset that several sibling views use for their
     * backgrounds.
     */
    private WPImage background;
    private WPText description;
    private WPImage icon;
    private WPText subTitle;
    private WPText title;

    public WPImage getBackground() {
        return background;
    }

    public WPText getDescription() {
        return description;
    }

    public WPImage getIcon() {
        return icon;
    }

    public WPText getSubTitle() {
        return subTitle;
    }

    public WPText getTitle() {
        return title;
    }

    public void setBackground(WPImage background) {
        this.background = background;
    }

    public void setDescription(WPText description) {
        this.description = description;
    }

    public void setIcon(WPImage icon) {
        this.icon = icon;
    }

    public void setSubTitle(WPText subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }
}
