package com.melvelia.basesdk.device.msr;

/**
 * Wrapper over the magnetic stripe reader driver. POSDeviceManager hands it out; it holds the driver, which may be
 * null, and calls nothing on it.
 */
public class MsrDevice {
    private MSRDeviceDriver driver;

    public MsrDevice(MSRDeviceDriver driver) {
        this.driver = driver;
    }
}
