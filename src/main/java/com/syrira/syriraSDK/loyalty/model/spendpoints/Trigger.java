/*
 * Describes a trigger by an id, an event type and a list of Accumulator objects, mapped from JSON
 * keys and carried across Android Parcels. writeToParcel writes triggerId, eventType and then the
 * typed accumulator list. The Parcel constructor reads the same three in the same order, so any
 * change to one side must be matched on the other.
 */
package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

import java.util.List;

/**
 * Trigger.
 */
public class Trigger implements Parcelable {
    @JsonIgnore
    public static final Creator<Trigger> CREATOR =
        new Creator<Trigger>() {
            @Override
            public Trigger createFromParcel(Parcel source) {
                return new Trigger(source);
            }

            @Override
            public Trigger[] newArray(int size) {
                return new Trigger[size];
            }
        };

    @JsonKey("triggerId")
    private String triggerId;

    @JsonKey("eventType")
    private String eventType;

    /**
     * Stays null until it is set or filled, so callers of getAccumulators should handle null as
     * well as an empty list.
     */
    @JsonKey("accumulators")
    private List<Accumulator> accumulators = null;

    /**
     * Instantiates a new Trigger.
     */
    public Trigger() {
    }

    protected Trigger(Parcel in) {
        this.triggerId = in.readString();
        this.eventType = in.readString();
        // Accumulator.CREATOR rebuilds each element, and a list written as null comes back null,
        // not empty.
        this.accumulators = in.createTypedArrayList(Accumulator.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets accumulators.
     *
     * @return accumulators
     */
    public List<Accumulator> getAccumulators() {
        // Returns the stored list itself, so changes a caller makes to it show in this Trigger.
        return accumulators;
    }

    /**
     * Gets event type.
     *
     * @return event type
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Gets trigger id.
     *
     * @return trigger id
     */
    public String getTriggerId() {
        return triggerId;
    }

    /**
     * Sets accumulators.
     *
     * @param accumulators Accumulators to set
     */
    public void setAccumulators(List<Accumulator> accumulators) {
        this.accumulators = accumulators;
    }

    /**
     * Sets event type.
     *
     * @param eventType Event type to set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets trigger id.
     *
     * @param triggerId Trigger id to set
     */
    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    @Override
    public String toString() {
        return "Trigger{" +
            "triggerId=" + triggerId +
            ", eventType=" + eventType +
            ", accumulators=" + accumulators +
            '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.triggerId);
        dest.writeString(this.eventType);
        // Each element is written through Accumulator.writeToParcel as codename, targetValue and
        // then current.
        dest.writeTypedList(this.accumulators);
    }
}
