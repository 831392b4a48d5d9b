/*
 * Holds the next draw as an int and a reward group id string, parcelled as int then string.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

public class Lottery implements Parcelable {

	private int nextDraw;
	private String rewardGroupId;

	public Lottery() {
	}

	/**
	 * Reads the int first and the string second; the Parcel constructor and writeToParcel must
	 * keep this order.
	 */
	protected Lottery(Parcel in) {
		this.nextDraw = in.readInt();
		this.rewardGroupId = in.readString();
	}

	@JsonIgnore
	public static final Creator<Lottery> CREATOR = new Creator<Lottery>() {
		@Override
		public Lottery createFromParcel(Parcel in) {
			return new Lottery(in);
		}

		@Override
		public Lottery[] newArray(int size) {
			return new Lottery[size];
		}
	};


	public int getNextDraw() {
		return nextDraw;
	}

	public String getRewardGroupId() {
		return rewardGroupId;
	}

	public void setNextDraw(int nextDraw) {
		this.nextDraw = nextDraw;
	}

	public void setRewardGroupId(String rewardGroupId) {
		this.rewardGroupId = rewardGroupId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nextDraw);
		dest.writeString(this.rewardGroupId);
	}
}
