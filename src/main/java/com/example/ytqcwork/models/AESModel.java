package com.example.ytqcwork.models;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密。key 为密钥文本的 UTF-8 字节（服务器下发 16 位密钥）；
 * iv 文本的 UTF-8 字节复制到 16 字节数组中（不足部分补 0）；密文为不换行的标准 Base64。
 */
public class AESModel {
    private static final String TAG = "YT**AESModel";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 加密
     * @param text 明文（UTF-8）
     * @param key  密钥文本
     * @param iv   偏移量文本
     * @return Base64 密文
     */
    public static String encrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密
     * @param base64 Base64 密文
     * @param key    密钥文本
     * @param iv     偏移量文本
     * @return 明文（UTF-8）
     */
    public static String decrypt(String base64, String key, String iv) throws Exception {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
        byte[] decrypted = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher getCipher(int mode, String key, String iv) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        // IV 必须为 16 字节：复制 iv 文本的字节，其余补 0
        byte[] ivBytes = new byte[16];
        byte[] ivText = iv.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ivText, 0, ivBytes, 0, Math.min(ivText.length, ivBytes.length));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, keySpec, new IvParameterSpec(ivBytes));
        return cipher;
    }
}
