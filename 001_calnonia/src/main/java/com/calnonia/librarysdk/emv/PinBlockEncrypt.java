package com.calnonia.librarysdk.emv;

/**
 * ISO 9564 format-0 PIN blocks under triple DES.
 */
public class PinBlockEncrypt {

    /**
     * The PIN field (0, the PIN length, the PIN, F padding) XOR the PAN field (four zeros and the
     * twelve rightmost PAN digits before the check digit), encrypted with the hex key through
     * CryptoUtils. keySize is the triple DES strength in bits asked for; CryptoUtils takes the
     * double-length key as K1 K2 K1.
     */
    public static String encryptPinBlock(String pan, String pin, String key, int keySize) throws Exception {
        String pinField = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFF";
        String panDigits = pan.length() > 12 ? pan.substring(pan.length() - 13, pan.length() - 1) : pan;
        String panField = String.format("%16s", panDigits).replace(' ', '0');
        StringBuilder clear = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            clear.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16)));
        }
        return CryptoUtils.encrypt(clear.toString().toUpperCase(), key);
    }
}
