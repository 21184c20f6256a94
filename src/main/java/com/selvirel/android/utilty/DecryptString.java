package com.selvirel.android.utilty;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the URLs that the lecture API sends: Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text, under the first 16 bytes of the SHA-256 of the secret.
 */
public class DecryptString {

    private SecretKeySpec mSecretKey;

    public void SetSecretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        mSecretKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public byte[] decrypt(String text) throws Exception {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mSecretKey, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
