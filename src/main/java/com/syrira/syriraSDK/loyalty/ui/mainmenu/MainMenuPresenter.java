/*
 * Loads the user's loyalty data through a LoyaltyRequest and, in the request callback, stores the
 * model, removes some offers, syncs the notification count and points into the shared
 * LoyaltyManager, then drives the view's sections, featured block and offer list. The getters for
 * how-to-win points, spend points and achievement items read the model stored by the last
 * successful loadLoyalty, so they throw until one has completed. setSections must be called before
 * a response arrives while a view is attached, because the success path reads the sections.
 * scheduleOfferNotification records offer ids in the notification store for later use.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.NotificationListener;
import com.syrira.syriraSDK.callback.StartConfigCallback;
import com.syrira.syriraSDK.logging.Logger;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.exception.EmptyAchievementsException;
import com.syrira.syriraSDK.loyalty.base.exception.EmptyHowToWinException;
import com.syrira.syriraSDK.loyalty.base.exception.EmptySpendPointsException;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.data.source.OfferNotificationStore;
import com.syrira.syriraSDK.loyalty.model.achievement.Item;
import com.syrira.syriraSDK.loyalty.model.howtowin.HowToWinPoints;
import com.syrira.syriraSDK.loyalty.model.loyalty.Featured;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offers;
import com.syrira.syriraSDK.loyalty.model.loyalty.Points;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;
import com.syrira.syriraSDK.loyalty.model.start.UISections;
import com.syrira.syriraSDK.network.ApiRequest;
import com.syrira.syriraSDK.network.ApiResult;
import com.syrira.syriraSDK.network.LoyaltyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Presenter for the loyalty main menu
 */
public class MainMenuPresenter extends BasePresenter<Contract.View> implements Contract.Presenter {


    /**
     * Created in the constructor; loadLoyalty replaces its callback on every call before executing
     * it.
     */
    private ApiRequest apiClient;

    /**
     * May be null; it is only called when the notification total in a new response differs from
     * the stored one.
     */
    private NotificationListener notificationListener;

    /*remember the points */
    private LoyaltyManager pointsState;

    /**
     * Receives the ids of offers whose notifications are enabled; each add is followed by an
     * immediate save.
     */
    private OfferNotificationStore cache;

    /*store the model*/
    private LoyaltyModel loyaltyModel;

    /**
     * Maps section keys to on/off flags; an empty set means every section is shown.
     */
    private UISections sections;

    /**
     * The request client is created here rather than injected, so every presenter owns its own
     * LoyaltyRequest.
     */
    public MainMenuPresenter(LoyaltyManager pointsState, OfferNotificationStore cache, NotificationListener notificationListener) {
        this.pointsState = pointsState;
        this.cache = cache;
        this.apiClient = new LoyaltyRequest();
        this.notificationListener = notificationListener;
    }

    /**
     * Earned points are the increase over the value persisted under "old_points", never negative.
     * Example: stored 120 and current 150 give earned 30 and store 150; current 100 gives earned 0
     * and stores 100. Without storage the earned value is 0. The animate flag only decides how the
     * view shows the points.
     */
    private void updatePoints(boolean animate, Points points) {
        if (pointsState == null) {
            return;
        }
        long current = points.getCurrent();
        // points earned since the last stored value
        if (pointsState.pointsStorage != null) {
            long oldPoints = pointsState.pointsStorage.getLong("old_points");
            if (oldPoints < current) {
                pointsState.earnedPoints = current - oldPoints;
            } else {
                pointsState.earnedPoints = 0L;
            }
            pointsState.pointsStorage.putLong("old_points", current);
        } else {
            pointsState.earnedPoints = 0L;
        }
        pointsState.currentPoints = current;
        pointsState.totalPoints = points.getTotal();
        if (isViewAttached()) {
        getView().showPoints(animate);
        }
    }



    @Override
    public final HowToWinPoints getHowToWinPoints() throws EmptyHowToWinException {
        // Throws when no response has been loaded yet or when the loaded model has no how-to-win
        // data.
        if(loyaltyModel != null && loyaltyModel.getHowToWinPoints() != null)
            return loyaltyModel.getHowToWinPoints();
        else
            throw new EmptyHowToWinException("How to Win Points is Empty");
    }



