/*
 * Wraps a contactless card reader driver held in one field. Each public method checks that the
 * driver is present, forwards the call, and turns a missing driver or a RemoteException from the
 * service link into a log line plus a fallback value (-1, false or null), so no call throws to the
 * caller. Search results come back from the driver through a Binder stub that relays them to the
 * caller's plain listener. CPU and Mifare card objects are built around handlers fetched from the
 * driver.
 */
package com.melvelia.basesdk.device.rfcardreader;

import android.os.RemoteException;
import android.util.Log;

import com.melvelia.basesdk.card.CPUCard;
import com.melvelia.basesdk.card.MifareCard;

public class RFCardDevice {
    private static final String TAG = RFCardDevice.class.getSimpleName();

    /**
     * Set only by the constructor, which does not check it; a null driver is accepted and sends
     * every method down its early fallback branch.
     */
    private RFCardReaderDeviceDriver driver;

    public RFCardDevice(RFCardReaderDeviceDriver driver) {
        this.driver = driver;
    }

    /**
     * Returns -1 both for a null driver and for a failed remote call.
     */
    public int getMode() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return -1;
        }

        try {
            return driver.getMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return -1;
        }
    }

    /**
     * Failures here are only logged, and the method returns nothing, so the caller cannot learn
     * that the speed was not set.
     */
    public void setSpeed(int value) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
           return;
        }

        try {
            driver.setSpeed(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    public int getSpeed() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return -1;
        }

        try {
            return driver.getSpeed();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return -1;
        }
    }

    /**
     * The listener is checked up front because the stub captures it and calls it as soon as the
     * driver reports. No result is returned here; ret and cardData reach the caller only when the
     * driver invokes the stub's handleCardReaderResult.
     */
    public void listenForCard(final OnRFCardHandleListener listener, int searchType) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }

        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }

        try {
            // The anonymous Stub adapts the caller's listener to the Binder callback type the
            // driver takes. When the driver lives in another process, the callback may arrive on a
            // Binder thread rather than the main thread.
            driver.listenForCard(new OnRFCardSearchListener.Stub() {
                @Override
                public void handleCardReaderResult(int ret, RFCardSearchResult cardData) throws RemoteException {
                    listener.handleCardReaderResult(ret, cardData);
                }
            }, searchType);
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
            return false;
        }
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
     * Wraps the driver's CPU card handler in a new CPUCard on each call. A null return means the
     * driver is missing or the remote fetch failed.
     */
    public CPUCard getCPUCard() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
           return new CPUCard(driver.getCPUCardHandler());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }

    public MifareCard getMifareCard(){
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return new MifareCard(driver.getMifareCardHandler());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }

    public boolean isRemovable(){
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.isRemovable();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return false;
        }
    }

    /**
     * Returns the driver's array as it is. Null here means no driver or a failed call, not an
     * empty list.
     */
    public int[] getSupportedModes() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return driver.getSupportedModes();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
            return null;
        }
    }
}
