/*
 * Wraps a scanner driver so app code can start and stop scans and ask whether a front scanner
 * exists. A null driver or a RemoteException from the service link becomes a log line and a quiet
 * return.
 */
package com.melvelia.basesdk.device.scanner;

import android.os.RemoteException;
import android.util.Log;

public class ScannerDevice {
    private static final String TAG = ScannerDevice.class.getSimpleName();

    private ScannerDeviceDriver driver;

    public ScannerDevice(ScannerDeviceDriver driver) {
        this.driver = driver;
    }

    /**
     * Scan data and error codes are not returned here. The ScannerListener stub relays each
     * onScanResult and onError from the driver to the caller's listener, which must be non-null
     * because the stub calls it directly.
     */
    public void startScan(int frontBack, long time, final OnScannerHandlerListener listener) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }

        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }

        try {
            driver.startScan(frontBack, time, new ScannerListener.Stub() {
                @Override
                public void onScanResult(String scandata) throws RemoteException {
                    listener.onScanResult(scandata);
                }

                @Override
                public void onError(int error) throws RemoteException {
                    listener.onError(error);
                }
            });

        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    public void stopScan() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }

        try {
            driver.stopScan();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    public boolean isSupportFrontScanner() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.isSupportFrontScanner();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }

        // Reached after a caught RemoteException, since the catch block does not return.
        return false;
    }
}
