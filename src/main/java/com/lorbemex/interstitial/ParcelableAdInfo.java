/*
 * Wraps an AdInfo so it can travel in a Parcel, but only the package name is written and read
 * back. A restored instance therefore has null type and id and orientation 0. InterstitialAd2
 * keeps a wrapper around its current ad, while the dialog receives its values as separate intent
 * extras.
 */
package com.lorbemex.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableAdInfo implements Parcelable {

    public final AdInfo getAdInfo() {
        return adInfo;
    }

    private AdInfo adInfo;

    public ParcelableAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    private ParcelableAdInfo(Parcel inputParcel) {
        //Read the values from the parcel
        adInfo = new AdInfo(null, null, inputParcel.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel outputParcel, int flags) {
        //Write the values to the outputParcel
        outputParcel.writeString(adInfo.getPkgName());
    }

    public static final Parcelable.Creator<ParcelableAdInfo> CREATOR = new Parcelable.Creator<ParcelableAdInfo>() {
        public ParcelableAdInfo createFromParcel(Parcel in) {
            return new ParcelableAdInfo(in);
        }
        public ParcelableAdInfo[] newArray(int size) {
            return new ParcelableAdInfo[size];
        }
    };
}
