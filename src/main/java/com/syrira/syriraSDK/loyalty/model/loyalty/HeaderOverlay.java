/*
 * Serializable header overlay content: a background, a title and description, a completed block
 * and a timer. Only background and completed have setters. Title, description and timer have
 * getters only and stay null unless filled by other means.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class HeaderOverlay implements Serializable {
    private WPAsset background;
    private WPText description;
    private Completed completed;
    private Timer timer;
    private WPText title;

    public WPAsset getBackground() {
        return background;
    }

    public Completed getCompleted() {
        return completed;
    }

    public WPText getDescription() {
        return description;
    }

    public Timer getTimer() {
        return timer;
    }

    public WPText getTitle() {
        return title;
    }

    public void setBackground(WPAsset background) {
        this.background = background;
    }

    public void setCompleted(Completed completed) {
        this.completed = completed;
    }
}
