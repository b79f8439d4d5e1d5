package com.melvelia.basesdk.device.pinpad;

/**
 * Wrapper over the PIN pad driver. POSDeviceManager hands it out; it holds the driver, which may be
 * null, and calls nothing on it.
 */
public class PINPadDevice {
    private PINPadDeviceDriver driver;

    public PINPadDevice(PINPadDeviceDriver driver) {
        this.driver = driver;
    }
}
