/*
 * Forwards beep requests to a driver, returning false when the driver is null or the remote call
 * throws RemoteException.
 */
package com.melvelia.basesdk.device.beeper;

import android.os.RemoteException;
import android.util.Log;

public class BeeperDevice {
    private static final String TAG = BeeperDevice.class.getSimpleName();
    private BeeperDeviceDriver driver;

    public BeeperDevice(BeeperDeviceDriver driver) {
        this.driver = driver;
    }

    /**
     * All four timing and tone values are passed through unvalidated; any range checking is left
     * to the driver.
     */
    public boolean beeps(int count, int ontime, int offtime, int frequency) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }
        try {
            return driver.beeps(count, ontime, offtime, frequency);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }
}
