/*
 * Holds one reward group id and carries it across Android Parcel boundaries as a single string.
 * CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class Achievements implements Parcelable {
    @JsonKey("rewardGroupId")
    private String rewardGroupId;

    public Achievements() {
    }

    /**
     * Reads exactly the one string that writeToParcel writes, and a null id written there comes
     * back as null.
     */
    protected Achievements(Parcel in) {
        rewardGroupId = in.readString();
    }

    public Achievements(String rewardGroupId) {
        this.rewardGroupId = rewardGroupId;
    }

    public String getRewardGroupId() {
        return rewardGroupId;
    }

    public void setRewardGroupId(String rewardGroupId) {
        this.rewardGroupId = rewardGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rewardGroupId);
    }

    @Override
    public String toString() {
        return "Achievements{" +
                "rewardGroupId='" + rewardGroupId + '\'' +
                '}';
    }

    /**
     * Parcel readers such as Metadata's readParcelable use this to rebuild the type, while
     * newArray only sizes an empty array.
     */
    @JsonIgnore
    public static final Creator<Achievements> CREATOR = new Creator<Achievements>() {
        @Override
        public Achievements createFromParcel(Parcel in) {
            return new Achievements(in);
        }

        @Override
        public Achievements[] newArray(int size) {
            return new Achievements[size];
        }
    };
}
