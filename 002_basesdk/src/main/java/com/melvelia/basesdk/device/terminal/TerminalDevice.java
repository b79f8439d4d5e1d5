/*
 * Wraps a terminal driver so app code can read the terminal spec, set and read the device time,
 * call resetDeviceSP, and read the base SDK's package name and version strings. When the driver is
 * null or the remote call throws RemoteException, each method logs and returns a fallback (null,
 * false or -1).
 */
package com.melvelia.basesdk.device.terminal;

import android.os.RemoteException;
import android.util.Log;

public class TerminalDevice {
    private static final String TAG = TerminalDevice.class.getSimpleName();

    private TerminalDeviceDriver driver;

    public TerminalDevice(TerminalDeviceDriver driver) {
        this.driver = driver;
    }

    public TerminalSpec getTerminalSpec() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return driver.getTerminalSpec();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }

    /**
     * The boolean is the driver's own result. False is also returned for a null driver or a failed
     * call, so false alone does not say which of these happened.
     */
    public boolean setDeviceTime(long time) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.setDeviceTime(time);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return false;
        }
    }

    /**
     * -1 marks a missing driver or a failed call; any other value comes from the driver unchanged.
     */
    public long getDeviceTime() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return -1;
        }

        try {
            return driver.getDeviceTime();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return -1;
        }
    }

    public boolean resetDeviceSP() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.resetDeviceSP();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return false;
        }
    }

    /**
     * The three base SDK queries return null on failure, so callers that compare the strings must
     * handle null first.
     */
    public String getBaseSDKPackageName() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return driver.getBaseSDKPackageName();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }

    /**
     * The version code comes back from the driver as a String, not as a number.
     */
    public String getBaseSDKVersionCode() {
        if (driver == null) {
            Log.e(TAG,"driver is null");
            return null;
        }

        try {
            return driver.getBaseSDKVersionCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }

    public String getBaseSDKVersionName() {
        if (driver == null) {
            Log.e(TAG,"driver is null");
            return null;
        }

        try {
            return driver.getBaseSDKVersionName();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }
}
