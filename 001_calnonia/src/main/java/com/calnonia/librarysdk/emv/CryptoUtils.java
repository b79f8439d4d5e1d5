/*
 * Wraps Triple DES in ECB mode without padding, using the provider registered when the class
 * loads. The byte-array methods build a 24-byte key from a 16-byte one and run one cipher pass.
 * The String overloads parse hex input and a hex key to bytes, call the byte-array methods, and
 * return the result as hex. A separate instance method hashes a password with SHA and returns the
 * digest as hex.
 */
package com.calnonia.librarysdk.emv;

import com.calnonia.librarysdk.helper.FunctionsKt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Triple DES (DESede, ECB, no padding) encryption and decryption helpers.
 */
public class CryptoUtils {
    public static final String PASSWORD_HASH_ALGORITHM = "SHA";
    private static String TRIPLE_DES_TRANSFORMATION = "DESede/ECB/NoPadding";
    private static String ALGORITHM = "DESede";
    private static final String UNICODE_FORMAT = "UTF8";
    private static String BOUNCY_CASTLE_PROVIDER = "BC";

    static {
        // The static block runs once, before any method of the class is used, and position 1 gives
        // this provider top priority among the installed providers.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

    }

    public static byte[] encrypt(byte[] inputBytes, byte[] key)
            throws IllegalBlockSizeException, BadPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidKeySpecException {
        Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION,
                BOUNCY_CASTLE_PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
        // With NoPadding the input length must be a multiple of 8 bytes, or doFinal throws
        // IllegalBlockSizeException; the output has the same length as the input.
        return cipher.doFinal(inputBytes);
    }

    public static byte[] decrypt(byte[] inputBytes , byte[] key)
            throws IllegalBlockSizeException, BadPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidKeySpecException {
        Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION,
                BOUNCY_CASTLE_PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
        return cipher.doFinal(inputBytes);
    }

    public static String encrypt(String plainText, String key)
            throws IllegalBlockSizeException, BadPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidKeySpecException {
        // Both strings are read as hex, so a 32-digit key gives the 16 bytes buildKey needs. For
        // example, 16 hex digits of plaintext form one 8-byte block and come back as 16 hex
        // digits.
        final byte[] encryptedBytes = encrypt(FunctionsKt.hexStringToBytes(plainText),FunctionsKt.hexStringToBytes(key));
        return FunctionsKt.bytesToHexString(encryptedBytes);
    }

    public static  String decrypt(String cipherText, String key) throws IllegalBlockSizeException, BadPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidKeySpecException {
        final byte[] decryptedByte = decrypt(FunctionsKt.hexStringToBytes(cipherText),FunctionsKt.hexStringToBytes(key));
        return  FunctionsKt.bytesToHexString(decryptedByte);
    }

    // Expands a 16-byte double-length key to 24 bytes (K1 K2 K1)
    private static Key buildKey(byte[] key)
            throws InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException {
        byte[] keyDes = new byte[24];
        // A key shorter than 16 bytes makes this copy throw IndexOutOfBoundsException, and bytes
        // after the sixteenth are ignored.
        System.arraycopy(key, 0, keyDes, 0, 16);
        System.arraycopy(key, 0, keyDes, 16, 8);
        DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(keyDes);

        SecretKeyFactory secretKeyFactory = SecretKeyFactory
                .getInstance(ALGORITHM);
        return secretKeyFactory.generateSecret(deSedeKeySpec);
    }

    private static byte[] getBytes(String text)
            throws UnsupportedEncodingException {
        return (text.getBytes(UNICODE_FORMAT));
    }

    private static String getString(byte[] byteText) {
        // Unlike getBytes, this decodes with the platform default charset rather than UTF-8.
        return new String(byteText);
    }


    public String generateSHA(final String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digester =
                MessageDigest.getInstance(PASSWORD_HASH_ALGORITHM);
        // A null password throws NullPointerException here. "SHA" selects SHA-1, so the 20-byte
        // digest becomes 40 hex characters.
        digester.update(String.valueOf(password.toCharArray()).getBytes(UNICODE_FORMAT));
        byte[] key = digester.digest();
        return FunctionsKt.bytesToHexString(key);
    }

}
