/*
 * Serializable content of an info screen: a type string, an icon, title, subtitle and description
 * texts, a background, an info box, a progress asset and a completed block. Each field except
 * completed has a plain getter and setter with no checks, so any may be null. Nothing here ties
 * progress to a count.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class InfoView implements Serializable {
    private String type;
    private WPImage icon;
    private WPText title;
    private WPText subTitle;
    private WPText description;
    private WPAsset background;
    private InfoBox infoBox;
    /**
     * Progress is a visual asset of the base WPAsset type, not a number.
     */
    private WPAsset progress;
    /**
     * Has a getter but no setter in this class, unlike the other eight fields.
     */
    private Completed completed;

    public WPAsset getBackground() {
        return background;
    }

    public Completed getCompleted() {
        return completed;
    }

    public WPText getDescription() {
        return description;
    }

    public WPImage getIcon() {
        return icon;
    }

    public InfoBox getInfoBox() {
        return infoBox;
    }

    public WPAsset getProgress() {
        return progress;
    }

    public WPText getSubTitle() {
        return subTitle;
    }

    public WPText getTitle() {
        return title;
    }

    public String getType() {
        return type;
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

    public void setInfoBox(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    public void setProgress(WPAsset progress) {
        this.progress = progress;
    }

    public void setSubTitle(WPText subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
