/*
 * Robolectric tests for POSDeviceManager, run against DeviceServiceStandIn registered as the
 * binder service "melvelia_basesdk". Each test gets a newly built manager: setUp registers the
 * service and freshManager clears the singleton by reflection, so no test reuses a manager built
 * for another. The tests drive each device wrapper through the manager, then call presentIcCard,
 * presentRfCard or presentBarcode so the service completes listeners that are already waiting. The
 * last test checks how the wrappers turn an unavailable service, a null driver or a failing remote
 * call into null, false or -1.
 */
package com.melvelia.basesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.melvelia.basesdk.card.CPUCard;
import com.melvelia.basesdk.card.CPUCardHandler;
import com.melvelia.basesdk.card.MifareCard;
import com.melvelia.basesdk.card.MifareCardHandler;
import com.melvelia.basesdk.card.MoneyValue;
import com.melvelia.basesdk.device.beeper.BeeperDevice;
import com.melvelia.basesdk.device.beeper.BeeperDeviceDriver;
import com.melvelia.basesdk.device.emv.EMVDeviceDriver;
import com.melvelia.basesdk.device.emv.EMVTermConfig;
import com.melvelia.basesdk.device.emv.EMVTransData;
import com.melvelia.basesdk.device.emv.EMVTransListener;
import com.melvelia.basesdk.device.emv.EmvDevice;
import com.melvelia.basesdk.device.emv.InputAmountResult;
import com.melvelia.basesdk.device.emv.OnlineResult;
import com.melvelia.basesdk.device.emv.PINResult;
import com.melvelia.basesdk.device.rfcardreader.RFCardDevice;
import com.melvelia.basesdk.device.rfcardreader.RFCardReaderDeviceDriver;
import com.melvelia.basesdk.device.scanner.OnScannerHandlerListener;
import com.melvelia.basesdk.device.scanner.ScannerDevice;
import com.melvelia.basesdk.device.scanner.ScannerDeviceDriver;
import com.melvelia.basesdk.device.smartcardreader.SmartCardDevice;
import com.melvelia.basesdk.device.smartcardreader.SmartCardReaderDeviceDriver;
import com.melvelia.basesdk.device.terminal.TerminalDevice;
import com.melvelia.basesdk.device.terminal.TerminalDeviceDriver;
import com.melvelia.basesdk.standin.DeviceServiceStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class POSDeviceManagerTest {
    /**
     * The service is registered under this name for the manager to find, and the last test
     * switches its availability off under the same name.
     */
    private static final String SERVICE = "melvelia_basesdk";
    /**
     * Serves both as the ID of the presented RF card and as the UID passed to verifyKey; the
     * expected ATR ends with these four bytes.
     */
    private static final byte[] CARD_ID = {1, 2, 3, 4};
    /**
     * Six 0xFF bytes, the key that verifyKey is expected to accept.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};

    private DeviceServiceStandIn service;
    private POSDeviceManager manager;
    /**
     * Records, in order, what each callback saw. JUnit builds a new test instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new DeviceServiceStandIn();
        // The service is registered and marked available before the manager is built, because the
        // last test shows that a manager built while the service is unavailable gives only null
        // and false.
        ShadowServiceManager.addBinderService(SERVICE, IBaseSDKService.class, service);
        ShadowServiceManager.setServiceAvailability(SERVICE, true);
        manager = freshManager();
    }

    private static POSDeviceManager freshManager() throws Exception {
        // Clearing sInstance leaves getInstance no earlier manager to hand back, so it builds one
        // against the current service state.
        Field instance = POSDeviceManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return POSDeviceManager.getInstance();
    }

    @Test
    public void managerListsAndHandsOutEveryDevice() {
        // The names are expected in exactly this order, so the same names reported in another
        // order fail the test.
        assertArrayEquals(new String[] {"beeper", "emv", "led", "msr", "pinpad", "printer", "rfcardreader", "scanner",
                "smartcardreader", "terminal"}, manager.listDevices());
        assertTrue(manager.isDeviceExist("emv"));
        // An unknown device name gives false, not an exception.
        assertFalse(manager.isDeviceExist("fax"));
        assertNotNull(manager.getLedDevice());
        assertNotNull(manager.getMsrDevice());
        assertNotNull(manager.getPINPadDevice());
        assertNotNull(manager.getPrinterDevice());
    }

    @Test
    public void beeperBeeps() {
        // The arguments are the count, two durations and a frequency, as BaseSdkExample labels
        // them; a count of 0 is expected to fail.
        assertTrue(manager.getBeeperDevice().beeps(2, 100, 50, 2000));
        assertFalse(manager.getBeeperDevice().beeps(0, 100, 50, 2000));
    }

    @Test
    public void emvKeepsParametersAndRunsATransaction() throws RemoteException {
        EmvDevice emv = manager.getEmvDevice();
        assertTrue(emv.setTermConfig(new EMVTermConfig("0566", "E0F8C8")));
        assertEquals("E0F8C8", emv.getTermConfig().getCapabilities());
        assertTrue(emv.setTLV(0x9F1A, new byte[] {0x05, 0x66}));
        assertArrayEquals(new byte[] {0x05, 0x66}, emv.getTLV(0x9F1A));
        // Only the tag that was set appears: 0x9F1A comes back as its two tag bytes, a length byte
        // of 2 and its two value bytes, and 0x9F37, never set, adds nothing.
        assertArrayEquals(new byte[] {(byte) 0x9F, 0x1A, 2, 0x05, 0x66}, emv.getTLVList(new int[] {0x9F1A, 0x9F37}));
        // Adding A0 01 and A0 02 and then removing A0 01 leaves one AID, which getAIDParam lists
        // as the hex string "A002".
        assertTrue(emv.setAIDParam(new byte[] {(byte) 0xA0, 1}) && emv.setAIDParam(new byte[] {(byte) 0xA0, 2}));
        assertTrue(emv.removeAIDParam(new byte[] {(byte) 0xA0, 1}));
        assertEquals(List.of("A002"), emv.getAIDParam());
        // clearCAPKParam removes the CAPK set just before, so the list is empty rather than null.
        assertTrue(emv.setCAPKParam(new byte[] {9}) && emv.clearCAPKParam());
        assertTrue(emv.getCAPKParam().isEmpty());
        // Before any card is presented there is no EC balance, so queryECBalance gives null.
        assertNull(emv.queryECBalance(0));

        // Sets the card the transaction reads: its number, the value later passed to onCertVerfiy,
        // and an EC balance of 5000, all checked below.
        service.presentIcCard("5399831234567890", "A1234", 5000);
        emv.process(new EMVTransData(0, 0), new EMVTransListener() {
            @Override
            public InputAmountResult onInputAmount() {
                return new InputAmountResult(2500);
            }

            @Override
            public int onWaitAppSelect(List<String> appList, boolean isFirstSelect) {
                calls.add("app " + appList);
                return 0;
            }

            @Override
            public int onConfirmEC() {
                calls.add("ec");
                return 0;
            }

            @Override
            public int onConfirmCardNo(String cardNO) {
                calls.add("card " + cardNO);
                return 0;
            }

            @Override
            public int onCertVerfiy(String certType, String certValue) {
                calls.add("cert " + certValue);
                return 0;
            }

            @Override
            public PINResult onCardHolderPwd(boolean isOnlinePin, int offlinePinLeftTimes) {
                calls.add("pin");
                return new PINResult(new byte[8]);
            }

            @Override
            public OnlineResult onOnlineProc() {
                calls.add("online");
                return new OnlineResult("00");
            }

            @Override
            public int onTransResult(int code, String desc) {
                calls.add("result " + code + " " + desc);
                return 0;
            }
        });
        // The callbacks are expected in exactly this order, ending with code 0 and "approved".
        // Because this runs right after process, process must call them all before it returns.
        assertEquals(List.of("app [A002]", "ec", "card 5399831234567890", "cert A1234", "pin", "online",
                "result 0 approved"), calls);
        // After the transaction, the EC balance is the presented 5000 and the log holds one record
        // for the 2500 from onInputAmount.
        assertEquals(5000, emv.queryECBalance(0).getAmount());
        assertEquals(1, emv.queryLogRecord(0).size());
        assertEquals(2500, emv.queryLogRecord(0).get(0).getAmount());
    }

    @Test
    public void rfReaderFindsCancelsAndReadsCards() throws RemoteException {
        RFCardDevice rf = manager.getRFCardDevice();
        // The speed that is set is read back unchanged.
        rf.setSpeed(3);
        assertEquals(3, rf.getSpeed());
        // No card is present yet, so this search stays pending. presentRfCard below completes it
        // with ret 0 and card type 2, recorded as "0 2".
        rf.listenForCard((ret, card) -> calls.add(ret + " " + (card == null ? null : card.getCardType())), 2);
        assertFalse(rf.isCardExist());
        service.presentRfCard(DeviceServiceStandIn.CARD_MIFARE, CARD_ID);
        // A card is now present, so this second search completes at once and "second" follows the
        // first callback.
        rf.listenForCard((ret, card) -> calls.add("second"), 2);
        assertEquals(List.of("0 2", "second"), calls);
        // getMode reports the 2 passed to listenForCard; the last test shows it stays 0 when the
        // search never reaches the driver.
        assertEquals(2, rf.getMode());
        assertTrue(rf.isCardExist());
        assertEquals(2, rf.getSupportedModes().length);

        CPUCard cpu = rf.getCPUCard();
        // The ATR is 0x3B, then the ID length 4, then the four CARD_ID bytes.
        assertArrayEquals(new byte[] {0x3B, 4, 1, 2, 3, 4}, cpu.connect().getBytes());
        // A SELECT command is answered with the status bytes 90 00.
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, cpu.transmit(new byte[] {0, (byte) 0xA4, 4, 0}));
        assertEquals(1, cpu.getCardStatus());
        cpu.disconnect();
        // After disconnect, transmit gives null instead of a response.
        assertNull(cpu.transmit(new byte[] {0, (byte) 0xA4, 4, 0}));

        MifareCard mifare = rf.getMifareCard();
        // A key other than KEY is refused, and while no key is verified readBlock gives null.
        assertFalse(mifare.verifyKey(0, 1, CARD_ID, new byte[6]));
        assertNull(mifare.readBlock(4));
        assertTrue(mifare.verifyKey(0, 1, CARD_ID, KEY));
        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        assertTrue(mifare.writeBlock(5, block));
        assertArrayEquals(block, mifare.readBlock(5));
        // Value block 6 goes through 100, plus 50, minus 30, which leaves the 120 read back.
        assertTrue(mifare.writeValue(6, new MoneyValue(100)) && mifare.increaseValue(6, 50) && mifare.decreaseValue(6, 30));
        assertEquals(120, mifare.readValue(6).getValue());
        // After cancel the card no longer accepts writes, so writeBlock is expected to fail.
        assertTrue(mifare.cancel());
        assertFalse(mifare.writeBlock(5, new byte[16]));
    }

    @Test
    public void readersReportCancelWithAndWithoutCallback() throws RemoteException {
        RFCardDevice rf = manager.getRFCardDevice();
        // cancel sends ret -2 to this pending listener, recorded as "rf -2".
        rf.listenForCard((ret, card) -> calls.add("rf " + ret), 1);
        rf.cancel();
        SmartCardDevice ic = manager.getSmartCardDevice();
        ic.listenForCard((ret, card) -> calls.add("ic " + ret), 30);
        // cancelWithoutCallback ends the IC search without calling its listener, so no "ic" entry
        // appears for it.
        ic.cancelWithoutCallback();
        service.presentIcCard("5399831234567890", "A1234", 0);
        // The chip card presented just above completes this search at once with ret 0 and slot 0.
        ic.listenForCard((ret, card) -> calls.add("ic " + ret + " slot " + card.getSlot()), 30);
        assertEquals(List.of("rf -2", "ic 0 slot 0"), calls);
        assertTrue(ic.isCardExist());
        assertNotNull(ic.getCPUCardHandler().connect());
    }

    @Test
    public void scannerScansAndStops() throws RemoteException {
        ScannerDevice scanner = manager.getScannerDevice();
        OnScannerHandlerListener listener = new OnScannerHandlerListener() {
            @Override
            public void onError(int error) {
                calls.add("error " + error);
            }

            @Override
            public void onScanResult(String scandata) {
                calls.add(scandata);
            }
        };
        // The first scan waits until presentBarcode delivers the code. The second scan is still
        // pending when stopScan ends it with error -2.
        scanner.startScan(0, 1000, listener);
        service.presentBarcode("6291041500213");
        scanner.startScan(0, 1000, listener);
        scanner.stopScan();
        assertEquals(List.of("6291041500213", "error -2"), calls);
    }

    @Test
    public void terminalKeepsItsTime() {
        TerminalDevice terminal = manager.getTerminalDevice();
        assertTrue(terminal.setDeviceTime(1_000_000_000_000L));
        // The clock keeps running after setDeviceTime, so the check allows up to 5000 ms between
        // the value set and the value read.
        assertTrue(Math.abs(terminal.getDeviceTime() - 1_000_000_000_000L) < 5_000);
        // resetDeviceSP is expected to bring the terminal time back to the system clock.
        terminal.resetDeviceSP();
        assertTrue(Math.abs(terminal.getDeviceTime() - System.currentTimeMillis()) < 5_000);
    }

    @Test
    public void failuresBecomeNullFalseOrMinusOne() throws Exception {
        // No listener: the search never reaches the driver.
        RFCardDevice reader = manager.getRFCardDevice();
        reader.listenForCard(null, 2);
        // The mode stays 0, not the 2 passed in, because the driver was never called.
        assertEquals(0, reader.getMode());

        // With the service marked unavailable, a freshly built manager cannot reach it, so the
        // list and the device lookups give null or false.
        ShadowServiceManager.setServiceAvailability(SERVICE, false);
        manager = freshManager();
        assertNull(manager.listDevices());
        assertFalse(manager.isDeviceExist("emv"));
        assertNull(manager.getEmvDevice());
        assertNull(manager.getTerminalDevice());

        // A driver that is missing, and one whose every remote call fails.
        for (boolean missing : new boolean[] {true, false}) {
            // Each wrapper is tried once with a null driver and once with a proxy whose calls all
            // throw RemoteException, and both cases must give the same null, false or -1.
            assertFalse(new BeeperDevice(driver(BeeperDeviceDriver.class, missing)).beeps(1, 1, 1, 1));
            EmvDevice emv = new EmvDevice(driver(EMVDeviceDriver.class, missing));
            assertFalse(emv.setTLV(1, new byte[1]));
            assertNull(emv.getAIDParam());
            RFCardDevice rf = new RFCardDevice(driver(RFCardReaderDeviceDriver.class, missing));
            assertEquals(-1, rf.getMode());
            assertNull(rf.getCPUCard());
            SmartCardDevice ic = new SmartCardDevice(driver(SmartCardReaderDeviceDriver.class, missing));
            assertEquals(-1, ic.getCounts());
            assertFalse(new ScannerDevice(driver(ScannerDeviceDriver.class, missing)).isSupportFrontScanner());
            assertEquals(-1, new TerminalDevice(driver(TerminalDeviceDriver.class, missing)).getDeviceTime());
            assertNull(new CPUCard(driver(CPUCardHandler.class, missing)).connect());
            assertEquals(-1, new MifareCard(driver(MifareCardHandler.class, missing)).getCardStatus());
        }
    }

    /**
     * Gives null when missing is true; otherwise gives a dynamic proxy for type whose every method
     * throws RemoteException("service died").
     */
    private static <T> T driver(Class<T> type, boolean missing) {
        if (missing) {
            return null;
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            throw new RemoteException("service died");
        }));
    }
}
