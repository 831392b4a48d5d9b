/*
 * Pairs a Point with a text label so both can be written to and rebuilt from an Android Parcel.
 * writeToParcel writes the point and then the label, and the Parcel constructor reads them back in
 * that same order. CREATOR is the factory Android uses to rebuild instances and arrays.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.loyalty.model.Point;

@SuppressWarnings("unused")
public final class LabeledPoint implements Parcelable {

    Point point;
    String label;

    /**
     * Leaves both fields null, so writeToParcel then writes a null parcelable and a null string.
     */
    public LabeledPoint() {

    }

    public LabeledPoint(String label, Point point) {
        this.label = label;
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or each field would be read from the
        // other's position.
        dest.writeParcelable(this.point, flags);
        dest.writeString(this.label);
    }

    protected LabeledPoint(Parcel in) {
        this.point = in.readParcelable(Point.class.getClassLoader());
        this.label = in.readString();
    }

    public static final Creator<LabeledPoint> CREATOR = new Creator<LabeledPoint>() {
        public LabeledPoint createFromParcel(Parcel source) {
            return new LabeledPoint(source);
        }

        public LabeledPoint[] newArray(int size) {
            return new LabeledPoint[size];
        }
    };
}
