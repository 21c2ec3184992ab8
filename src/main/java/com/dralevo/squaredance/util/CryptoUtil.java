package com.dralevo.squaredance.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：放进网页地址的 user_id、token、房间号，以及 IM 推送里的 myType，
 * 都用 AES/CBC/PKCS5Padding 加密后再 Base64（URL 安全、不换行），服务端用同一个密钥解密。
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

    /** 把文件名变成固定长度的缓存名（MD5 十六进制）。 */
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
