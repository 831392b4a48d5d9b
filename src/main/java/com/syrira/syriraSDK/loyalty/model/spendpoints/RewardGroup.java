package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;
import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;

import java.util.List;

/**
 * RewardGroup under spend points category.
 */
public class RewardGroup implements Parcelable {

    @JsonIgnore
    public static final Creator<RewardGroup> CREATOR =
        new Creator<RewardGroup>() {
            @Override
            public RewardGroup createFromParcel(Parcel source) {
                return new RewardGroup(source);
            }

            @Override
            public RewardGroup[] newArray(int size) {
                return new RewardGroup[size];
            }
        };

    /**
     * The list stays null until it is set or read, so callers must handle a null list.
     */
    @JsonKey("rewards")
    private List<Reward> rewards = null;

    @JsonKey("notifications")
    private Notifications notifications;

    @JsonKey("_id")
    private String _id;

    /**
     * Assets has no @JsonKey, so it is mapped by its own name.
     */
    private Assets assets;

    /**
     * Instantiates a new Reward group.
     */
    public RewardGroup() {
    }

    /**
     * The read order must match writeToParcel: notifications, rewards, _id, assets. rewards
     * is null if a null list was written.
     */
    protected RewardGroup(Parcel in) {
        this.notifications = in.readParcelable(Notifications.class.getClassLoader());
        this.rewards = in.createTypedArrayList(Reward.CREATOR);
        this._id = in.readString();
        this.assets = in.readParcelable(Assets.class.getClassLoader());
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
     * Gets notifications.
     *
     * @return notifications
     */
    public Notifications getNotifications() {
        return notifications;
    }

    /**
     * Gets id.
     *
     * @return id
     */
    public String getId() {
        return _id;
    }

    /**
     * Gets rewards.
     *
     * @return rewards
     */
    public List<Reward> getRewards() {
        return rewards;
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
     * Sets notifications.
     *
     * @param notifications Notifications to set
     */
    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    /**
     * Sets id.
     *
     * @param _id Id to set
     */
    public void setId(String _id) {
        this._id = _id;
    }

    /**
     * Sets rewards.
     *
     * @param rewards Rewards to set
     */
    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    @Override
    public String toString() {
        return "RewardGroup{" +
            "notifications=" + notifications +
            ", rewards=" + rewards +
            ", id='" + _id + '\'' +
            ", assets=" + assets +
            '}';
    }

    /**
     * writeTypedList stores no class names, so every element must be a Reward that Reward.CREATOR
     * can read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.notifications, flags);
        dest.writeTypedList(this.rewards);
        dest.writeString(this._id);
        dest.writeParcelable(this.assets, flags);
    }
}
