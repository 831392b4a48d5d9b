/*
 * Serializable content for a locked state: a title text and an Element wrapping a background
 * asset, both plain get/set fields and null when unset.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Locked implements Serializable {
    private WPText title;
    private Element element;

    public Element getElement() {
        return element;
    }

    public WPText getTitle() {
        return title;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }
}
