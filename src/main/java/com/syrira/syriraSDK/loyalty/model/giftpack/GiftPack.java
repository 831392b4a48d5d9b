package com.syrira.syriraSDK.loyalty.model.giftpack;

import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;

/**
 * A gift pack of the user; completed ones are shown in the history tab.
 */
public class GiftPack {
    /**
     * Decides where the pack is shown: true puts it in the history tab.
     */
    private boolean completed;
    private Assets assets;

    public boolean isCompleted() {
        return completed;
    }

    public Assets getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        return "GiftPack{" +
                "completed=" + completed +
                '}';
    }
}
