/*
 * Serializable info box content: a type string, title, description and timer texts, a timer icon,
 * a background asset and a completed block. Every field has a plain getter and setter and is null
 * when unset, and the type string is stored as given. FeaturedView and InfoView each hold one.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class InfoBox implements Serializable {
    private String type;
    private WPText title;
    private WPText description;
    /**
     * Timer text and timer icon are separate fields; nothing in this class formats or computes a
     * time.
     */
    private WPText timerText;
    private WPImage timerIcon;
    private WPAsset background;
    /**
     * The same Completed type that HeaderOverlay and InfoView reference.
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

    public WPImage getTimerIcon() {
        return timerIcon;
    }

    public WPText getTimerText() {
        return timerText;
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

    public void setCompleted(Completed completed) {
        this.completed = completed;
    }

    public void setDescription(WPText description) {
        this.description = description;
    }

    public void setTimerIcon(WPImage timerIcon) {
        this.timerIcon = timerIcon;
    }

    public void setTimerText(WPText timerText) {
        this.timerText = timerText;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
