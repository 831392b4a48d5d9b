/*
 * Serializable step group of a loyalty offer: a current step index, a strategy, remaining time, a
 * notification count, assets, a status, a reward, an expanded flag and the step list. Every field
 * is plain get/set except the time, which the getter scales. Offer and Item hold lists of these.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    private int currentStep;
    private String strategy;
    /**
     * Stored exactly as passed to setTimeLeft; only the getter applies the factor of 1000.
     */
    private long timeLeft;
    private int notifications;
    private Assets assets;
    private String status;
    private Reward reward;
    /**
     * Read by isExpanded and written by setExpanded; false by default.
     */
    private boolean isExpanded;
    private List<Step> steps;

    public Assets getAssets() {
        return assets;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getNotifications() {
        return notifications;
    }

    public Reward getReward() {
        return reward;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored list itself, possibly null; unlike Offer.getGroups, there is no
     * empty-list fallback.
     */
    public List<Step> getSteps() {
        return steps;
    }

    public String getStrategy() {
        return strategy;
    }

    /**
     * Scales by 1000, so a stored 90 comes back as 90000. Passing this result back into
     * setTimeLeft would scale it again to 90000000, so the setter must get the unscaled value.
     */
    public long getTimeLeft() {
        return timeLeft * 1000L;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
