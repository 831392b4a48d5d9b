/*
 * Serializable content of a featured display: an icon, title texts, a background, three status
 * messages, a header overlay, an info box and an accumulator. Only icon, title, subTitle,
 * description and background have setters. The other six fields have getters only, so this class's
 * methods never assign them and they stay null unless filled by other means.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class FeaturedView implements Serializable {
    private WPImage icon;
    private WPText title;
    private WPText subTitle;
    private WPText description;
    private WPAsset background;
    /**
     * The pending status, pending and unlocked message texts are read-only through this class.
     */
    private WPText pendingStatusMessage;
    private WPText pendingMessage;
    private WPText unlockedMessage;
    private HeaderOverlay header;
    private InfoBox infoBox;
    /**
     * Uses the Accumulator type from the start package, named in full.
     */
    private com.syrira.syriraSDK.loyalty.model.start.Accumulator accumulator;

    public com.syrira.syriraSDK.loyalty.model.start.Accumulator getAccumulator() {
        return accumulator;
    }

    public WPAsset getBackground() {
        return background;
    }

    public WPText getDescription() {
        return description;
    }

    public HeaderOverlay getHeader() {
        return header;
    }

    public WPImage getIcon() {
        return icon;
    }

    public InfoBox getInfoBox() {
        return infoBox;
    }

    public WPText getPendingMessage() {
        return pendingMessage;
    }

    public WPText getPendingStatusMessage() {
        return pendingStatusMessage;
    }

    public WPText getSubTitle() {
        return subTitle;
    }

    public WPText getTitle() {
        return title;
    }

    public WPText getUnlockedMessage() {
        return unlockedMessage;
    }

    public void setBackground(WPAsset background) {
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
