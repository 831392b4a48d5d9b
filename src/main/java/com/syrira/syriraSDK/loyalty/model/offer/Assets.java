/*
 * Groups the display data of an offer (a localized title, description and banner, a background
 * colour string and an integer position) and flattens it into an Android Parcel. The three
 * Localized fields go through Java serialization while the colour and position use primitive
 * Parcel writes. writeToParcel and the Parcel constructor must therefore keep the same five-step
 * order: title, description, bgColor, position, banner.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.loyalty.model.localization.Localized;

public class Assets implements Parcelable {
    @JsonKey("title")
    private Localized<String> title;
    @JsonKey("description")
    private Localized<String> description;
    @JsonKey("bgColor")
    private String bgColor;
    @JsonKey("position")
    private int position;
    @JsonKey("banner")
    private Localized<String> banner;

    public Assets() {
    }

    protected Assets(Parcel in) {
        // The unchecked casts rely on writeSerializable having been given Localized values at
        // these positions, and reading in any other order than the writes would cast the wrong
        // object or misread the stream.
        title = (Localized<String>) in.readSerializable();
        description = (Localized<String>) in.readSerializable();
        bgColor = in.readString();
        position = in.readInt();
        banner = (Localized<String>) in.readSerializable();
    }

    public Assets(Localized<String> title, Localized<String> description, String bgColor, int position, Localized<String> banner) {
        this.title = title;
        this.description = description;
        this.bgColor = bgColor;
        this.position = position;
        this.banner = banner;
    }

    public Localized<String> getTitle() {
        return title;
    }

    public void setTitle(Localized<String> title) {
        this.title = title;
    }

    public Localized<String> getDescription() {
        return description;
    }

    public void setDescription(Localized<String> description) {
        this.description = description;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Localized<String> getBanner() {
        return banner;
    }

    public void setBanner(Localized<String> banner) {
        this.banner = banner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable only accepts Serializable arguments, so Localized must stay
        // Serializable for these lines to compile; a null value is written as null and read back
        // as null.
        dest.writeSerializable(this.title);
        dest.writeSerializable(this.description);
        dest.writeString(this.bgColor);
        dest.writeInt(this.position);
        dest.writeSerializable(this.banner);
    }

    @Override
    public String toString() {
        return "Assets{" +
                "title=" + title +
                ", description=" + description +
                ", bgColor='" + bgColor + '\'' +
                ", position=" + position +
                ", banner=" + banner +
                '}';
    }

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
}
