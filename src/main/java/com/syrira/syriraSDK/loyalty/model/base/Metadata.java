/*
 * Holds a quantity, a sku and an amount, mapped to the same-named keys through @JsonKey and
 * parcelled in that order. Unset ints default to 0 and an unset sku is null.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class Metadata implements Parcelable {

	@JsonKey("quantity")
	private int quantity;
	@JsonKey("sku")
	private String sku;
	@JsonKey("amount")
	private int amount;

	public Metadata() {
	}

	/**
	 * Sets all three fields directly, with no checks, so negative or zero counts pass through
	 * unchanged.
	 */
	public Metadata(int quantity, String sku, int amount) {
		this.quantity = quantity;
		this.sku = sku;
		this.amount = amount;
	}

	/**
	 * The order quantity, sku, amount must match writeToParcel. Swapping the two int reads would
	 * silently exchange the values.
	 */
	protected Metadata(Parcel in) {
		this.quantity = in.readInt();
		this.sku = in.readString();
		this.amount = in.readInt();
	}

	@JsonIgnore
	public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
		@Override
		public Metadata createFromParcel(Parcel in) {
			return new Metadata(in);
		}

		@Override
		public Metadata[] newArray(int size) {
			return new Metadata[size];
		}
	};

	public int getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	public int getAmount() {
		return amount;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Metadata{" +
				"quantity=" + quantity +
				", sku='" + sku + '\'' +
				", amount=" + amount +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.quantity);
		dest.writeString(this.sku);
		dest.writeInt(this.amount);
	}
}
