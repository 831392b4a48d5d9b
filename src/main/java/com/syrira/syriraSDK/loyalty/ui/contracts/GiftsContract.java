/*
 * Declares a View interface for a gift-pack screen, covering code redemption, input state and
 * focus changes, available and completed gift lists, a subtitle and revealing the content.
 */
package com.syrira.syriraSDK.loyalty.ui.contracts;

import java.util.ArrayList;

import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;

public interface GiftsContract {

    //view method
    interface View {
        void onRedeemCode(String text);

        void onInputStateChanged(int state);

        void showAvailableGifts(ArrayList<GiftPack> gifts);

        void showCompletedGifts(ArrayList<GiftPack> gifts);

        void onFocusChanged(int focus);

        String getSubtitle();

        void showContent();
    }

}
