/*
 * STAND-IN for the terminal maker's swiped card data: the card number, tracks 2 and 3 and the
 * expiry date read off the stripe.
 */
package com.topwise.cloudpos.aidl.magcard;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackData implements Parcelable {
    private final String cardno;
    private final String secondTrackData;
    private final String thirdTrackData;
    private final String expiryDate;

    public TrackData(String cardno, String secondTrackData, String thirdTrackData, String expiryDate) {
        this.cardno = cardno;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.expiryDate = expiryDate;
    }

    protected TrackData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getCardno() {
        return cardno;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public String getThirdTrackData() {
        return thirdTrackData;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardno);
        dest.writeString(secondTrackData);
        dest.writeString(thirdTrackData);
        dest.writeString(expiryDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel in) {
            return new TrackData(in);
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };
}
