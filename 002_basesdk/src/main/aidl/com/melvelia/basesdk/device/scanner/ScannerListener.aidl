package com.melvelia.basesdk.device.scanner;

interface ScannerListener {
    void onScanResult(String scandata);
    void onError(int error);
}
