/*
 * STAND-IN for the terminal maker's record of one transaction logged on an electronic cash card. The
 * project only names it, so it carries nothing.
 */
package com.topwise.cloudpos.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class PCardTransLog implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PCardTransLog> CREATOR = new Creator<PCardTransLog>() {
        @Override
        public PCardTransLog createFromParcel(Parcel in) {
            return new PCardTransLog();
        }

        @Override
        public PCardTransLog[] newArray(int size) {
            return new PCardTransLog[size];
        }
    };
}
