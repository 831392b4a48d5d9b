/*
 * Carries a reward's point cost, which can cross a Parcel as a single long and also supports Java
 * serialisation; there are only getters, so points stays 0 until filled from outside.
 */
package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * The price of a reward in points.
 */
public class Price implements Parcelable, Serializable {
    private long points;

    public Price() {
    }

    protected Price(Parcel in) {
        // Reads back the one long that writeToParcel writes.
        this.points = in.readLong();
    }

    @JsonIgnore
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    public long getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.points);
    }

    @Override
    public String toString() {
        return "Price{" +
                "points=" + points +
                '}';
    }
}
