/*
 * Pairs a day with an integer multiplier and flattens both as two ints in an Android Parcel, which
 * CREATOR rebuilds through the protected Parcel constructor. PointBooster nests it as a
 * Parcelable.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class HappyDay implements Parcelable {
    @JsonKey("day")
    private int day;
    @JsonKey("multiplier")
    private int multiplier;

    public HappyDay() {
    }

    protected HappyDay(Parcel in) {
        day = in.readInt();
        multiplier = in.readInt();
    }

    /**
     * The boxed parameters are unboxed into the int fields, so passing null for either one throws
     * NullPointerException.
     */
    public HappyDay(Integer day, Integer multiplier) {
        this.day = day;
        this.multiplier = multiplier;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Day is written before multiplier and the Parcel constructor reads them in the same
        // order, so swapping either side would exchange the two values.
        dest.writeInt(this.day);
        dest.writeInt(this.multiplier);
    }

    @Override
    public String toString() {
        return "HappyDay{" +
                "day=" + day +
                ", multiplier=" + multiplier +
                '}';
    }

    @JsonIgnore
    public static final Creator<HappyDay> CREATOR = new Creator<HappyDay>() {
        @Override
        public HappyDay createFromParcel(Parcel in) {
            return new HappyDay(in);
        }

        @Override
        public HappyDay[] newArray(int size) {
            return new HappyDay[size];
        }
    };
}
