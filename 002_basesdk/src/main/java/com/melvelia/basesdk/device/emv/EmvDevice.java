/*
 * Wraps an EMV driver for terminal configuration, transaction processing, TLV access, electronic
 * cash balance and log queries, and AID and CAPK parameter management. Each method checks the
 * driver for null, then catches RemoteException, logging and returning false, null or nothing.
 * process is the only method that passes a callback: it adapts the caller's EMVTransListener into
 * a binder stub so the driver can ask the app for decisions during a transaction.
 */
package com.melvelia.basesdk.device.emv;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class EmvDevice {
    private static final String TAG = EmvDevice.class.getSimpleName();

    /**
     * May be null when the service could not supply one; every method checks it before use.
     */
    private EMVDeviceDriver driver;

    public EmvDevice(EMVDeviceDriver driver) {
        this.driver = driver;
    }

    /**
     * False when the driver rejects the config, is missing, or the remote call fails.
     */
    public boolean setTermConfig(EMVTermConfig config) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }
        try {
            return driver.setTermConfig(config);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    public EMVTermConfig getTermConfig() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.getTermConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }


    /**
     * Returns nothing, so a caller learns how the transaction ended only through the listener,
     * mainly onTransResult. Both the driver and the listener must be non-null; otherwise the
     * method logs and returns before the driver is called.
     */
    public void process(EMVTransData transData, final EMVTransListener listener) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return;
        }
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }
        try {
            // This anonymous stub forwards each driver callback to the local listener and sends
            // the listener's return value back to the driver. onInputAmount reaches
            // EMVTransListener's default, which returns a new InputAmountResult unless overridden.
            driver.process(transData, new IEMVTransListener.Stub() {
                @Override
                public int onWaitAppSelect(List<String> appList, boolean isFirstSelect) throws RemoteException {
                    return listener.onWaitAppSelect(appList, isFirstSelect);
                }

                @Override
                public int onConfirmEC() throws RemoteException {
                    return listener.onConfirmEC();
                }

                @Override
                public int onConfirmCardNo(String cardNO) throws RemoteException {
                    return listener.onConfirmCardNo(cardNO);
                }

                @Override
                public int onCertVerfiy(String certType, String certValue) throws RemoteException {
                    return listener.onCertVerfiy(certType, certValue);
                }

                @Override
                public PINResult onCardHolderPwd(boolean isOnlinePin, int offlinePinLeftTimes) throws RemoteException {
                    return listener.onCardHolderPwd(isOnlinePin, offlinePinLeftTimes);
                }

                @Override
                public OnlineResult onOnlineProc() throws RemoteException {
                    return listener.onOnlineProc();
                }

                @Override
                public int onTransResult(int code, String desc) throws RemoteException {
                    return listener.onTransResult(code, desc);
                }

                @Override
                public InputAmountResult onInputAmount() throws RemoteException {
                    return listener.onInputAmount();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    /**
     * The tag is an int and the value raw bytes, both forwarded unchanged.
     */
    public boolean setTLV(int tag, byte[] data) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }
        try {
            return driver.setTLV(tag, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Fetches several tags in one remote call and returns the driver's combined byte array, or
     * null on failure.
     */
    public byte[] getTLVList(int[] tagList) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.getTLVList(tagList);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Null when the driver is missing or the call fails.
     */
    public byte[] getTLV(int tag) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.getTLV(tag);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * The account type is passed through; null on failure.
     */
    public Balance queryECBalance(int accountType) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.queryECBalance(accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Returns the driver's list of card log records, or null on failure.
     */
    public List<EMVCardLog> queryLogRecord(int accountType) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.queryLogRecord(accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * AID parameters are raw bytes in the driver's own format, passed through without parsing.
     */
    public boolean setAIDParam(byte[] data) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }
        try {
            return driver.setAIDParam(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Removes the AID parameter described by the bytes; false on failure.
     */
    public boolean removeAIDParam(byte[] data) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }
        try {
            return driver.removeAIDParam(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Returns the driver's list of stored AID parameters as strings, or null on failure.
     */
    public List<String> getAIDParam() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }
        try {
            return driver.getAIDParam();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Clears every stored AID parameter through the driver; false when the driver is missing or
     * the call fails.
     */
    public boolean clearAIDParam() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.clearAIDParam();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * CAPK parameters follow the same raw-bytes, pass-through pattern as the AID methods.
     */
    public boolean setCAPKParam(byte[] data) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.setCAPKParam(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Removes the CAPK parameter described by the bytes; false on failure.
     */
    public boolean removeCAPKParam(byte[] data) {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.removeCAPKParam(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Null when the driver is missing or the call fails.
     */
    public List<String> getCAPKParam() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return null;
        }

        try {
            return driver.getCAPKParam();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Clears every stored CAPK parameter through the driver, with the same false-on-failure rule.
     */
    public boolean clearCAPKParam() {
        if (driver == null) {
            Log.e(TAG, "driver is null");
            return false;
        }

        try {
            return driver.clearCAPKParam();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }
}
