/*
 * Gives app code one shared entry point to a system binder service, looked up by a fixed name, and
 * wraps each hardware driver that service hands out in a local device object. Every public method
 * except getInstance first calls initBaseSDKService to bind lazily, then makes one remote call.
 * When the lookup fails or the call throws RemoteException, the method prints the trace and
 * returns null or false instead of throwing. The only shared state is the singleton and its cached
 * service proxy.
 */
package com.melvelia.basesdk;

import android.os.IBinder;
import android.os.RemoteException;

import com.melvelia.basesdk.device.beeper.BeeperDevice;
import com.melvelia.basesdk.device.emv.EmvDevice;
import com.melvelia.basesdk.device.led.LedDevice;
import com.melvelia.basesdk.device.msr.MsrDevice;
import com.melvelia.basesdk.device.pinpad.PINPadDevice;
import com.melvelia.basesdk.device.printer.PrinterDevice;
import com.melvelia.basesdk.device.rfcardreader.RFCardDevice;
import com.melvelia.basesdk.device.scanner.ScannerDevice;
import com.melvelia.basesdk.device.smartcardreader.SmartCardDevice;
import com.melvelia.basesdk.device.terminal.TerminalDevice;

import java.lang.reflect.Method;

public class POSDeviceManager {
    /**
     * Volatile is what makes the double-checked locking in getInstance hold: without it another
     * thread could see a non-null reference to an object whose construction it cannot yet see.
     */
    private static volatile POSDeviceManager sInstance;

    /**
     * Cached remote proxy. It stays null until a lookup succeeds, and nothing in this class clears
     * it afterwards.
     */
    private IBaseSDKService mService;

    /**
     * Returns null when no binder is registered under the name, so every caller treats null as
     * "service unavailable".
     */
    private static IBaseSDKService getBaseSDKService() {
        IBinder service = getService("melvelia_basesdk");
        if (service == null) {
            return null;
        }
        return IBaseSDKService.Stub.asInterface(service);
    }

    /**
     * ServiceManager is not part of the public SDK, so it is reached by reflection. Because
     * getService is static, the receiver passed to invoke is ignored. Any failure, such as a
     * missing class, a missing method or denied access, collapses to null.
     */
    private static IBinder getService(String serviceName) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            return (IBinder) getService.invoke(serviceManager, serviceName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private POSDeviceManager() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static POSDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (POSDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new POSDeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Because the lookup repeats on every call while mService is null, a service that starts later
     * is picked up by the next call rather than failing for good.
     */
    private void initBaseSDKService() {
        if (mService == null) {
            mService = getBaseSDKService();
        }
    }

    public String[] listDevices() {
        initBaseSDKService();
        try {
            // Null here covers both "no service" and "remote call failed"; callers cannot tell the
            // two apart.
            return mService == null ? null : mService.listDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDeviceExist(String deviceName) {
        initBaseSDKService();
        try {
            // False means the device is absent, the service is unavailable, or the call failed.
            return mService != null && mService.isDeviceExist(deviceName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each getter asks the service for a fresh driver proxy and wraps it in a new device object on
     * every call. A null driver is still wrapped, and that device's methods then log and return
     * their failure value.
     */
    public BeeperDevice getBeeperDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new BeeperDevice(mService.getBeeperDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public EmvDevice getEmvDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new EmvDevice(mService.getEMVDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LedDevice getLedDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new LedDevice(mService.getLEDDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MsrDevice getMsrDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new MsrDevice(mService.getMSRDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PINPadDevice getPINPadDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new PINPadDevice(mService.getPINPadDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PrinterDevice getPrinterDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new PrinterDevice(mService.getPrinterDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public RFCardDevice getRFCardDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new RFCardDevice(mService.getRFCardReaderDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SmartCardDevice getSmartCardDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new SmartCardDevice(mService.getSmartCardReaderDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ScannerDevice getScannerDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new ScannerDevice(mService.getScannerDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public TerminalDevice getTerminalDevice() {
        initBaseSDKService();
        try {
            return mService == null ? null : new TerminalDevice(mService.getTerminalDeviceDriver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
