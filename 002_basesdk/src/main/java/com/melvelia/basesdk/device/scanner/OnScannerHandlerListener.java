package com.melvelia.basesdk.device.scanner;

/**
 * Receives scan results or errors forwarded unchanged from the ScannerDevice.startScan stub.
 */
public interface OnScannerHandlerListener {

    /**
     * handle scanner error
     * @param error Error code
     */
    void onError(int error);

    /**
     *
     * @param scandata scandata is the result of scanner
     */
    void onScanResult(String scandata);
}
