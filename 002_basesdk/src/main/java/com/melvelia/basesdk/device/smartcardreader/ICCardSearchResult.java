/*
 * Carries the slot of a found contact card across a Parcel as one int, written by writeToParcel
 * and read back by the Parcel constructor that CREATOR calls.
 */
package com.melvelia.basesdk.device.smartcardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The contact card that a search found: the slot it sits in.
 */
public class ICCardSearchResult implements Parcelable {
    /**
     * Only this int is parcelled, so a new field has to be added to both writeToParcel and the
     * Parcel constructor, at the same position.
     */
    private final int slot;

    public ICCardSearchResult(int slot) {
        this.slot = slot;
    }

    protected ICCardSearchResult(Parcel in) {
        slot = in.readInt();
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slot);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICCardSearchResult> CREATOR = new Creator<ICCardSearchResult>() {
        @Override
        public ICCardSearchResult createFromParcel(Parcel in) {
            return new ICCardSearchResult(in);
        }

        @Override
        public ICCardSearchResult[] newArray(int size) {
            return new ICCardSearchResult[size];
        }
    };
}
