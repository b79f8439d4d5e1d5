/*
 * Forwards Mifare card operations (key verification, block read and write, value-block arithmetic,
 * cancel, and ID, protocol and status queries) to a handler. Every method guards against a null
 * handler and catches RemoteException, logging either case and returning a fixed failure value:
 * false for boolean operations, null for byte arrays and MoneyValue, and -1 for int queries.
 */
package com.melvelia.basesdk.card;

import android.os.RemoteException;
import android.util.Log;

public class MifareCard {
    private static final String TAG = MifareCard.class.getSimpleName();
    /**
     * May be null; each method checks it before use rather than the constructor rejecting it.
     */
    private MifareCardHandler handler;

    public MifareCard(MifareCardHandler handler) {
        this.handler = handler;
    }

    /**
     * All four arguments go unchanged to the handler. False means the key was rejected, the
     * handler is missing, or the remote call failed, and these cases are not distinguished.
     */
    public boolean verifyKey(int type, int sec, byte[] id, byte[] key) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.verifyKey(type, sec, id, key);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Returns the handler's block bytes as given, or null on a missing handler or remote failure.
     */
    public byte[] readBlock(int block) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return null;
        }
        try {
            return handler.readBlock(block);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * The data array is forwarded as is; this wrapper checks neither its length nor the block
     * number.
     */
    public boolean writeBlock(int block, byte[] data) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.writeBlock(block, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Writes a MoneyValue to the block through the handler; false on any failure.
     */
    public boolean writeValue(int block, MoneyValue data) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.writeValue(block, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Null from this method also results from a missing handler or a failed remote call, not only
     * from a read the handler itself returns as null.
     */
    public MoneyValue readValue(int block) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return null;
        }
        try {
            return handler.readValue(block);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return null;
    }

    /**
     * The amount is passed as a plain int with no range or sign check here. False reports failure
     * of the handler call or its absence.
     */
    public boolean increaseValue(int block, int data) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.increaseValue(block, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Mirrors increaseValue with the same pass-through of block and amount and the same
     * false-on-failure rule.
     */
    public boolean decreaseValue(int block, int data) {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.decreaseValue(block, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Returns the handler's result, or false if the handler is missing or the call fails.
     */
    public boolean cancel() {
        if (handler == null) {
            Log.e(TAG, "handler is null");
            return false;
        }
        try {
            return handler.cancel();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "connect baseSDK Service Fail !!!");
        }
        return false;
    }

    /**
     * Null on a missing handler or remote failure, the same as readBlock.
     */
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
     * Returns -1 on failure, as getCardStatus does.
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
