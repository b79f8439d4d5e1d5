/** STAND-IN for the terminal maker's PIN pad. */
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Bundle;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

interface AidlPinpad {
    boolean loadTEK(byte keyId, in byte[] keyData, in byte[] checkValue);
    boolean loadMainkey(byte keyId, in byte[] keyData, in byte[] checkValue);
    boolean loadWorkKey(int keyType, byte mkId, byte wkId, in byte[] keyData, in byte[] checkValue);
    void setPinKeyboardMode(int mode);
    void getPin(in Bundle param, GetPinListener listener);
}
