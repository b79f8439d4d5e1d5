/*
 * Forwards CPU card operations to a handler and turns failures into sentinel values: null for the
 * ATR and byte arrays, -1 for int queries, and a logged no-op for disconnect. Each method first
 * checks the handler for null, then catches RemoteException from the call, logging in both cases.
 */
package com.melvelia.basesdk.card;

import android.os.RemoteException;
import android.util.Log;

public class CPUCard {
    private static final String TAG = CPUCard.class.getSimpleName();
    /**
     * Set once in the constructor and possibly null. Every method checks it, so a null handler
     * makes this object inert instead of throwing.
     */
    private CPUCardHandler handler;

    public CPUCard(CPUCardHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns the handler's ATR. Null comes back when the handler is missing or the remote call
     * fails.
     */
    public ATR connect() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return null;
        }
        try {
            return handler.connect();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Failures are only logged, so the caller gets no signal that the disconnect did not happen.
     */
    public void disconnect() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return;
        }
        try {
            handler.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
    }

    /**
     * The APDU command bytes are passed through unchanged. A null result can mean a missing
     * handler, a failed call, or a null returned by the handler itself.
     */
    public byte[] transmit(byte[] apduCmd) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return null;
        }
        try {
            return handler.transmit(apduCmd);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    public byte[] getID() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return null;
        }
        try {
            return handler.getID();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * Here -1 marks failure, so callers should test for it before reading the value as a protocol
     * code.
     */
    public int getProtocol() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return -1;
        }
        try {
            return handler.getProtocol();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return -1;
    }

    /**
     * Uses the same -1 failure sentinel as getProtocol.
     */
    public int getCardStatus() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return -1;
        }
        try {
            return handler.getCardStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return -1;
    }
}
