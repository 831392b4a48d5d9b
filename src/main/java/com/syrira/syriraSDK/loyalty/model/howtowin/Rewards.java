/*
 * One way to earn points: the assets that describe it and the number of points it gives. The
 * assets go first and the points second, in both parcel methods.
 */
package com.syrira.syriraSDK.loyalty.model.howtowin;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;

public class Rewards implements Parcelable {

	private Assets assets;
	private int points;

	public Rewards() {
	}

	protected Rewards(Parcel in) {
		// Uses the class loader of the loyalty package's Assets, the same class that writeToParcel
		// writes.
		this.assets = in.readParcelable(Assets.class.getClassLoader());
		this.points = in.readInt();
	}

	@JsonIgnore
	public static final Creator<Rewards> CREATOR = new Creator<Rewards>() {
		@Override
		public Rewards createFromParcel(Parcel in) {
			return new Rewards(in);
		}

		@Override
		public Rewards[] newArray(int size) {
			return new Rewards[size];
		}
	};

	public Assets getAssets() {
		return assets;
	}

	public void setAssets(Assets assets) {
		this.assets = assets;
	}

	/**
	 * Sets only the assets. points stays at 0 until setPoints is called.
	 */
	public Rewards(Assets assets) {
		this.assets = assets;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.assets, flags);
		dest.writeInt(this.points);
	}
}
