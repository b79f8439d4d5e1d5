/*
 * Carries the type and ID of a found contactless card across a Parcel. writeToParcel writes the
 * int and then the byte array, and the Parcel constructor that CREATOR calls reads them back in
 * that same order.
 */
package com.melvelia.basesdk.device.rfcardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The contactless card that a search found: its type and its ID.
 */
public class RFCardSearchResult implements Parcelable {
    private final int cardType;
    /**
     * The ID array is stored and handed out by reference, not copied.
     */
    private final byte[] cardId;

    public RFCardSearchResult(int cardType, byte[] cardId) {
        this.cardType = cardType;
        this.cardId = cardId;
    }

    protected RFCardSearchResult(Parcel in) {
        // Reads must follow the write order in writeToParcel, int first and then the array;
        // swapping either side would misread the parcel.
        cardType = in.readInt();
        cardId = in.createByteArray();
    }

    public int getCardType() {
        return cardType;
    }

    public byte[] getCardId() {
        return cardId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardType);
        dest.writeByteArray(cardId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RFCardSearchResult> CREATOR = new Creator<RFCardSearchResult>() {
        @Override
        public RFCardSearchResult createFromParcel(Parcel in) {
            return new RFCardSearchResult(in);
        }

        @Override
        public RFCardSearchResult[] newArray(int size) {
            return new RFCardSearchResult[size];
        }
    };
}
