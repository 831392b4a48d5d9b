package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

/**
 * An action with its package, platform and type.
 */
public class Action implements Parcelable {
    @JsonIgnore
    public static final Creator<Action> CREATOR =
        new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

    /**
     * The JSON key is "package". The field is named _package because package is a reserved word in
     * Java.
     */
    @JsonKey("package")
    private String _package;

    @JsonKey("platform")
    private String platform;

    @JsonKey("type")
    private String type;

    @JsonKey("action")
    private String action;

    /**
     * Instantiates a new Action.
     */
    public Action() {
    }

    /**
     * Four strings are read in the fixed order package, platform, type, action. All four have the
     * same type, so a change in order swaps values without any error.
     */
    protected Action(Parcel in) {
        this._package = in.readString();
        this.platform = in.readString();
        this.type = in.readString();
        this.action = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets action.
     *
     * @return action
     */
    public String getAction() {
        return action;
    }

    /**
     * Gets package.
     *
     * @return package
     */
    public String getPackage() {
        return _package;
    }

    /**
     * Gets platform.
     *
     * @return platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Gets type.
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets action.
     *
     * @param action Action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Sets package.
     *
     * @param _package Package to set
     */
    public void setPackage(String _package) {
        this._package = _package;
    }

    /**
     * Sets platform.
     *
     * @param platform Platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Sets type.
     *
     * @param type Type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Action{" +
            "_package='" + _package + '\'' +
            ", platform='" + platform + '\'' +
            ", type='" + type + '\'' +
            ", action='" + action + '\'' +
            '}';
    }

    /**
     * The order must match the Parcel constructor exactly. writeString accepts null, so null
     * fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._package);
        dest.writeString(this.platform);
        dest.writeString(this.type);
        dest.writeString(this.action);
    }
}
