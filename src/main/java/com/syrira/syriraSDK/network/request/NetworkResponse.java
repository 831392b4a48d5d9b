/*
 * Carries the outcome of one HTTP call (status code, body text and error text) and can be passed
 * through an Android Parcel. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them. RequestSender logs instances through toString and reads the body and
 * error text to feed its listeners.
 */
package com.syrira.syriraSDK.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.ReflectionKeep;

public final class NetworkResponse implements Parcelable {
  @ReflectionKeep
  public static final Creator<NetworkResponse> CREATOR = new Creator() {
    public NetworkResponse createFromParcel(Parcel in) {
      return new NetworkResponse(in);
    }

    public NetworkResponse[] newArray(int size) {
      return new NetworkResponse[size];
    }
  };

  public int statusCode;
  public String response;
  public String errorMessage;

  public NetworkResponse() {
  }

  /**
   * errorMessage stays null with this constructor, so getErrorMessage returns an empty string.
   */
  public NetworkResponse(final int statusCode, final String response) {
    this.statusCode = statusCode;
    this.response = response;
  }

  /**
   * Order must match writeToParcel exactly (int code, then body, then error); changing one without
   * the other misreads every field.
   */
  protected NetworkResponse(final Parcel in) {
    this.statusCode = in.readInt();
    this.response = in.readString();
    this.errorMessage = in.readString();
  }

  /**
   * Never returns null, so buildErrorMessage in RequestSender gets an empty string, fails to parse
   * it and returns its fixed fallback text.
   */
  public final String getErrorMessage() {
    return errorMessage == null ? "" : errorMessage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "NetworkResponse{code=" + this.statusCode
        + ", response='" + this.response
        + "', error='" + this.errorMessage + '\'' + '}';
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.statusCode);
    dest.writeString(this.response);
    dest.writeString(this.errorMessage);
  }
}
