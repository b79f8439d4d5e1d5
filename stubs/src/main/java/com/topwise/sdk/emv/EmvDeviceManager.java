/*
 * STAND-IN for the terminal maker's link between the EMV kernel and the device service.
 */
package com.topwise.sdk.emv;

import com.topwise.cloudpos.aidl.AidlDeviceService;

public class EmvDeviceManager {
    private static final EmvDeviceManager INSTANCE = new EmvDeviceManager();

    public static EmvDeviceManager getInstance() {
        return INSTANCE;
    }

    /** The kernel stand-in reaches the terminal through the DeviceService stand-in, so nothing is kept. */
    public void init(AidlDeviceService service) {
    }
}