    /**
     * Same rule as getHowToWinPoints: throws until a loaded model carries spend points.
     */
    @Override
    public final SpendPoints getSpendPoints() throws EmptySpendPointsException {
        if(loyaltyModel != null && loyaltyModel.getSpendPoints() != null)
            return loyaltyModel.getSpendPoints();
        else
            throw new EmptySpendPointsException("Spend Points are Empty");
    }

    /**
     * Lets the checked EmptyAchievementsException escape without a throws clause on this
     * overridden method.
     */
    @SneakyThrows
    @Override
    public final ArrayList<Item> getAchievementItems(String offerId) {
        if(loyaltyModel == null || loyaltyModel.getAchievement() == null)
            throw new EmptyAchievementsException("Achievements is Empty");

        // Linear scan that returns the items of the first achievement whose offer id matches;
        // offerId must be non-null when any achievements exist.
        for(int i = 0; i<loyaltyModel.getAchievement().size();i++) {
            if (offerId.equals(loyaltyModel.getAchievement().get(i).getOfferId())) {
                return loyaltyModel.getAchievement().get(i).getItems();
            }
        }
        // No match gives an empty list rather than an exception.
        return new ArrayList<>();
    }

    @Override
    public final void scheduleOfferNotification(Offers offers) {
        // Only offers with notifications enabled and a type other than "STEP" are recorded.
        if (offers.getNotifications().getEnabled()) {//step offer will not be notificated!
            if(!offers.getType().equals("STEP")){
                String offerId = offers.getId();
                cache.addOfferId(offerId);
                cache.save();
            }
        }
    }

    @Override
    public final void setSections(UISections sections) {
        this.sections = sections;
    }

    @Override
    public final void onDestroy() {
        Logger.debug("MainMenuPresenter destroyed");
    }

