package com.syrira.syriraSDK.loyalty.model.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * The views of an offer, group, step or reward: its row in a list (infoView), its detail screen
 * (detailView) and its featured card (featuredView); any may be null. The views travel as
 * Serializable values inside the parcel.
 */
public class Assets implements Parcelable, Serializable {
    /**
     * Serializable as well as Parcelable because Reward, Step and Accumulator, which are
     * Serializable themselves, hold an Assets.
     */
    private InfoView infoView;
    private DetailView detailView;
    private FeaturedView featuredView;

    public Assets() {
    }

    /**
     * The read order must match writeToParcel: infoView, detailView, featuredView.
     */
    protected Assets(Parcel in) {
        // A view written as null reads back as null, so missing views stay missing.
        this.infoView = (InfoView) in.readSerializable();
        this.detailView = (DetailView) in.readSerializable();
        this.featuredView = (FeaturedView) in.readSerializable();
    }

    @JsonIgnore
    public static final Creator<Assets> CREATOR = new Creator<Assets>() {
        @Override
        public Assets createFromParcel(Parcel in) {
            return new Assets(in);
        }

        @Override
        public Assets[] newArray(int size) {
            return new Assets[size];
        }
    };

    public InfoView getInfoView() {
        return infoView;
    }

    public DetailView getDetailView() {
        return detailView;
    }

    public FeaturedView getFeaturedView() {
        return featuredView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field here but not in the Parcel constructor, or in a different order, shifts
        // every later read.
        dest.writeSerializable(this.infoView);
        dest.writeSerializable(this.detailView);
        dest.writeSerializable(this.featuredView);
    }

    @Override
    public String toString() {
        return "Assets{" +
                "infoView=" + infoView +
                ", detailView=" + detailView +
                ", featuredView=" + featuredView +
                '}';
    }
}
