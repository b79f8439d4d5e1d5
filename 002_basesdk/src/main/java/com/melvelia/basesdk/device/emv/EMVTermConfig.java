/*
 * Carries the terminal's country code and capabilities through a Parcel. CREATOR rebuilds the
 * object through the protected constructor from what writeToParcel wrote.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The terminal's EMV configuration: its country code and its capabilities (tag 9F33).
 */
public class EMVTermConfig implements Parcelable {
    private final String countryCode;
    private final String capabilities;

    public EMVTermConfig(String countryCode, String capabilities) {
        this.countryCode = countryCode;
        this.capabilities = capabilities;
    }

    protected EMVTermConfig(Parcel in) {
        // Both fields are strings, so reading them in the wrong order would not fail but would
        // silently swap country code and capabilities. Keep this order equal to writeToParcel's.
        countryCode = in.readString();
        capabilities = in.readString();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCapabilities() {
        return capabilities;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(capabilities);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMVTermConfig> CREATOR = new Creator<EMVTermConfig>() {
        @Override
        public EMVTermConfig createFromParcel(Parcel in) {
            return new EMVTermConfig(in);
        }

        @Override
        public EMVTermConfig[] newArray(int size) {
            return new EMVTermConfig[size];
        }
    };
}
