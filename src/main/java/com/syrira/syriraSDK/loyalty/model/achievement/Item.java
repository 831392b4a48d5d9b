/*
 * Parcelable model of one reward item: an id, assets, price, nullable locked and claimed flags,
 * metadata, and a UI flag. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order, because a Parcel holds no field names. The Assets here comes from the
 * loyalty package, not the base one.
 */
package com.syrira.syriraSDK.loyalty.model.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.base.Metadata;
import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Price;

public class Item implements Parcelable {

	private String rewardId;
	private Assets assets;
	private Price price;
	private Boolean locked;
	private Boolean claimed;
	private Metadata metadata;
	private boolean flagAnimation;

	public Item() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
	 * changing both methods at the same position, or every later field is read from the wrong
	 * bytes.
	 */
	protected Item(Parcel in) {
		this.rewardId = in.readString();
		this.assets = in.readParcelable(Assets.class.getClassLoader());
		this.price = in.readParcelable(Price.class.getClassLoader());
		// readValue and writeValue keep a null Boolean as null, so an unknown state does not
		// collapse into false.
		this.locked = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.claimed = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.metadata = in.readParcelable(Metadata.class.getClassLoader());
		// not written to the parcel; always set on restore
		this.flagAnimation = true;
	}

	@JsonIgnore
	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	public String getRewardId() {
		return rewardId;
	}

	public Assets getAssets() {
		return assets;
	}

	public Price getPrice() {
		return price;
	}

	/**
	 * The result may be null, so unboxing it straight into a boolean throws NullPointerException.
	 */
	public Boolean isLocked() {
		return locked;
	}

	public Boolean isClaimed() {
		return claimed;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public boolean isFlagAnimation() {
		return flagAnimation;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public void setAssets(Assets assets) {
		this.assets = assets;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public void setClaimed(Boolean claimed) {
		this.claimed = claimed;
	}

	public void setFlagAnimation(boolean flagAnimation) {
		this.flagAnimation = flagAnimation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.rewardId);
		dest.writeParcelable(this.assets, flags);
		dest.writeParcelable(this.price, flags);
		dest.writeValue(this.locked);
		dest.writeValue(this.claimed);
		dest.writeParcelable(this.metadata, flags);
	}

	@Override
	public String toString() {
		// flagAnimation is left out of the text.
		return "Item{" +
				"rewardId='" + rewardId + '\'' +
				", assets=" + assets +
				", price=" + price +
				", locked=" + locked +
				", claimed=" + claimed +
				", metadata=" + metadata +
				'}';
	}
}
