/*
 * Content for a featured view: a type string, a background, an icon, and three text parts (title,
 * subtitle, description). Each part except type travels as a nested Parcelable in a fixed order,
 * and the Parcel constructor mirrors writeToParcel. Any part may be null: writeParcelable and
 * readParcelable carry null through.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

public class Featured implements Parcelable {

	private String type;
	private WPAsset background;
	private WPImage icon;
	private WPText title;
	private WPText subTitle;
	private WPText description;

	public Featured() {}

	/**
	 * The order is type, background, icon, title, subTitle, description. The last three share the
	 * WPText type, so reordering them would still read without error while mixing up the texts.
	 */
	protected Featured(Parcel in) {
		this.type = in.readString();
		this.background = in.readParcelable(WPAsset.class.getClassLoader());
		this.icon = in.readParcelable(WPImage.class.getClassLoader());
		this.title= in.readParcelable(WPText.class.getClassLoader());
		this.subTitle = in.readParcelable(WPText.class.getClassLoader());
		this.description = in.readParcelable(WPText.class.getClassLoader());
	}

	@JsonIgnore
	public static final Creator<Featured> CREATOR = new Creator<Featured>() {
		@Override
		public Featured createFromParcel(Parcel in) {
			return new Featured(in);
		}

		@Override
		public Featured[] newArray(int size) {
			return new Featured[size];
		}
	};

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public WPAsset getBackground() {
		return background;
	}

	public void setBackground(WPAsset background) {
		this.background = background;
	}

	public WPImage getIcon() {
		return icon;
	}

	public void setIcon(WPImage icon) {
		this.icon = icon;
	}

	public WPText getTitle() {
		return title;
	}

	public void setTitle(WPText title) {
		this.title = title;
	}

	public WPText getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(WPText subTitle) {
		this.subTitle = subTitle;
	}

	public WPText getDescription() {
		return description;
	}

	public void setDescription(WPText description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor, field for field.
		dest.writeString(this.type);
		dest.writeParcelable(this.background, flags);
		dest.writeParcelable(this.icon, flags);
		dest.writeParcelable(this.title, flags);
		dest.writeParcelable(this.subTitle, flags);
		dest.writeParcelable(this.description, flags);
	}
}
