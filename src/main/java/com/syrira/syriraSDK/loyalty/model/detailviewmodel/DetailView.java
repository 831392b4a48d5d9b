/*
 * Holds one string, the title, and moves it through a Parcel with writeString and readString, so a
 * null title comes back as null. CREATOR rebuilds it on the receiving side; the no-argument
 * constructor leaves the title null.
 */
package com.syrira.syriraSDK.loyalty.model.detailviewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

/**
 * A document's detail view as the gift and scratch screens take it; the gift screen redeems its
 * title as a gift code.
 */
public class DetailView implements Parcelable {
    private String title;

    public DetailView() {
    }

    protected DetailView(Parcel in) {
        this.title = in.readString();
    }

    @JsonIgnore
    public static final Creator<DetailView> CREATOR = new Creator<DetailView>() {
        @Override
        public DetailView createFromParcel(Parcel in) {
            return new DetailView(in);
        }

        @Override
        public DetailView[] newArray(int size) {
            return new DetailView[size];
        }
    };

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the title, and the parcel constructor reads exactly this one string back, so
        // the two must change together.
        dest.writeString(this.title);
    }

    @Override
    public String toString() {
        return "DetailView{" +
                "title='" + title + '\'' +
                '}';
    }
}
