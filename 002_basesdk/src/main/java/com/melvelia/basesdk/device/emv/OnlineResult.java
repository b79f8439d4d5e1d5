/*
 * Carries the host's response code through a Parcel. writeToParcel writes the one string, and
 * CREATOR rebuilds the object through the protected constructor.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's answer to an online request: its response code.
 */
public class OnlineResult implements Parcelable {
    private final String responseCode;

    public OnlineResult(String responseCode) {
        this.responseCode = responseCode;
    }

    protected OnlineResult(Parcel in) {
        // Reads the one string that writeToParcel writes; whatever was written, null included,
        // comes back unchanged.
        responseCode = in.readString();
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(responseCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnlineResult> CREATOR = new Creator<OnlineResult>() {
        @Override
        public OnlineResult createFromParcel(Parcel in) {
            return new OnlineResult(in);
        }

        @Override
        public OnlineResult[] newArray(int size) {
            return new OnlineResult[size];
        }
    };
}
