/*
 * Holds an int mainQuest and a list of Quest instances, and carries them across Android Parcels.
 * writeToParcel writes mainQuest and then the typed list, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both must change together.
 */
package com.syrira.syriraSDK.loyalty.model.quest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Quests implements Parcelable {

    public static final Creator<Quests> CREATOR = new Creator<Quests>() {
        @Override
        public Quests createFromParcel(Parcel source) {
            return new Quests(source);
        }

        @Override
        public Quests[] newArray(int size) {
            return new Quests[size];
        }
    };
    private int mainQuest;
    private List<Quest> instances;

    public Quests() {
    }

    protected Quests(Parcel in) {
        this.mainQuest = in.readInt();
        // A list written as null by writeTypedList comes back null here rather than empty.
        this.instances = in.createTypedArrayList(Quest.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Quest> getInstances() {
        return instances;
    }

    public int getMainQuest() {
        return mainQuest;
    }

    @Override
    public String toString() {
        return "Quests{" +
            "mainQuest=" + mainQuest +
            ", instances=" + instances +
            '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mainQuest);
        dest.writeTypedList(this.instances);
    }
}
