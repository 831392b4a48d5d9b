/*
 * Holds an optional HappyDay and an optional HappyHour and flattens both into an Android Parcel as
 * nested Parcelables. Metadata in turn nests this object the same way, so these settings travel
 * inside Metadata's parcel.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class PointBooster implements Parcelable {
    @JsonKey("happyDay")
    private HappyDay happyDay;
    @JsonKey("happyHour")
    private HappyHour happyHour;

    public PointBooster() {
    }

    protected PointBooster(Parcel in) {
        // Either entry may be null: writeParcelable records a null marker and readParcelable then
        // returns null, so callers must check both getters.
        happyDay = in.readParcelable(HappyDay.class.getClassLoader());
        happyHour = in.readParcelable(HappyHour.class.getClassLoader());
    }

    public PointBooster(HappyDay happyDay, HappyHour happyHour) {
        this.happyDay = happyDay;
        this.happyHour = happyHour;
    }

    public HappyDay getHappyDay() {
        return happyDay;
    }

    public void setHappyDay(HappyDay happyDay) {
        this.happyDay = happyDay;
    }

    public HappyHour getHappyHour() {
        return happyHour;
    }

    public void setHappyHour(HappyHour happyHour) {
        this.happyHour = happyHour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The happyDay-then-happyHour order must match the Parcel constructor, since each read
        // expects the class written at that position.
        dest.writeParcelable(this.happyDay, flags);
        dest.writeParcelable(this.happyHour, flags);
    }

    @Override
    public String toString() {
        return "PointBooster{" +
                "happyDay=" + happyDay +
                ", happyHour=" + happyHour +
                '}';
    }

    @JsonIgnore
    public static final Creator<PointBooster> CREATOR = new Creator<PointBooster>() {
        @Override
        public PointBooster createFromParcel(Parcel in) {
            return new PointBooster(in);
        }

        @Override
        public PointBooster[] newArray(int size) {
            return new PointBooster[size];
        }
    };
}
