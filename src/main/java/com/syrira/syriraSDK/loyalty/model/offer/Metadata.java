/*
 * Bundles the optional parts of an offer (a point booster, achievements with a localized title, a
 * lottery, and two plain settings, showGrid and matchToWin) into one Android Parcelable. Nested
 * objects are written with writeParcelable, which records each object's class so that
 * readParcelable can rebuild it with the class loader given, or return null if null was written.
 * The Parcel constructor must read the six values in the order writeToParcel writes them.
 */
package com.syrira.syriraSDK.loyalty.model.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.localization.Localized;
import com.syrira.syriraSDK.loyalty.model.loyalty.Lottery;

public class Metadata implements Parcelable {
    @JsonKey("pointBooster")
    private PointBooster pointBooster;
    @JsonKey("achievements")
    private Achievements achievements;
    @JsonKey("achievementTitle")
    private Localized<String> achievementTitle;
    @JsonKey("lottery")
    private Lottery lottery;

    /**
     * Unlike the fields above, these two carry no JsonKey annotation, yet writeToParcel and the
     * Parcel constructor still carry them.
     */
    private boolean showGrid;
    private int matchToWin;

    public Metadata() {
    }

    protected Metadata(Parcel in) {
        // Each class loader comes from the type expected at that position, which lets the Parcel
        // locate the nested class when unmarshalling.
        pointBooster = in.readParcelable(PointBooster.class.getClassLoader());
        achievements = in.readParcelable(Achievements.class.getClassLoader());
        achievementTitle = (Localized<String>) in.readSerializable();
        // readParcelable returns a Parcelable subtype, so Lottery must implement Parcelable for
        // this assignment to compile.
        lottery = in.readParcelable(Lottery.class.getClassLoader());
        // No boolean Parcel write is used here, so the flag travels as one byte, 1 for true and 0
        // for false, and any non-zero byte reads back as true.
        showGrid = in.readByte() != 0;
        matchToWin = in.readInt();
    }

    public PointBooster getPointBooster() {
        return pointBooster;
    }

    public void setPointBooster(PointBooster pointBooster) {
        this.pointBooster = pointBooster;
    }

    public Achievements getAchievements() {
        return achievements;
    }

    public void setAchievements(Achievements achievements) {
        this.achievements = achievements;
    }

    public Localized<String> getAchievementTitle() {
        return achievementTitle;
    }

    public void setAchievementTitle(Localized<String> achievementTitle) {
        this.achievementTitle = achievementTitle;
    }

    public Lottery getLottery() {
        return lottery;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public int getMatchToWin() {
        return matchToWin;
    }

    public void setMatchToWin(int matchToWin) {
        this.matchToWin = matchToWin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pointBooster, flags);
        dest.writeParcelable(this.achievements, flags);
        dest.writeSerializable(this.achievementTitle);
        dest.writeParcelable(this.lottery, flags);
        dest.writeByte(this.showGrid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.matchToWin);
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "pointBooster=" + pointBooster +
                ", achievements=" + achievements +
                ", achievementTitle=" + achievementTitle +
                ", lottery=" + lottery +
                ", showGrid=" + showGrid +
                ", matchToWin=" + matchToWin +
                '}';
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
}
