package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;

import java.util.List;

/**
 * SpendPoints.
 */
public class SpendPoints implements Parcelable {
    @JsonIgnore
    public static final Creator<SpendPoints> CREATOR =
        new Creator<SpendPoints>() {
            @Override
            public SpendPoints createFromParcel(Parcel source) {
                return new SpendPoints(source);
            }

            @Override
            public SpendPoints[] newArray(int size) {
                return new SpendPoints[size];
            }
        };

    /**
     * The list stays null unless it is mapped or set, so callers should check for null.
     */
    @JsonKey("rewardGroups")
    private List<RewardGroup> rewardGroups = null;

    @JsonKey("notifications")
    private Notifications notifications;

    /**
     * Instantiates a new Spend points.
     */
    public SpendPoints() {
    }

    /**
     * notifications is read before rewardGroups, matching writeToParcel. createTypedArrayList gives
     * null for a null list that was written.
     */
    protected SpendPoints(Parcel in) {
        this.notifications = in.readParcelable(Notifications.class.getClassLoader());
        this.rewardGroups = in.createTypedArrayList(RewardGroup.CREATOR);
    }

    /**
     * Instantiates a new Spend points.
     *
     * @param notifications notifications
     * @param rewardGroups  reward groups
     */
    public SpendPoints(Notifications notifications, List<RewardGroup> rewardGroups) {
        this.notifications = notifications;
        this.rewardGroups = rewardGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets notifications.
     *
     * @return notifications
     */
    public Notifications getNotifications() {
        return notifications;
    }

    /**
     * Gets reward groups.
     *
     * @return reward groups
     */
    public List<RewardGroup> getRewardGroups() {
        return rewardGroups;
    }

    /**
     * Sets notifications.
     *
     * @param notifications Notifications to set
     */
    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    /**
     * Sets reward groups.
     *
     * @param rewardGroups Reward groups to set
     */
    public void setRewardGroups(List<RewardGroup> rewardGroups) {
        this.rewardGroups = rewardGroups;
    }

    @Override
    public String toString() {
        return "SpendPoints{" +
            "notifications=" + notifications +
            ", rewardGroups=" + rewardGroups +
            '}';
    }

    /**
     * Keep this in step with the Parcel constructor. Every element of rewardGroups must be a
     * RewardGroup.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.notifications, flags);
        dest.writeTypedList(this.rewardGroups);
    }
}
