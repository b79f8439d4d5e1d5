/*
 * Carries one card log entry through a Parcel. writeToParcel writes the amount and then the date,
 * and CREATOR rebuilds the entry through the protected constructor, which reads them in the same
 * order.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transaction record that a card keeps: its amount in minor units and its date.
 */
public class EMVCardLog implements Parcelable {
    private final long amount;
    private final String date;

    public EMVCardLog(long amount, String date) {
        this.amount = amount;
        this.date = date;
    }

    protected EMVCardLog(Parcel in) {
        // The read order must match the write order below, long first and string second, or the
        // Parcel is read out of step.
        amount = in.readLong();
        date = in.readString();
    }

    public long getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMVCardLog> CREATOR = new Creator<EMVCardLog>() {
        @Override
        public EMVCardLog createFromParcel(Parcel in) {
            return new EMVCardLog(in);
        }

        @Override
        public EMVCardLog[] newArray(int size) {
            return new EMVCardLog[size];
        }
    };
}
