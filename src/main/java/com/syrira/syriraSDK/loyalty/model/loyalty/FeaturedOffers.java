/*
 * Wraps one featured offer: its _id, kind and type strings, and the nested Featured view. The JSON
 * keys come from @JsonKey, and the parcel order is _id, kind, type, featuredView.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class FeaturedOffers implements Parcelable {

	@JsonKey("_id")
	private String _id;

	@JsonKey("kind")
	private String kind;

	@JsonKey("type")
	private String type;

	@JsonKey("featuredView")
	private Featured featuredView;

	public FeaturedOffers() {}

	/**
	 * Reads the three strings before the nested view, matching writeToParcel.
	 */
	protected FeaturedOffers(Parcel in) {
		this._id = in.readString();
		this.kind = in.readString();
		this.type = in.readString();
		// Featured's class loader is passed so the nested CREATOR can be found. A null view
		// written earlier comes back as null.
		this.featuredView = in.readParcelable(Featured.class.getClassLoader());
	}

	@JsonIgnore
	public static final Creator<FeaturedOffers> CREATOR = new Creator<FeaturedOffers>() {
		@Override
		public FeaturedOffers createFromParcel(Parcel in) {
			return new FeaturedOffers(in);
		}

		@Override
		public FeaturedOffers[] newArray(int size) {
			return new FeaturedOffers[size];
		}
	};

	/**
	 * Keeps the underscore field name, unlike Offers, which exposes _id as getId.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Featured getFeaturedView() {
		return featuredView;
	}

	public void setFeaturedView(Featured featuredView) {
		this.featuredView = featuredView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.kind);
		dest.writeString(this.type);
		dest.writeParcelable(this.featuredView, flags);
	}
}
