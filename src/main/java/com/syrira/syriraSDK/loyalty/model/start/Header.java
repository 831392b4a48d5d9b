/*
 * Holds a popup header's looks as a getter-only object that Popup returns through getHeader. Each
 * of the six parts is separate, so any one may be null while the others are set, and toString
 * prints all six.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * Popup header: title, the header image per orientation, side icons and the separator below it.
 */
public class Header {
    private WPText title;
    private WPImage image;
    private WPImage imageLandscape;
    /**
     * The side icons, like the pictures above, are WPImage values.
     */
    private WPImage leftIcon;
    private WPImage rightIcon;
    /**
     * The separator is also an image, so it is loaded like the icons rather than drawn as a line.
     */
    private WPImage separator;

    public WPText getTitle() {
        return title;
    }

    public WPImage getImage() {
        return image;
    }

    public WPImage getImageLandscape() {
        return imageLandscape;
    }

    public WPImage getLeftIcon() {
        return leftIcon;
    }

    public WPImage getRightIcon() {
        return rightIcon;
    }

    public WPImage getSeparator() {
        return separator;
    }

    @Override
    public String toString() {
        return "Header{" +
                "title=" + title +
                ", image=" + image +
                ", imageLandscape=" + imageLandscape +
                ", leftIcon=" + leftIcon +
                ", rightIcon=" + rightIcon +
                ", separator=" + separator +
                '}';
    }
}
