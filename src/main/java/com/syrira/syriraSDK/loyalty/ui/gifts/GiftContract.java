/*
 * Declares the three roles of the gift-pack screen: a view that shows lists and redemption
 * results, a presenter driven by screen actions, and a model that loads gift packs.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts;

import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import java.util.ArrayList;

/**
 * Specifies the contract between the view and the presenter.
 */


public interface GiftContract {

    interface View {

        void showContent();

        void showAvailableGifts(ArrayList<GiftPack> availableGifts);

        void showCompletedGifts(ArrayList<GiftPack> completedGifts);

        void showRedeemResult(NetworkResponse apiResult);
    }

    interface Presenter {

        void release();

        void loadGifts();

        void selectTab(int position);

        void redeemGift(String code);
    }

    interface Model {

        /**
         * Results arrive through the listener's success or failure callback.
         */
        void loadGifts(RedemptionStartResultListener redemptionStartResultListener);
    }

}
