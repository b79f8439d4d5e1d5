/*
 * Wraps one int amount so it can pass through a Parcel. writeToParcel writes the int, and CREATOR
 * reads it back through the protected constructor.
 */
package com.melvelia.basesdk.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The amount held in a value block of a Mifare card.
 */
public class MoneyValue implements Parcelable {
    private final int value;

    public MoneyValue(int value) {
        this.value = value;
    }

    protected MoneyValue(Parcel in) {
        // Reads the single int that writeToParcel writes; the two must stay in step if fields are
        // added.
        value = in.readInt();
    }

    public int getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoneyValue> CREATOR = new Creator<MoneyValue>() {
        @Override
        public MoneyValue createFromParcel(Parcel in) {
            return new MoneyValue(in);
        }

        @Override
        public MoneyValue[] newArray(int size) {
            return new MoneyValue[size];
        }
    };
}
