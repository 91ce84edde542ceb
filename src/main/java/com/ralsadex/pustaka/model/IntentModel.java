/*
 * Parcelable pair of an int id and a string, defaulting to 0 and an empty string, so it can travel
 * between Android components; CREATOR rebuilds it through the private Parcel constructor.
 */
package com.ralsadex.pustaka.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntentModel implements Parcelable {

  private int id;
  private String gotointent;

  public IntentModel() {
    id = 0;
    gotointent = "";
  }

  private IntentModel(Parcel in) {
    id = in.readInt();
    gotointent = in.readString();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getGotointent() {
    return gotointent;
  }

  public void setGotointent(String gotointent) {
    this.gotointent = gotointent;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Write order must stay id then string, matching the Parcel constructor's read order, or the
   * fields are misread.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(gotointent);
  }
  public static final Creator<IntentModel>
      CREATOR = new Creator<IntentModel>() {
    public IntentModel createFromParcel(Parcel in) {
      return new IntentModel(in);
    }

    public IntentModel[] newArray(int size) {
      return new IntentModel[size];
    }
  };
  
}
