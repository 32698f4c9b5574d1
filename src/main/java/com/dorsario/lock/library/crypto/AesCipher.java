/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using one fixed IV
 * shared by every call. The caller's key is right-padded with zeros to a multiple of 16 bytes
 * before it becomes a SecretKeySpec. The public methods then hand off to encryptWith or
 * decryptWith, which build a new Cipher for each call. Every checked crypto exception is logged
 * and turned into a null return, so callers must check for null.
 */
package com.dorsario.lock.library.crypto;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    
    /**
     * Shared by every encryption and decryption, so data decrypts only with the same IV it was
     * encrypted with.
     */
    private static final byte []iv = { 
        0x0a, 0x01, 0x0b, 0x05, 
        0x04, 0x0f, 0x07, 0x09, 
        0x17, 0x03, 0x01, 0x06, 
        0x08, 0x0c, 0x0d, 0x5b 
        };
    
    private static final IvParameterSpec ivSpec = new IvParameterSpec(iv);
    
    /**
     * Lengths that are already a multiple of 16 return the same array, not a copy. For example, 10
     * bytes pad to 16 and 20 bytes pad to 32. A 40-byte key pads to 48, which AES rejects, so the
     * call returns null. An empty key passes through unpadded, and SecretKeySpec rejects it with
     * an unchecked IllegalArgumentException that is not caught here.
     */
    private static byte[] padToBlock(byte[] keyBytes) {
        byte[] targetBytes = keyBytes;
        if (keyBytes.length % 16 != 0) {
            targetBytes = new byte[(keyBytes.length / 16 + 1) * 16];
            // right pad zeros.
            Arrays.fill(targetBytes, (byte) 0);
            System.arraycopy(keyBytes, 0, targetBytes, 0, keyBytes.length);
        }
        return targetBytes;
    }
    
    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] keyBytes = padToBlock(key);
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
        return encryptWith("AES/CBC/PKCS7Padding", secretKey, ivSpec, data);
    }
    
    /**
     * Only data[offset, offset+length) is decrypted. A length that is not a multiple of 16 gives
     * IllegalBlockSizeException, and a wrong key usually gives BadPaddingException; both end in
     * null.
     */
    public static byte[] decryptRange(byte[] data, int offset, int length, byte[] key) {
        byte[] keyBytes = padToBlock(key);
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
        return decryptWith("AES/CBC/PKCS7Padding", secretKey, ivSpec, data, offset, length);
    }
    
    /**
     * Throws NullPointerException on null data before any crypto runs.
     */
    public static byte[] decrypt (byte[] data, byte[] key) {
        return decryptRange(data, 0, data.length, key);
    }
    
    private static byte[] encryptWith(String cipherName, SecretKey key, IvParameterSpec spec, byte[] data) {
        byte[] ret = null;
        try {
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            // With PKCS7 the output is always the next multiple of 16 above the input length: 10
            // bytes give 16, and 16 bytes give 32.
            ret = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e("AESAlgorithm", "no cipher getinstance support for " + cipherName);
        } catch (NoSuchPaddingException e) {
            Log.e("AESAlgorithm", "no cipher getinstance support for padding " + cipherName);
        } catch (InvalidKeyException e) {
            Log.e("AESAlgorithm", "invalid key exception");
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("AESAlgorithm", "invalid algorithm parameter exception");
        } catch (IllegalBlockSizeException e) {
            Log.e("AESAlgorithm", "illegal block size exception");
        } catch (BadPaddingException e) {
            Log.e("AESAlgorithm", "bad padding exception");
        } 
        return ret;
    }
    
    private static byte[] decryptWith(String cipherName, SecretKey key, IvParameterSpec spec, byte[] data, int offset, int length) {
        byte[] ret = null;
        try {
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            ret = cipher.doFinal(data, offset, length);
        } catch (NoSuchAlgorithmException e) {
            Log.e("AESAlgorithm", "no cipher getinstance support for " + cipherName);
        } catch (NoSuchPaddingException e) {
            Log.e("AESAlgorithm", "no cipher getinstance support for padding " + cipherName);
        } catch (InvalidKeyException e) {
            Log.e("AESAlgorithm", "invalid key exception");
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("AESAlgorithm", "invalid algorithm parameter exception");
        } catch (IllegalBlockSizeException e) {
            Log.e("AESAlgorithm", "illegal block size exception");
        } catch (BadPaddingException e) {
            Log.e("AESAlgorithm", "bad padding exception");
        } 
        return ret;
    }
}
