/*
 * Holds the text pieces and a type string for a pending state: a description, a timer and a title,
 * each a WPText, with plain getters and setters.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Pending implements Serializable {

    private WPText description;
    private WPText timer;
    private WPText title;
    /**
     * type is a free string; no method checks or restricts its value.
     */
    private String type;

    public WPText getDescription() {
        return description;
    }

    public WPText getTimer() {
        return timer;
    }

    public WPText getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDescription(WPText description) {
        this.description = description;
    }

    public void setTimer(WPText timer) {
        this.timer = timer;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
