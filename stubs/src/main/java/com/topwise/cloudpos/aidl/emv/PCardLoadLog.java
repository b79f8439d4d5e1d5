/*
 * STAND-IN for the terminal maker's record of one load logged on an electronic cash card. The
 * project only names it, so it carries nothing.
 */
package com.topwise.cloudpos.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class PCardLoadLog implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PCardLoadLog> CREATOR = new Creator<PCardLoadLog>() {
        @Override
        public PCardLoadLog createFromParcel(Parcel in) {
            return new PCardLoadLog();
        }

        @Override
        public PCardLoadLog[] newArray(int size) {
            return new PCardLoadLog[size];
        }
    };
}
