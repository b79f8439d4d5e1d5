package com.melvelia.basesdk.device.printer;

/**
 * Wrapper over the printer driver. POSDeviceManager hands it out; it holds the driver, which may be
 * null, and calls nothing on it.
 */
public class PrinterDevice {
    private PrinterDeviceDriver driver;

    public PrinterDevice(PrinterDeviceDriver driver) {
        this.driver = driver;
    }
}
