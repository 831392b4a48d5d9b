/*
 * Serializable content of a detail screen: a type string, an icon, title, subtitle and description
 * texts, a background, and the Unlocked and Pending blocks. Every field has a plain getter and
 * setter with no checks, so any may be null. The type string is stored as given, and nothing in
 * this class interprets it.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPBackground;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class DetailView implements Serializable {
    private String type;
    private WPImage icon;
    private WPText title;
    private WPText subTitle;
    private WPText description;
    /**
     * Uses WPBackground, not the WPAsset type that the other views use for their backgrounds.
     */
    private WPBackground background;
    /**
     * Unlocked and Pending are held side by side; this class does not choose between them, so both
     * may be set at once.
     */
    private Unlocked unlocked;
    private Pending pending;

    public WPBackground getBackground() {
        return background;
    }

    public WPText getDescription() {
        return description;
    }

    public WPImage getIcon() {
        return icon;
    }

    public Pending getPending() {
        return pending;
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

    public Unlocked getUnlocked() {
        return unlocked;
    }

    public void setBackground(WPBackground background) {
        this.background = background;
    }

    public void setDescription(WPText description) {
        this.description = description;
    }

    public void setIcon(WPImage icon) {
        this.icon = icon;
    }

    public void setPending(Pending pending) {
        this.pending = pending;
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

    public void setUnlocked(Unlocked unlocked) {
        this.unlocked = unlocked;
    }
}
