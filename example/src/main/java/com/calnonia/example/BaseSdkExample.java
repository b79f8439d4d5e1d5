/*
 * Uses each device through POSDeviceManager once against DeviceServiceStandIn and prints what it
 * returns. The order of calls matters. EMV parameters are set before process. presentIcCard comes
 * before process so the transaction has a card. The RF listener is set before presentRfCard so
 * that the card completes it. The scanner is started before presentBarcode delivers the code.
 */
package com.calnonia.example;

import com.melvelia.basesdk.IBaseSDKService;
import com.melvelia.basesdk.POSDeviceManager;
import com.melvelia.basesdk.card.CPUCard;
import com.melvelia.basesdk.card.MifareCard;
import com.melvelia.basesdk.card.MoneyValue;
import com.melvelia.basesdk.device.emv.EMVTermConfig;
import com.melvelia.basesdk.device.emv.EMVTransData;
import com.melvelia.basesdk.device.emv.EMVTransListener;
import com.melvelia.basesdk.device.emv.EmvDevice;
import com.melvelia.basesdk.device.emv.OnlineResult;
import com.melvelia.basesdk.device.emv.PINResult;
import com.melvelia.basesdk.device.rfcardreader.RFCardDevice;
import com.melvelia.basesdk.device.scanner.OnScannerHandlerListener;
import com.melvelia.basesdk.device.scanner.ScannerDevice;
import com.melvelia.basesdk.device.smartcardreader.SmartCardDevice;
import com.melvelia.basesdk.device.terminal.TerminalDevice;
import com.melvelia.basesdk.standin.DeviceServiceStandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part for 002_basesdk, run under Robolectric: registers the device service stand-in
 * as "melvelia_basesdk", then uses every device through POSDeviceManager and prints the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkExample {

    @Test
    public void run() throws Exception {
        DeviceServiceStandIn service = new DeviceServiceStandIn();
        // The service is registered before getInstance so that the manager can find it under this
        // name.
        ShadowServiceManager.addBinderService("melvelia_basesdk", IBaseSDKService.class, service);
        POSDeviceManager manager = POSDeviceManager.getInstance();

        System.out.println("devices: " + Arrays.toString(manager.listDevices())
                + ", printer exists: " + manager.isDeviceExist("printer") + ", fax exists: " + manager.isDeviceExist("fax"));
        System.out.println("beeps(3, 200 ms, 100 ms, 2700 Hz): " + manager.getBeeperDevice().beeps(3, 200, 100, 2700));

        EmvDevice emv = manager.getEmvDevice();
        emv.setTermConfig(new EMVTermConfig("0566", "E0F8C8"));
        emv.setTLV(0x9F1A, new byte[] {0x05, 0x66});
        // The AID and CAPK are passed as raw bytes laid out as tag, length and value, and
        // getAIDParam and getCAPKParam print them back.
        emv.setAIDParam(new byte[] {(byte) 0x9F, 0x06, 0x07, (byte) 0xA0, 0, 0, 0, 0x04, 0x10, 0x10});
        emv.setCAPKParam(new byte[] {(byte) 0x9F, 0x22, 0x01, 0x05});
        System.out.println("EMV term config: " + emv.getTermConfig().getCountryCode() + "/" + emv.getTermConfig().getCapabilities()
                + ", TLV list: " + hex(emv.getTLVList(new int[] {0x9F1A})) + ", AIDs: " + emv.getAIDParam() + ", CAPKs: " + emv.getCAPKParam());
        // Presents the chip card before process so the transaction has a card to read; 2500 is the
        // EC balance printed after the transaction.
        service.presentIcCard("5399831234567890", "ID-7781", 2500);
        // process calls this listener back before it returns, so the balance and log queries after
        // it see the finished transaction.
        emv.process(new EMVTransData(150000, 0), new EMVTransListener() {
            @Override
            public int onWaitAppSelect(List<String> appList, boolean isFirstSelect) {
                System.out.println("EMV   select from " + appList);
                return 0;
            }

            @Override
            public int onConfirmEC() {
                return 0;
            }

            @Override
            public int onConfirmCardNo(String cardNO) {
                System.out.println("EMV   card number " + cardNO);
                return 0;
            }

            @Override
            public int onCertVerfiy(String certType, String certValue) {
                return 0;
            }

            @Override
            public PINResult onCardHolderPwd(boolean isOnlinePin, int offlinePinLeftTimes) {
                return new PINResult(new byte[8]);
            }

            @Override
            public OnlineResult onOnlineProc() {
                return new OnlineResult("00");
            }

            @Override
            public int onTransResult(int code, String desc) {
                System.out.println("EMV   result " + code + " " + desc);
                return 0;
            }
        });
        // queryECBalance gives null when no card has been presented, so this line depends on the
        // presentIcCard above.
        System.out.println("EMV EC balance: " + emv.queryECBalance(0).getAmount() + ", card log: "
                + emv.queryLogRecord(0).size() + " record(s), amount " + hex(emv.getTLV(0x9F02)));

        RFCardDevice rf = manager.getRFCardDevice();
        rf.setSpeed(2);
        // This listener waits until presentRfCard below, then prints the type and ID of the
        // presented card; the mode passed is CARD_MIFARE.
        rf.listenForCard((ret, card) -> System.out.println("RF card found: ret " + ret + ", type " + card.getCardType()
                + ", id " + hex(card.getCardId())), DeviceServiceStandIn.CARD_MIFARE);
        service.presentRfCard(DeviceServiceStandIn.CARD_MIFARE, new byte[] {0x11, 0x22, 0x33, 0x44});
        // The CPU and Mifare handles act on the card just presented; connect gives an ATR that
        // ends with the card ID.
        CPUCard cpu = rf.getCPUCard();
        System.out.println("RF mode " + rf.getMode() + ", speed " + rf.getSpeed() + ", ATR " + hex(cpu.connect().getBytes())
                + ", SELECT answer " + hex(cpu.transmit(new byte[] {0, (byte) 0xA4, 4, 0})));
        MifareCard mifare = rf.getMifareCard();
        // The key of six 0xFF bytes has to be verified before the value block calls; without it
        // POSDeviceManagerTest gets null from readBlock.
        mifare.verifyKey(0, 2, new byte[] {0x11, 0x22, 0x33, 0x44}, new byte[] {-1, -1, -1, -1, -1, -1});
        // Block 8 goes through 1000, plus 250, minus 100, so 1150 is printed.
        mifare.writeValue(8, new MoneyValue(1000));
        mifare.increaseValue(8, 250);
        mifare.decreaseValue(8, 100);
        System.out.println("Mifare value block 8: " + mifare.readValue(8).getValue());

        SmartCardDevice ic = manager.getSmartCardDevice();
        // The chip card presented for EMV is still in place, so this search completes at once.
        ic.listenForCard((ret, card) -> System.out.println("chip card found: ret " + ret + ", slot " + card.getSlot()), 30);
        System.out.println("chip card present: " + ic.isCardExist() + ", slots: " + ic.getCounts());

        ScannerDevice scanner = manager.getScannerDevice();
        scanner.startScan(0, 5000, new OnScannerHandlerListener() {
            @Override
            public void onError(int error) {
                System.out.println("scan error " + error);
            }

            @Override
            public void onScanResult(String scandata) {
                System.out.println("scanned " + scandata);
            }
        });
        // The scan started above is still waiting; presentBarcode completes it, and onScanResult
        // prints the code.
        service.presentBarcode("6291041500213");

        TerminalDevice terminal = manager.getTerminalDevice();
        terminal.setDeviceTime(1_767_225_600_000L);
        // Integer division and then multiplication round the time down to a whole minute, for
        // example 125000 ms becomes 120000. The milliseconds that pass after setDeviceTime
        // therefore don't show in the output.
        System.out.println("terminal " + terminal.getTerminalSpec().getModel() + " #" + terminal.getTerminalSpec().getSerialNumber()
                + ", time " + terminal.getDeviceTime() / 60_000 * 60_000 + ", SDK " + terminal.getBaseSDKPackageName()
                + " " + terminal.getBaseSDKVersionName() + " (" + terminal.getBaseSDKVersionCode() + ")");
        System.out.println("LED " + (manager.getLedDevice() != null) + ", MSR " + (manager.getMsrDevice() != null)
                + ", PIN pad " + (manager.getPINPadDevice() != null) + ", printer " + (manager.getPrinterDevice() != null));
    }

    /**
     * Each byte becomes two upper-case hex digits; %02X prints a negative byte as its unsigned
     * value, so -1 prints "FF".
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
