package com.melvelia.basesdk.device.led;

/**
 * Wrapper over the LED driver. POSDeviceManager hands it out; it holds the driver, which may be
 * null, and calls nothing on it.
 */
public class LedDevice {
    private LEDDeviceDriver driver;

    public LedDevice(LEDDeviceDriver driver) {
        this.driver = driver;
    }
}
