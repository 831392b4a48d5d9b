/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and carries ciphertext as
 * Base64 text without line breaks. The constructor fixes the key at 16 characters. buildKeySpec
 * turns those characters into the key bytes and also stores the same bytes in iv, so encrypt and
 * decrypt call it before they read iv. A failed encryption returns null, while a failed decryption
 * returns its input unchanged.
 */
package com.syrira.syriraSDK.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private String key;
    private byte[] iv;
    private final String transformation = "AES/CBC/PKCS7Padding";
    private final String charset = "UTF-8";

    public AesCipher (String key){
        if (key.length() == 16) {
            this.key = key;
        }
        String appKey = "";
            // Keeps the first 16 characters and pads a shorter key with '0'. For "abc", charAt
            // throws from index 3 onward, which gives "abc0000000000000".
            for (int i=0;i < 16;i++) {
                try {
                    appKey = appKey.concat(String.valueOf(key.charAt(i)));
                } catch (StringIndexOutOfBoundsException e) {
                    appKey = appKey.concat("0");

                }
            }
        this.key = appKey;
    }

    private SecretKeySpec buildKeySpec() {

        // getBytes uses the platform default charset. Sixteen single-byte characters give the 16
        // bytes that both an AES-128 key and the CBC IV need.
        iv = this.key.getBytes();

        return new SecretKeySpec(iv, "AES-128-cbc");
    }

    public final String encrypt(String data) {
        try {
            SecretKeySpec skeySpec = buildKeySpec();
            byte[] iv = this.iv;

            byte[] value = data.getBytes(charset);

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value);

            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String decrypt(String encrypted) {
        if (encrypted == null)
            return null;

        try {
            SecretKeySpec skeySpec = buildKeySpec();
            byte[] encryptedValue = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] iv = this.iv;

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] decryptedByteArray = cipher.doFinal(encryptedValue);
            return new String(decryptedByteArray, charset);

        } catch (Exception e) { }

        // Any failure, such as input that is not Base64 or not ciphertext for this key, lands
        // here, so a value that was never encrypted passes through as is.
        return encrypted;
    }

}
