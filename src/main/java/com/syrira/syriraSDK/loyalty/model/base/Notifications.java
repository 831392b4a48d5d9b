/*
 * Carries the unseen count and the on/off switch, readable only through getters, and passes them
 * across a Parcel. The boolean travels as one byte, 1 for true and 0 for false, and the reading
 * constructor treats any non-zero byte as true; total must be read first, in the order
 * writeToParcel writes it.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

/**
 * Notification state: the count of unseen items and whether notifications are on.
 */
public class Notifications implements Parcelable {
    private int total;
    private boolean enabled;

    /**
     * Leaves total at 0 and enabled false.
     */
    public Notifications() {
    }

    protected Notifications(Parcel in) {
        this.total = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    @JsonIgnore
    public static final Creator<Notifications> CREATOR = new Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };

    public int getTotal() {
        return total;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public String toString() {
        return "Notifications{" +
                "total=" + total +
                ", enabled=" + enabled +
                '}';
    }
}
