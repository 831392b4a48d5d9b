/*
 * Describes a day, a start and end time, and a multiplier as four plain ints, and flattens them
 * into an Android Parcel for CREATOR to rebuild. PointBooster nests it beside HappyDay. The class
 * keeps no rule between the values, so nothing checks that startTime comes before endTime or that
 * multiplier is positive.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class HappyHour implements Parcelable {
    @JsonKey("day")
    private int day;
    @JsonKey("startTime")
    private int startTime;
    @JsonKey("endTime")
    private int endTime;
    /**
     * All four fields stay 0 when the no-argument constructor is used and no setter is called.
     */
    @JsonKey("multiplier")
    private int multiplier;

    public HappyHour() {
    }

    /**
     * Unlike HappyDay, this constructor takes primitives, so it cannot receive null.
     */
    public HappyHour(int day, int startTime, int endTime, int multiplier) {
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.multiplier = multiplier;
    }

    /**
     * Reads the four ints in the order writeToParcel writes them: day, startTime, endTime,
     * multiplier. Because all four are ints, a mismatch would not fail; it would silently shift
     * values between fields.
     */
    protected HappyHour(Parcel in) {
        day = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        multiplier = in.readInt();
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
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
        dest.writeInt(this.day);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.multiplier);
    }

    @Override
    public String toString() {
        return "HappyHour{" +
                "day=" + day +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", multiplier=" + multiplier +
                '}';
    }

    @JsonIgnore
    public static final Creator<HappyHour> CREATOR = new Creator<HappyHour>() {
        @Override
        public HappyHour createFromParcel(Parcel in) {
            return new HappyHour(in);
        }

        @Override
        public HappyHour[] newArray(int size) {
            return new HappyHour[size];
        }
    };
}
