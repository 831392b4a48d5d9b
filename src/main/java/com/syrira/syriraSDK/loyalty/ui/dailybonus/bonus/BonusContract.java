package com.syrira.syriraSDK.loyalty.ui.dailybonus.bonus;

/**
 * This specifies the contract between the View and the Presenter.
 */
public interface BonusContract {
    interface Presenter {

        void setBonusId(String id);

        /**
         * Sends one claim request; the view's loading indicator is shown before the body is built
         * and hidden again if building fails.
         */
        void claimBonus(String id, int step, String cell, int value);

        void release();
    }

    interface View {

        void showLoading();

        void hideLoading();

        /**
         * Called before hideLoading on a successful claim.
         */
        void onClaimSuccess();

        void onClaimError();
    }
}
