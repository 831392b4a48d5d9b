/*
 * Parcelable display data: a localized title, description and image, plus an int position and a
 * category string. Parcelling goes through writeToParcel and the Parcel constructor, which use the
 * same order. The three Localized fields travel as Java-serialized objects rather than field by
 * field, so Localized must be Serializable for writeSerializable to accept it.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.loyalty.model.localization.Localized;

public class Assets implements Parcelable {

	@JsonKey("title")
	private Localized<String> title;
	@JsonKey("description")
	private Localized<String> description;
	@JsonKey("position")
	private int position;
	@JsonKey("category")
	private String category;
	@JsonKey("image")
	private Localized<String> image;

	protected Assets(Parcel in) {
		// The cast is unchecked: the stream records only the raw class, not the String type
		// argument.
		this.title = (Localized<String>) in.readSerializable();
		this.description = (Localized<String>) in.readSerializable();
		this.position = in.readInt();
		this.category = in.readString();
		this.image = (Localized<String>) in.readSerializable();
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

	public Assets() {
	}

	/**
	 * Fills every field at once. The no-argument constructor leaves position at 0 and the other
	 * fields null.
	 */
	public Assets(Localized<String> title, Localized<String> description, int position, String category, Localized<String> image) {
		this.title = title;
		this.description = description;
		this.position = position;
		this.category = category;
		this.image = image;

	}

	public Localized<String> getTitle() {
		return title;
	}

	public Localized<String> getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public Localized<String> getImage() {
		return image;
	}

	public int getPosition() {
		return position;
	}

	public void setTitle(Localized<String> title) {
		this.title = title;
	}

	public void setDescription(Localized<String> description) {
		this.description = description;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setImage(Localized<String> image) {
		this.image = image;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "Assets{" +
				"title=" + title +
				", description=" + description +
				", position=" + position +
				", category='" + category + '\'' +
				", image=" + image +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is title, description, position, category, image, and the constructor
		// reads it back in that order. A null Localized is written and read back as null.
		dest.writeSerializable(this.title);
		dest.writeSerializable(this.description);
		dest.writeInt(this.position);
		dest.writeString(this.category);
		dest.writeSerializable(this.image);
	}
}
