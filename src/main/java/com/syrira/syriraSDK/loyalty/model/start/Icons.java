/*
 * Holds four shared icon images as a getter-only object. CompletedGiftsAdapter reaches the claimed
 * icon through config.getLoyalty().getIcons() to mark each redeemed gift pack.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPImage;

/**
 * The theme's shared icons.
 */
public class Icons {
    private WPImage claimedIcon;
    private WPImage closeIcon;
    private WPImage lockedIcon;
    private WPImage notificationIcon;

    /**
     * CompletedGiftsAdapter.bindRow reads this for every row with the screen language, so it must
     * be set whenever the history tab shows rows.
     */
    public WPImage getClaimedIcon() {
        return claimedIcon;
    }

    public WPImage getCloseIcon() {
        return closeIcon;
    }

    public WPImage getLockedIcon() {
        return lockedIcon;
    }

    public WPImage getNotificationIcon() {
        return notificationIcon;
    }

    @Override
    public String toString() {
        return "Icons{" +
                "claimedIcon=" + claimedIcon +
                ", closeIcon=" + closeIcon +
                ", lockedIcon=" + lockedIcon +
                ", notificationIcon=" + notificationIcon +
                '}';
    }
}
