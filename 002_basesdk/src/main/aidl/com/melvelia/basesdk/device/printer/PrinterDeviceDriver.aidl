package com.melvelia.basesdk.device.printer;

interface PrinterDeviceDriver {
}
