package com.syrira.syriraSDK.loyalty.model.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

import java.util.ArrayList;

/**
 * Parcelable model of an offer and its reward items. Fields tagged with @JsonKey carry the key
 * name they map to.
 */
public class Achievement implements Parcelable {

	@JsonKey("offerId")
	private String offerId;
	@JsonKey("items")
	private ArrayList<Item> items = null;

	public Achievement() {
	}

	/**
	 * The read order must match writeToParcel: offerId first, then the typed item list.
	 */
	protected Achievement(Parcel in) {
		this.offerId = in.readString();
		// A null list written by writeTypedList comes back as null.
		this.items = in.createTypedArrayList(Item.CREATOR);
	}

	@JsonIgnore
	public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
		@Override
		public Achievement createFromParcel(Parcel in) {
			return new Achievement(in);
		}

		@Override
		public Achievement[] newArray(int size) {
			return new Achievement[size];
		}
	};

	public String getOfferId() {
		return offerId;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.offerId);
		dest.writeTypedList(this.items);
	}

	@Override
	public String toString() {
		return "Achievement{" +
				"offerId='" + offerId + '\'' +
				", items=" + items +
				'}';
	}
}
