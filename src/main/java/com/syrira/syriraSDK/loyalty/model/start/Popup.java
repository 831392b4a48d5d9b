/*
 * Holds the popup and dialog looks as a getter-only object that mixes the nested Header, plain
 * images, texts, a WPBackground and a loyalty Element for the side view. All of these start null
 * and are filled from outside.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPBackground;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Element;

/**
 * Looks of the loyalty popups and dialogs.
 */
public class Popup {
    private Header header;
    /**
     * This portrait-only background image sits beside the general WPBackground; nothing here picks
     * between the two.
     */
    private WPImage backgroundPortrait;
    private WPBackground background;
    private WPText button;
    private WPText description;
    /**
     * The side view uses the loyalty model's Element type rather than a theme type.
     */
    private Element sideView;

    public Header getHeader() {
        return header;
    }

    public WPImage getBackgroundPortrait() {
        return backgroundPortrait;
    }

    public WPBackground getBackground() {
        return background;
    }

    public WPText getButton() {
        return button;
    }

    public WPText getDescription() {
        return description;
    }

    public Element getSideView() {
        return sideView;
    }

    @Override
    public String toString() {
        return "Popup{" +
                "header=" + header +
                ", backgroundPortrait=" + backgroundPortrait +
                ", background=" + background +
                ", button=" + button +
                ", description=" + description +
                ", sideView=" + sideView +
                '}';
    }
}
