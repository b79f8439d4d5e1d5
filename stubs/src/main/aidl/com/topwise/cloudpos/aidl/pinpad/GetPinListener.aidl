/** STAND-IN for the terminal maker's PIN entry callbacks. */
package com.topwise.cloudpos.aidl.pinpad;

interface GetPinListener {
    void onInputKey(int len, String msg);
    void onError(int errorCode);
    void onConfirmInput(in byte[] pin);
    void onCancelKeyPress();
    void onStopGetPin();
}
