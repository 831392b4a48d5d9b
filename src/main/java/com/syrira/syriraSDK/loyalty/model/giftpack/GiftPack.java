package com.syrira.syriraSDK.loyalty.model.giftpack;

/**
 * A gift pack of the user; completed ones are shown in the history tab.
 */
public class GiftPack {
    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public String toString() {
        return "GiftPack{" +
                "completed=" + completed +
                '}';
    }
}
