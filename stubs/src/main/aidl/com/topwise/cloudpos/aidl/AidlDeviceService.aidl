/** STAND-IN for the terminal maker's device service: hands out each device as a binder. */
package com.topwise.cloudpos.aidl;

interface AidlDeviceService {
    IBinder getRfidReader();
    IBinder getInsertCardReader();
    IBinder getCheckCard();
    IBinder getPinPad(int devid);
    IBinder getSystemService();
}
