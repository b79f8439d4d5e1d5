package com.melvelia.basesdk.device.scanner;

import com.melvelia.basesdk.device.scanner.ScannerListener;

interface ScannerDeviceDriver {
    void startScan(int frontBack, long time, ScannerListener listener);
    void stopScan();
    boolean isSupportFrontScanner();
}
