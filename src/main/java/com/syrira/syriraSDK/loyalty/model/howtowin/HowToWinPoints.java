/*
 * Wraps a list of Rewards and parcels it as a typed list, so each element is rebuilt through
 * Rewards.CREATOR.
 */
package com.syrira.syriraSDK.loyalty.model.howtowin;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

import java.util.List;

public class HowToWinPoints implements Parcelable {

	private List<Rewards> rewards;

	public HowToWinPoints() {
	}

	protected HowToWinPoints(Parcel in) {
		// A null list written by writeTypedList comes back as null, and an empty list comes back
		// as an empty ArrayList.
		this.rewards = in.createTypedArrayList(Rewards.CREATOR);
	}

	@JsonIgnore
	public static final Creator<HowToWinPoints> CREATOR = new Creator<HowToWinPoints>() {
		@Override
		public HowToWinPoints createFromParcel(Parcel in) {
			return new HowToWinPoints(in);
		}

		@Override
		public HowToWinPoints[] newArray(int size) {
			return new HowToWinPoints[size];
		}
	};

	public List<Rewards> getRewards() {
		return rewards;
	}

	public void setRewards(List<Rewards> rewards) {
		this.rewards = rewards;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.rewards);
	}
}
