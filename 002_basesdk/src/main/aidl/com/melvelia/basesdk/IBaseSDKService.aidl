package com.melvelia.basesdk;

import com.melvelia.basesdk.device.beeper.BeeperDeviceDriver;
import com.melvelia.basesdk.device.emv.EMVDeviceDriver;
import com.melvelia.basesdk.device.led.LEDDeviceDriver;
import com.melvelia.basesdk.device.msr.MSRDeviceDriver;
import com.melvelia.basesdk.device.pinpad.PINPadDeviceDriver;
import com.melvelia.basesdk.device.printer.PrinterDeviceDriver;
import com.melvelia.basesdk.device.rfcardreader.RFCardReaderDeviceDriver;
import com.melvelia.basesdk.device.scanner.ScannerDeviceDriver;
import com.melvelia.basesdk.device.smartcardreader.SmartCardReaderDeviceDriver;
import com.melvelia.basesdk.device.terminal.TerminalDeviceDriver;

/** The terminal's device service: names its devices and hands out one driver per device. */
interface IBaseSDKService {
    String[] listDevices();
    boolean isDeviceExist(String deviceName);
    BeeperDeviceDriver getBeeperDeviceDriver();
    EMVDeviceDriver getEMVDeviceDriver();
    LEDDeviceDriver getLEDDeviceDriver();
    MSRDeviceDriver getMSRDeviceDriver();
    PINPadDeviceDriver getPINPadDeviceDriver();
    PrinterDeviceDriver getPrinterDeviceDriver();
    RFCardReaderDeviceDriver getRFCardReaderDeviceDriver();
    SmartCardReaderDeviceDriver getSmartCardReaderDeviceDriver();
    ScannerDeviceDriver getScannerDeviceDriver();
    TerminalDeviceDriver getTerminalDeviceDriver();
}