    @Override
    public final void loadLoyalty() {
        // The loading indicator is shown only when a view is attached, but the request is sent
        // either way.
        if (isViewAttached()) {
        getView().showLoading();//notify UI that we are about to request loyalty
        }
        apiClient.setCallback(new ApiCallback() {
            @Override
            public final void onSuccess(Object response, ApiResult apiResult) {
                // The callback assumes the response is a LoyaltyModel; it becomes the model the
                // getters read.
                LoyaltyModel loyalty = (LoyaltyModel) response;
                if (isViewAttached()) {
                getView().hideLoading();
                }
                /*
                store it here
                 */
                loyaltyModel = loyalty;

                //create a new list
                List<Offers> offersDelete = new ArrayList<>();

                // Unsupported offers are skipped and stay in the list; only supported QUEST offers
                // with status "inactive" are marked for removal.
                for (Offers offers : loyalty.getOffers()) {
                    if(!offers.isOfferSupported())
                        continue;
                    if(offers.getType().equals("QUEST") && offers.getStatus().equals("inactive")) {
                        offersDelete.add(offers);
                    }
                }

                // Removal happens in a second loop because removing while iterating the same list
                // with for-each would throw ConcurrentModificationException.
                for(Offers offers : offersDelete) {
                    loyalty.getOffers().remove(offers);
                }

                // Any exception here, such as missing notification data, is only logged, so the
                // points and sections below still render.
                try {
                    if (pointsState != null && pointsState.notifications.getTotal() != loyalty.getNotifications().getTotal()) {
                            if(notificationListener != null) notificationListener.onNotificationsChanged(loyalty.getNotifications().getTotal());
                        pointsState.notifications = loyalty.getNotifications();
                    }
                } catch (Exception e) {
                    Logger.warn("Loyalty is null i will not update my notification status");
                }


                if (isViewAttached()) {
                    /*
                    show or hide the sections;
                    an empty set shows all of them
                     */


                    if (sections.isEmpty()) {
                        // Without section flags, earn points are shown, points animate, and spend
                        // points appear only when the response has them; nothing is hidden in this
                        // branch.
                        getView().showEarnPoints();
                        updatePoints(true, loyalty.getLoyalty().getPoints());
                        if (loyalty.getSpendPoints() != null) {
                            getView().showSpendPoints();
                            getView().showRewardGroups(loyalty.getSpendPoints().getRewardGroups());
                        }
                    } else {
                        if (sections.get("WP_EARN_POINTS")) {
                            getView().showEarnPoints();
                        }

                        // Points are always updated; the WP_LOY_POINTS flag only decides whether
                        // the change animates.
                        updatePoints(sections.get("WP_LOY_POINTS"), loyalty.getLoyalty().getPoints());

                        if (sections.get("WP_SPENT_POINTS")) {
                            if (loyalty.getSpendPoints() != null) {
                                getView().showSpendPoints();
                                getView().showRewardGroups(loyalty.getSpendPoints().getRewardGroups());
                            }
                        } else {
                            getView().hideSpendPoints();
                        }
                    }

                    // Only the first featured offer is used.
                    if(loyalty.getFeaturedOffers() != null && !loyalty.getFeaturedOffers().isEmpty()) {
                            String OfferId = loyalty.getFeaturedOffers().get(0).get_id();
                            String type = loyalty.getFeaturedOffers().get(0).getType();
                            Featured featured = loyalty.getFeaturedOffers().get(0).getFeaturedView();
                            // Types not listed here show no featured block.
                            switch (type) {
                                case "HAPPY_DAY":
                                case "HAPPY_HOUR":
                                case "SCRATCH":
                                case "ACHIEVEMENTS":
                                    // Offer-backed types need the matching offer from the list; if
                                    // it is found it is shown as featured and removed so
                                    // showOffers below does not list it twice. The last flag to
                                    // showFeatured is true for every listed type except
                                    // ACHIEVEMENTS.
                                    if (featured != null) {
                                            Offers selectedOffer = null;
                                            List<Offers> offers = loyalty.getOffers();
                                            for (int i = 0; i < offers.size(); i++) {
                                                Offers item = offers.get(i);
                                                if(item.getId().equals(OfferId)) {
                                                    selectedOffer = item;
                                                    break;
                                                }
                                            }

                                        if(selectedOffer != null) {
                                                getView().setFeaturedOffer(selectedOffer);
                                                getView().showFeatured(featured, type, selectedOffer, (!type.equals("ACHIEVEMENTS")));
                                                loyalty.getOffers().remove(selectedOffer);//delete from the offers list
                                        }
                                    }

                                    break;
                                // These featured blocks are not tied to an offer, so null is
                                // passed.
                                case "EARN_POINTS":
                                case "SPEND_POINTS":
                                    if (featured != null) {
                                        getView().showFeatured(featured, type, null, false);
                                    }
                                    break;
                                // Matching quest instances are searched first and the single quest
                                // is the fallback; if both are absent the view gets null, but if
                                // they exist and none matches, nothing is shown.
                                case "QUEST":
                                    if(loyalty.getQuest() != null || loyalty.getQuests() != null) {
                                        boolean notFound = true;
                                        if (loyalty.getQuests() != null) {
                                            List<Quest> instances = loyalty.getQuests().getInstances();
                                            for (int i = 0; i < instances.size(); i++) {
                                                Quest instance = instances.get(i);
                                                if(instance.getOfferId().equals(OfferId)) {
                                                    getView().showFeaturedQuest(instance);
                                                    notFound = false;
                                                    break;
                                                }
                                            }
                                        }

                                        if(notFound) {
                                            Quest quest = loyalty.getQuest();
                                            if(quest != null && quest.getOfferId().equals(OfferId))
                                                getView().showFeaturedQuest(quest);
                                        }
                                    } else {
                                        getView().showFeaturedQuest(null);
                                    }
                                    break;
                            }
                        }
                        // The list has lost its inactive quests and any featured offer shown
                        // above.
                        getView().showOffers(loyalty.getOffers());
                }
            }

            /*loyalty request error is processed here*/
            @Override
            public final void onFailure(ApiResult apiResult) {
                // With no attached view nothing happens, including the start-config callback for
                // code 555.
                if (isViewAttached()) {
                getView().hideLoading();
                int errorCode = apiResult.code;
                if (errorCode == 555) {
                    StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
                    if (startConfigCallback != null) {
                        startConfigCallback.onStartConfigRequired();
                    }
                }
                getView().showError(apiResult.code);
                }
            }

        });
        // Sends the request with a null parameter map; results arrive in the callback set above.
        apiClient.execute((HashMap) null);
    }
}
