package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

/**
 * Accumulator with a current and a target value. It is attached to a trigger.
 */
public class Accumulator implements Parcelable {
    /**
     * @JsonIgnore keeps CREATOR out of the mapping, unlike the @JsonKey fields that carry keys.
     */
    @JsonIgnore
    public static final Creator<Accumulator> CREATOR =
        new Creator<Accumulator>() {
            @Override
            public Accumulator createFromParcel(Parcel source) {
                return new Accumulator(source);
            }

            @Override
            public Accumulator[] newArray(int size) {
                return new Accumulator[size];
            }
        };

    @JsonKey("codename")
    private String codename;

    /**
     * targetValue and current are longs so that large counts fit. Nothing here keeps current at or
     * below targetValue.
     */
    @JsonKey("targetValue")
    private long targetValue;

    @JsonKey("current")
    private long current;

    /**
     * Instantiates a new Accumulator.
     */
    public Accumulator() {
    }

    /**
     * The order is codename, then targetValue, then current, as in writeToParcel. The two longs
     * are the same type, so swapping them would not fail but would silently exchange the values.
     */
    protected Accumulator(Parcel in) {
        this.codename = in.readString();
        this.targetValue = in.readLong();
        this.current = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets codename.
     *
     * @return codename
     */
    public String getCodename() {
        return codename;
    }

    /**
     * Gets current.
     *
     * @return current
     */
    public long getCurrent() {
        return current;
    }

    /**
     * Gets target value.
     *
     * @return target value
     */
    public long getTargetValue() {
        return targetValue;
    }

    /**
     * Sets codename.
     *
     * @param codename Codename to set
     */
    public void setCodename(String codename) {
        this.codename = codename;
    }

    /**
     * Sets current.
     *
     * @param current Current to set
     */
    public void setCurrent(long current) {
        this.current = current;
    }

    /**
     * Sets target value.
     *
     * @param targetValue Target value to set
     */
    public void setTargetValue(long targetValue) {
        this.targetValue = targetValue;
    }

    @Override
    public String toString() {
        return "Accumulator{" +
            "codename=" + codename +
            ", targetValue=" + targetValue +
            ", current=" + current +
            '}';
    }

    /**
     * Keep this in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codename);
        dest.writeLong(this.targetValue);
        dest.writeLong(this.current);
    }
}
