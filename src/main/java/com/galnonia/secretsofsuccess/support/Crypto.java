/*
 * Encrypts and decrypts strings with AES, using the provider's default mode and padding, under a
 * key cut or zero-padded to 16 bytes. Ciphertext travels as Base64 text. Both methods use the same
 * platform charset, so decrypting with the same key returns the text that encrypt was given.
 */
package com.galnonia.secretsofsuccess.support;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static String decrypt(String key, String data) throws Exception{
        byte[] raw = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];


        // A 20-byte key keeps only its first 16 bytes, and a 10-byte key is followed by six zero
        // bytes.
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");//128 bits key taken

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // Base64.DEFAULT decoding accepts the line breaks that encrypt's DEFAULT encoding inserts.
        byte[] original = cipher.doFinal(Base64.decode(data.getBytes(), Base64.DEFAULT));

        return new String(original);
    }

    public static String encrypt(String key, String data) throws  Exception{
        byte[] raw = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];


        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");//128 bits key taken

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(data.getBytes());
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }
}
