/*
 * Carries the terminal's model and serial number across a Parcel as two strings. writeToParcel
 * writes the model first and then the serial number, and the Parcel constructor that CREATOR calls
 * reads them in that same order.
 */
package com.melvelia.basesdk.device.terminal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the terminal is: its model and its serial number.
 */
public class TerminalSpec implements Parcelable {
    private final String model;
    private final String serialNumber;

    public TerminalSpec(String model, String serialNumber) {
        this.model = model;
        this.serialNumber = serialNumber;
    }

    protected TerminalSpec(Parcel in) {
        // Both fields are strings, so only their order tells them apart; reading them the other
        // way round would swap model and serial number without any error.
        model = in.readString();
        serialNumber = in.readString();
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeString(serialNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalSpec> CREATOR = new Creator<TerminalSpec>() {
        @Override
        public TerminalSpec createFromParcel(Parcel in) {
            return new TerminalSpec(in);
        }

        @Override
        public TerminalSpec[] newArray(int size) {
            return new TerminalSpec[size];
        }
    };
}
