package com.dralevo.squaredance.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption helper: the user_id, token and room number put into web page addresses, and the myType in IM pushes,
 * are all encrypted with AES/CBC/PKCS5Padding, then Base64-encoded (URL-safe, no line breaks); the server decrypts them with the same key.
 */
public class CryptoUtil {

    private static final String KEY = "gcwSquareDance16";
    private static final String IV = "0102030405060708";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private static final CryptoUtil instance = new CryptoUtil();

    public static CryptoUtil getInstance() {
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(data, BASE64_FLAGS);
    }

    public String decrypt(String encrypted) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, BASE64_FLAGS));
        return new String(data, "UTF-8");
    }

    /** Turns a file name into a fixed-length cache name (MD5 in hex). */
    public String encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }
}
