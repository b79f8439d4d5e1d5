/*
 * Wraps one long balance for passing through a Parcel. CREATOR rebuilds it with the protected
 * constructor, which reads the long that writeToParcel writes.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The electronic cash balance of a card, in minor units.
 */
public class Balance implements Parcelable {
    private final long amount;

    public Balance(long amount) {
        this.amount = amount;
    }

    protected Balance(Parcel in) {
        amount = in.readLong();
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The full long is written, so balances beyond the int range survive the trip.
        dest.writeLong(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return new Balance(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };
}
