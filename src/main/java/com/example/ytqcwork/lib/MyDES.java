/*
 * Encrypts a string with DES and returns it as Base64 text that can be compared against a stored
 * value. The key comes from the bytes of YTConstants.DESKey, and null input gives an empty string
 * rather than an error.
 */
package com.example.ytqcwork.lib;

import android.util.Base64;

import com.example.ytqcwork.app.YTConstants;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding 加密，密钥为 YTConstants.DESKey 的前 8 个字节（UTF-8）。
 * 同一明文总是得到同一密文，服务器按原样保存并比较。
 */
public class MyDES {
    private static final String TAG = "YT**MyDES";

    /**
     * 加密
     * @param text 明文，可为 null（例如取不到 ANDROID_ID 时）
     * @return 不换行的标准 Base64 密文；text 为 null 时返回 ""
     */
    public String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            // DESKeySpec reads the first 8 bytes of the key and throws if fewer than 8 are
            // supplied; that error ends up in the IllegalStateException below.
            DESKeySpec keySpec = new DESKeySpec(YTConstants.DESKey.getBytes(StandardCharsets.UTF_8));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on a single line, so the string compares exactly with what
            // the server stored.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // 加密失败时不能返回可比较的结果
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }
}
