/*
 * Wraps a contact smart card reader driver. App code can wait for a card, cancel the wait, check
 * whether a card is present, query getCounts and canRemovable, and get a CPUCard around the
 * driver's handler. Every method checks the driver first; on a null driver or a RemoteException
 * from the service link, it logs and returns a fallback instead of throwing.
 */
package com.melvelia.basesdk.device.smartcardreader;

import android.os.RemoteException;
import android.util.Log;

import com.melvelia.basesdk.card.CPUCard;

public class SmartCardDevice {
    private static final String TAG = SmartCardDevice.class.getSimpleName();

    private SmartCardReaderDeviceDriver driver;

    public SmartCardDevice(SmartCardReaderDeviceDriver driver) {
        this.driver = driver;
    }

    /**
     * Search results come back through the OnICCardSearchListener stub, which forwards ret and
     * cardData unchanged to the caller's listener. The time argument is passed to the driver as it
     * is.
     */
    public void listenForCard(final OnSmartCardHandlerListener listener, int time) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }

        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }

        try {
            driver.listenForCard(new OnICCardSearchListener.Stub() {
                @Override
                public void handleCardReaderResult(int ret, ICCardSearchResult cardData) throws RemoteException {
                    listener.handleCardReaderResult(ret, cardData);
                }
            }, time);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    public boolean isCardExist() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return   driver.isCardExist();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }

        // Reached only after a caught RemoteException. False then means the query failed, rather
        // than that no card is present.
        return false;
    }

    public void cancel() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }
        try {
            driver.cancel();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    public void cancelWithoutCallback() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }

        try {
            driver.cancelWithoutCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }


    /**
     * The driver's handler is fetched on each call and wrapped in a fresh CPUCard. Null reports a
     * missing driver or a failed fetch.
     */
    public CPUCard getCPUCardHandler() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return new CPUCard(driver.getCPUCardHandler());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }

        return null;
    }

    /**
     * -1 stands for a missing driver or a failed remote call, and is returned from both the early
     * branch and the fall-through after the catch.
     */
    public int getCounts() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return -1;
        }

        try {
            return   driver.getCounts();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }

        return -1;
    }

    /**
     * Only forwards the driver's answer. False also covers the null-driver and failed-call paths.
     */
    public boolean canRemovable() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return   driver.canRemovable();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }

        return false;
    }
}
