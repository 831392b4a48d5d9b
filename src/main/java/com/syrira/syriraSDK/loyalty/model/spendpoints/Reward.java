/*
 * Holds one reward and moves it between Android components as a Parcel, so writeToParcel and the
 * Parcel constructor must handle the same five fields in the same order. The redeemable part goes
 * through Java serialisation inside the parcel, while assets and notifications are nested
 * Parcelables. There are only getters; fields are set from outside or from a parcel.
 * RedeemableModel holds a Reward, and LoyTransaction.getAmount reads its amount.
 */
package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;
import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;
import com.syrira.syriraSDK.loyalty.model.redeemable.Redeemable;

/**
 * A reward that points are spent on (or that a quest group or redemption gives): its id, amount,
 * looks, notification state and what the host app hands out for it.
 */
public class Reward implements Parcelable {

    /**
     * The JSON key is "_id", and getId exposes it.
     */
    @JsonKey("_id")
    private String _id;
    private long amount;
    private Assets assets;
    private Notifications notifications;
    private Redeemable redeemable;

    public Reward() {
    }

    /**
     * The read order must match writeToParcel: _id, amount, assets, notifications, redeemable.
     */
    protected Reward(Parcel in) {
        this._id = in.readString();
        this.amount = in.readLong();
        // A nested Parcelable is rebuilt with its own class's loader; a null written by
        // writeParcelable reads back as null.
        this.assets = in.readParcelable(Assets.class.getClassLoader());
        this.notifications = in.readParcelable(Notifications.class.getClassLoader());
        // The cast needs the object that writeSerializable stored to be a Redeemable; a null field
        // round-trips as null.
        this.redeemable = (Redeemable) in.readSerializable();
    }

    @JsonIgnore
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public String getId() {
        return _id;
    }

    public long getAmount() {
        return amount;
    }

    public Assets getAssets() {
        return assets;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public Redeemable getRedeemable() {
        return redeemable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeLong(this.amount);
        dest.writeParcelable(this.assets, flags);
        dest.writeParcelable(this.notifications, flags);
        // Redeemable goes in as Serializable, not Parcelable, so the constructor must read it back
        // with readSerializable.
        dest.writeSerializable(this.redeemable);
    }

    @Override
    public String toString() {
        return "Reward{" +
                "id='" + _id + '\'' +
                ", amount=" + amount +
                ", assets=" + assets +
                ", notifications=" + notifications +
                ", redeemable=" + redeemable +
                '}';
    }
}
