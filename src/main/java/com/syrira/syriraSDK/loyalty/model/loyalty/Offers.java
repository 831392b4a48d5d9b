/*
 * Parcelable offer with nine fields, each mapped to a JSON key through @JsonKey. The Parcel
 * constructor reads them in the same order writeToParcel writes them: notifications, timeLeft,
 * status, _id, kind, type, assets, metadata, rewardId. isOfferSupported checks type against a
 * fixed set of names to decide whether an offer is supported.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;
import com.syrira.syriraSDK.loyalty.model.offer.Metadata;

/**
 * An offer as received, with keys mapped through @JsonKey. Here Metadata is the offer
 * package's class, not the base one.
 */
public class Offers implements Parcelable {

	@JsonKey("notifications")
	private Notifications notifications;
	/**
	 * A long, so it is read and written with readLong and writeLong. Switching to an int read
	 * would shift every later field.
	 */
	@JsonKey("timeLeft")
	private long timeLeft;
	@JsonKey("status")
	private String status;
	@JsonKey("_id")
	private String _id;
	@JsonKey("kind")
	private String kind;
	@JsonKey("type")
	private String type;
	@JsonKey("assets")
	private Assets assets;
	@JsonKey("metadata")
	private Metadata metadata;
	@JsonKey("rewardId")
	private String rewardId;

	public Offers() {
	}

	/**
	 * Any change to this order must be matched in writeToParcel. Assets and metadata are nested
	 * Parcelables that use their own class loaders.
	 */
	protected Offers(Parcel in) {
		this.notifications = in.readParcelable(Notifications.class.getClassLoader());
		this.timeLeft = in.readLong();
		this.status = in.readString();
		this._id = in.readString();
		this.kind = in.readString();
		this.type = in.readString();
		this.assets = in.readParcelable(Assets.class.getClassLoader());
		this.metadata = in.readParcelable(Metadata.class.getClassLoader());
		this.rewardId = in.readString();
	}

	@JsonIgnore
	public static final Creator<Offers> CREATOR = new Creator<Offers>() {
		@Override
		public Offers createFromParcel(Parcel in) {
			return new Offers(in);
		}

		@Override
		public Offers[] newArray(int size) {
			return new Offers[size];
		}
	};

	public Notifications getNotifications() {
		return notifications;
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The bean name id stands for the _id field, which is still mapped to the _id key.
	 */
	public String getId() {
		return _id;
	}

	public String getKind() {
		return kind;
	}

	public String getType() {
		return type;
	}

	public Assets getAssets() {
		return assets;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public String getRewardId() {
		return rewardId;
	}

	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
	}

	public void setTimeLeft(long timeLeft) {
		this.timeLeft = timeLeft;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAssets(Assets assets) {
		this.assets = assets;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.notifications, flags);
		dest.writeLong(this.timeLeft);
		dest.writeString(this.status);
		dest.writeString(this._id);
		dest.writeString(this.kind);
		dest.writeString(this.type);
		dest.writeParcelable(this.assets, flags);
		dest.writeParcelable(this.metadata, flags);
		dest.writeString(this.rewardId);
	}


	/**
	 * Compares type, case-sensitively, against seven fixed names. For example, "HAPPY_HOUR" gives
	 * true, while "happy_hour" or "LOTTERY" gives false. type must be non-null, because
	 * getType().equals throws NullPointerException on null.
	 */
	public boolean isOfferSupported() {
		return getType().equals("ACHIEVEMENTS") ||
				getType().equals("HAPPY_DAY") ||
				getType().equals("STEP") ||
				getType().equals("HAPPY_HOUR") ||
				getType().equals("MASTERGIFTPACK") ||
				getType().equals("QUEST") ||
				getType().equals("SCRATCH");
	}
}
