/*
 * Loads gift packs, splits them into available and completed lists, and redeems entered codes,
 * reporting both to the gift view. loadGifts empties both lists, asks the model, then refills them
 * from its reply and shows tab 0; selectTab later shows whichever stored list the tab asks for.
 * Redemption outcomes show a result dialog and, with a view attached, reload the gifts. This holds
 * whether the outcome reaches redeemGift's listener or this class, which also serves as
 * RewardRedemption's completion listener.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts;

import android.text.TextUtils;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.utils.log.Logger2;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.loyalty.redemption.RewardRedemption;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Listens to user actions from the UI
 */


public class GiftPresenter extends BasePresenter<GiftContract.View> implements RedemptionCompleteResultListener, GiftContract.Presenter {
    /**
     * Model that fetches the gift packs for loadGifts.
     */
    private GiftContract.Model giftSource;
    /**
     * Started by redeemGift; it also reports completed redemptions back to this presenter's
     * success and failure.
     */
    private RewardRedemption redeemer;

    /**
     * Both lists are created once and afterwards only cleared and refilled by loadGifts.
     */
    private ArrayList<GiftPack> availableGifts;
    private ArrayList<GiftPack> completedGifts;
    private String locale;
    /**
     * Taken with tryLock when a redemption starts and released in either start callback.
     */
    private ReentrantLock lock = new ReentrantLock();

    public GiftPresenter(GiftContract.Model dataSource, String locale) {
        giftSource = dataSource;
        this.locale = locale;
        redeemer = new RewardRedemption(this, Syrira.getInstance().networkManager);

        availableGifts = new ArrayList<>();
        completedGifts = new ArrayList<>();
    }

    @Override
    public void selectTab(int position) {
        if (position == 0 && availableGifts != null) {
            if (isViewAttached()) {
                getView().showAvailableGifts(availableGifts);
            }
        } else if (position == 1 && completedGifts != null){
            if (isViewAttached()) {
                getView().showCompletedGifts(completedGifts);
            }
        }
    }

    @Override
    public synchronized void redeemGift(String code) {
        // An empty or null code is ignored without contacting the server.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // tryLock takes the lock only if it is free and never waits, so a redemption starts
        // regardless.
        lock.tryLock();
        Logger2.log("GiftPackTap Code :" + code);
        redeemer.startReward(code, new RedemptionStartResultListener() {
            @Override
            public void success(Object object) {
                LoyTransaction loyTransaction = (LoyTransaction)object;

                lock.unlock();

                if (isViewAttached()) {
                    // A "complete" status counts as success: the dialog gets a 200 response with
                    // an empty body and the lists reload.
                    if (loyTransaction.getRedeem().getRedemption().getStatus().equals("complete")) {
                        getView().showRedeemResult(new NetworkResponse(HttpURLConnection.HTTP_OK, ""));
                        loadGifts();
                    } else {
                        loyTransaction.getRedeem().getReward().getRedeemable().getImage().get(locale);
                        String.valueOf(loyTransaction.getAmount());
                    }
                }
            }

            @Override
            public void failure(NetworkResponse result) {
                lock.unlock();
                Logger2.log("Failure : " + result.statusCode);
                if (isViewAttached()) {
                    getView().showRedeemResult(result);
                    loadGifts();
                }
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void loadGifts() {
        // Cleared before the request, so a tab chosen during the load shows an empty list.
        completedGifts.clear();
        availableGifts.clear();
        giftSource.loadGifts(new RedemptionStartResultListener() {
            @Override
            public void success(Object object) {
                // The model delivers a List of GiftPack; with a view detached the lists stay empty
                // and selectTab below shows nothing.
                List<GiftPack> gifts = (List<GiftPack>) object;
                if(isViewAttached()) {
                    // An empty result shows the content with the lists loadGifts emptied.
                    if (gifts.isEmpty()) {
                        getView().showContent();
                        selectTab(0);
                        return;
                    }
                    if (isViewAttached()) {
                        getView().showContent();
                    }
                    // Loads can overlap (the one a redemption starts and the screen's own), so
                    // each reply replaces the lists rather than adding to them.
                    completedGifts.clear();
                    availableGifts.clear();
                    for (int i = 0; i < gifts.size(); i++) {
                        // For example, three packs with one completed give two available and one
                        // completed, and tab 0 then shows the two.
                        if (!gifts.get(i).isCompleted()) { //available gifts
                            availableGifts.add(gifts.get(i));
                        } else { //completed gifts
                            completedGifts.add(gifts.get(i));
                        }
                    }
                }
                selectTab(0);
            }

            @Override
            public void failure(NetworkResponse result) {
                // A load failure uses the same result dialog as a redemption; the lists stay
                // empty.
                Logger2.log("Failure : " + result.statusCode);
                if (isViewAttached()) {
                    getView().showRedeemResult(result);
                }
            }
        });
    }

    /**
     * RewardRedemption reports completed redemptions through these two methods.
     */
    @Override
    public void failure(NetworkResponse result) {
        if (isViewAttached()) {
            getView().showRedeemResult(result);
            loadGifts();
        }
    }

    @Override
    public void success(JSONObject response) {
        if (isViewAttached()) {
            // The reload starts before the 200 result dialog is shown.
            loadGifts();
            getView().showRedeemResult(new NetworkResponse(HttpURLConnection.HTTP_OK, ""));
        }
    }
}
