/*
 * Carries a transaction's amount and type through a Parcel. writeToParcel writes the long amount
 * and then the int type, and CREATOR rebuilds the object through the protected constructor.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an EMV transaction is for: its amount in minor units and its transaction type.
 */
public class EMVTransData implements Parcelable {
    private final long amount;
    private final int transType;

    public EMVTransData(long amount, int transType) {
        this.amount = amount;
        this.transType = transType;
    }

    protected EMVTransData(Parcel in) {
        // Reads in the order writeToParcel writes, the long amount first and then the int type. A
        // change to one side needs the same change to the other.
        amount = in.readLong();
        transType = in.readInt();
    }

    public long getAmount() {
        return amount;
    }

    public int getTransType() {
        return transType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        dest.writeInt(transType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMVTransData> CREATOR = new Creator<EMVTransData>() {
        @Override
        public EMVTransData createFromParcel(Parcel in) {
            return new EMVTransData(in);
        }

        @Override
        public EMVTransData[] newArray(int size) {
            return new EMVTransData[size];
        }
    };
}
