package com.syrira.syriraSDK.loyalty.model.quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * Quest group.
 */
public class QuestGroup implements Parcelable {
    public static final Creator<QuestGroup> CREATOR = new Creator<QuestGroup>() {
        @Override
        public QuestGroup createFromParcel(Parcel source) {
            return new QuestGroup(source);
        }

        @Override
        public QuestGroup[] newArray(int size) {
            return new QuestGroup[size];
        }
    };
    private Assets assets;
    private Reward reward;
    private String status;
    private List<Step> steps;
    private int currentStep;
    /**
     * Notifications is not written to the parcel, so an unparcelled group always has zero
     * notifications.
     */
    private int notifications;
    private boolean isExpanded;

    /**
     * Instantiates a new Quest group.
     */
    public QuestGroup() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: assets, reward, status,
     * currentStep, steps, isExpanded. Changing the order on one side without the other shifts
     * every later read.
     */
    protected QuestGroup(Parcel in) {
        this.assets = in.readParcelable(Assets.class.getClassLoader());
        this.reward = in.readParcelable(Reward.class.getClassLoader());
        this.status = in.readString();
        this.currentStep = in.readInt();
        // readList appends into an existing list, so a fresh list must be created first. A list
        // written as null still comes back as an empty list here.
        this.steps = new ArrayList<>();
        in.readList(this.steps, Step.class.getClassLoader());
        // Booleans travel as one byte, where 1 means expanded and 0 means collapsed. Any nonzero
        // byte reads back as true.
        this.isExpanded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets assets.
     *
     * @return assets
     */
    public Assets getAssets() {
        return assets;
    }

    /**
     * Gets current step.
     *
     * @return current step
     */
    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Gets notifications.
     *
     * @return notifications
     */
    public int getNotifications() {
        return notifications;
    }

    /**
     * Gets reward.
     *
     * @return reward
     */
    public Reward getReward() {
        return reward;
    }

    /**
     * Gets status.
     *
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets steps.
     *
     * @return steps
     */
    public List<Step> getSteps() {
        return steps;
    }

    /**
     * Determines if the group is expanded.
     *
     * @return true if group is expanded, false otherwise.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Sets assets.
     *
     * @param assets Assets to set
     */
    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    /**
     * Sets current step.
     *
     * @param currentStep Current step to set
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    /**
     * Sets expanded.
     *
     * @param expanded True to set it expanded, false otherwise.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Sets notifications.
     *
     * @param notifications Notifications to set
     */
    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    /**
     * Sets reward.
     *
     * @param reward Reward to set
     */
    public void setReward(Reward reward) {
        this.reward = reward;
    }

    /**
     * Sets status.
     *
     * @param status Status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets steps.
     *
     * @param steps Steps to set
     */
    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    /**
     * Must stay in step with the Parcel constructor. Notifications is left out, and steps is
     * written with writeList, so each Step is stored with its class information.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.assets, flags);
        dest.writeParcelable(this.reward, flags);
        dest.writeString(this.status);
        dest.writeInt(this.currentStep);
        dest.writeList(this.steps);
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
    }
}
