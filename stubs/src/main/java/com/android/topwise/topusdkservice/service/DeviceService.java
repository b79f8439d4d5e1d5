/*
 * STAND-IN for the terminal maker's device service (a device; no registry serves it): the
 * service that BaseProcessor binds. It hands out the card readers, the card search, the PIN pad
 * and the system service, all in memory. The host (the example or a test) presents a card with
 * presentSwipe, presentBadSwipe or presentChipCard, and the PIN to key in with keyInPin.
 */
package com.android.topwise.topusdkservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.card.AidlCheckCard;
import com.topwise.cloudpos.aidl.card.AidlCheckCardListener;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.magcard.TrackData;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceService extends Service {
    public static final int ERROR_PIN_LENGTH = 1;
    /** How long the card holder takes over each key. */
    private static final long KEY_PRESS_MILLIS = 100;

    /** A chip card: the AIDs of its applications and its data, tag to value in hex. */
    public static class ChipCard {
        public final List<String> aids;
        public final Map<String, String> tlvs;

        public ChipCard(List<String> aids, Map<String, String> tlvs) {
            this.aids = aids;
            this.tlvs = tlvs;
        }
    }

    private static TrackData swipe;
    private static boolean badSwipe;
    private static ChipCard chipCard;
    private static String pin;
    private static AidlCheckCardListener searchListener;
    private static boolean searchMag;
    private static boolean searchIc;
    private static Handler handler;
    private static final Runnable TIMEOUT = () -> finishSearch(listener -> listener.onTimeout());
    private static byte[] tek;
    private static final Map<Byte, byte[]> mainKeys = new HashMap<>();
    private static final Map<Byte, byte[]> workKeys = new HashMap<>();

    /** A card swiped through the stripe reader. */
    public static synchronized void presentSwipe(TrackData trackData) {
        removeCard();
        swipe = trackData;
        deliver();
    }

    /** A swipe that the reader could not read. */
    public static synchronized void presentBadSwipe() {
        removeCard();
        badSwipe = true;
        deliver();
    }

    /** A chip card inserted; it stays in the slot for the EMV kernel. */
    public static synchronized void presentChipCard(ChipCard card) {
        removeCard();
        chipCard = card;
        deliver();
    }

    public static synchronized void removeCard() {
        swipe = null;
        badSwipe = false;
        chipCard = null;
    }

    /** The PIN that the card holder will key in; null presses cancel instead. */
    public static synchronized void keyInPin(String digits) {
        pin = digits;
    }

    public static synchronized ChipCard chipCard() {
        return chipCard;
    }

    private interface Callback {
        void call(AidlCheckCardListener listener) throws RemoteException;
    }

    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Ends the running search, if any, with the callback, on the main thread. */
    private static synchronized void finishSearch(Callback callback) {
        AidlCheckCardListener listener = searchListener;
        searchListener = null;
        handler().removeCallbacks(TIMEOUT);
        if (listener != null) {
            handler().post(() -> {
                try {
                    callback.call(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private static synchronized void deliver() {
        if (searchListener == null) {
            return;
        }
        if (searchMag && badSwipe) {
            badSwipe = false;
            finishSearch(AidlCheckCardListener::onSwipeCardFail);
        } else if (searchMag && swipe != null) {
            TrackData trackData = swipe;
            swipe = null;
            finishSearch(listener -> listener.onFindMagCard(trackData));
        } else if (searchIc && chipCard != null) {
            finishSearch(AidlCheckCardListener::onFindICCard);
        }
    }

    private final AidlCheckCard.Stub checkCard = new AidlCheckCard.Stub() {
        @Override
        public void checkCard(boolean isMag, boolean isIc, boolean isRf, int timeout, AidlCheckCardListener listener) {
            synchronized (DeviceService.class) {
                searchListener = listener;
                searchMag = isMag;
                searchIc = isIc;
                handler().postDelayed(TIMEOUT, timeout * 1000L);
                deliver();
            }
        }

        @Override
        public void cancelCheckCard() {
            finishSearch(AidlCheckCardListener::onCanceled);
        }
    };

    private final AidlPinpad.Stub pinpad = new AidlPinpad.Stub() {
        @Override
        public boolean loadTEK(byte keyId, byte[] keyData, byte[] checkValue) {
            if (keyData == null || keyData.length != 16 || !checks(keyData, checkValue)) {
                return false;
            }
            synchronized (DeviceService.class) {
                tek = keyData.clone();
            }
            return true;
        }

        /** The main key comes encrypted under the TEK. */
        @Override
        public boolean loadMainkey(byte keyId, byte[] keyData, byte[] checkValue) {
            synchronized (DeviceService.class) {
                return unwrapKey(tek, keyData, checkValue, mainKeys, keyId);
            }
        }

        /** The work key comes encrypted under the main key at mkId. */
        @Override
        public boolean loadWorkKey(int keyType, byte mkId, byte wkId, byte[] keyData, byte[] checkValue) {
            synchronized (DeviceService.class) {
                return unwrapKey(mainKeys.get(mkId), keyData, checkValue, workKeys, wkId);
            }
        }

        @Override
        public void setPinKeyboardMode(int mode) {
        }

        /** Keys in the PIN on its own thread, as a person does, then answers an ISO 9564 format-0 PIN block. */
        @Override
        public void getPin(Bundle param, GetPinListener listener) {
            String digits;
            byte[] key;
            synchronized (DeviceService.class) {
                digits = pin;
                key = workKeys.get((byte) param.getInt("wkeyid"));
            }
            new Thread(() -> {
                try {
                    if (digits == null) {
                        Thread.sleep(KEY_PRESS_MILLIS);
                        listener.onCancelKeyPress();
                        return;
                    }
                    for (int i = 1; i <= digits.length(); i++) {
                        Thread.sleep(KEY_PRESS_MILLIS);
                        listener.onInputKey(i, digits.substring(0, i));
                    }
                    if (digits.length() < param.getInt("minlength", 4) || digits.length() > param.getInt("maxlength", 12)) {
                        listener.onError(ERROR_PIN_LENGTH);
                        return;
                    }
                    byte[] block = pinBlock(digits, param.getString("pan", ""));
                    listener.onConfirmInput(key == null ? block : tripleDes(Cipher.ENCRYPT_MODE, key, block));
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            }, "pin-pad").start();
        }
    };

    private final AidlDeviceService.Stub service = new AidlDeviceService.Stub() {
        @Override
        public IBinder getRfidReader() {
            return new AidlRFCard.Stub() {
                @Override
                public boolean close() {
                    return true;
                }
            };
        }

        @Override
        public IBinder getInsertCardReader() {
            return new AidlICCard.Stub() {
                @Override
                public boolean close() {
                    return true;
                }
            };
        }

        @Override
        public IBinder getCheckCard() {
            return checkCard;
        }

        @Override
        public IBinder getPinPad(int devid) {
            return pinpad;
        }

        @Override
        public IBinder getSystemService() {
            return new AidlSystem.Stub() {
                @Override
                public boolean activate() {
                    return true;
                }
            };
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return service;
    }

    /** Decrypts a 16-byte key under the key that protects it and keeps it at id if its check value matches. */
    private static boolean unwrapKey(byte[] protectingKey, byte[] keyData, byte[] checkValue, Map<Byte, byte[]> keys, byte id) {
        if (protectingKey == null || keyData == null || keyData.length != 16) {
            return false;
        }
        byte[] key = tripleDes(Cipher.DECRYPT_MODE, protectingKey, keyData);
        if (!checks(key, checkValue)) {
            return false;
        }
        keys.put(id, key);
        return true;
    }

    private static boolean checks(byte[] key, byte[] checkValue) {
        if (checkValue == null) {
            return true;
        }
        byte[] kcv = tripleDes(Cipher.ENCRYPT_MODE, key, new byte[8]);
        return Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue);
    }

    private static byte[] pinBlock(String digits, String pan) {
        String pinField = String.format("0%X%s", digits.length(), digits) + "FFFFFFFFFFFFFF";
        String digitsOfPan = pan.length() > 12 ? pan.substring(pan.length() - 13, pan.length() - 1) : pan;
        String panField = String.format("%16s", digitsOfPan).replace(' ', '0');
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16));
        }
        return block;
    }

    private static byte[] tripleDes(int mode, byte[] key, byte[] data) {
        try {
            byte[] full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(full, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
