/*
 * STAND-IN for the terminal maker's link between the EMV kernel and the device service.
 */
package com.topwise.sdk.emv;

import com.topwise.cloudpos.aidl.AidlDeviceService;

public class EmvDeviceManager {
    private static final EmvDeviceManager INSTANCE = new EmvDeviceManager();
    private AidlDeviceService service;

    public static EmvDeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(AidlDeviceService service) {
        this.service = service;
    }
}
