/*
 * Serializable holder for the title text of a claimed state; the single field may be null.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Claimed implements Serializable {
    private WPText title;

    public WPText getTitle() {
        return title;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }
}
