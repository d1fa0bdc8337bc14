/*
 * Stand-in for the company server (not part of the app): the crypto the server shares with the app,
 * per the contracts — AES/CBC/PKCS5Padding with the login key and YTConstants.IV, the key handed out
 * as hex, and the DES form in which the app stores passwords (auth).
 */
package server;

import com.example.ytqcwork.app.YTConstants;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ServerCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private ServerCrypto() {
    }

    /**
     * A fresh 16-character AES key (one per login).
     */
    static String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * A fresh random token (32 hexadecimal digits).
     */
    static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    /**
     * The key as the login answer carries it: its UTF-8 bytes as lowercase hexadecimal digits.
     */
    static String keyToHex(String key) {
        return hex(key.getBytes(StandardCharsets.UTF_8));
    }

    static String aesEncrypt(String text, String key) throws Exception {
        Cipher cipher = aes(Cipher.ENCRYPT_MODE, key);
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    static String aesDecrypt(String base64, String key) throws Exception {
        Cipher cipher = aes(Cipher.DECRYPT_MODE, key);
        byte[] out = cipher.doFinal(Base64.getDecoder().decode(base64));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * The stored form of a password, as the app's MyDES.encrypt makes it: DES/ECB/PKCS5Padding with
     * the first 8 bytes of YTConstants.DESKey, standard Base64 without line breaks.
     */
    static String desAuth(String text) throws Exception {
        byte[] key = Arrays.copyOf(YTConstants.DESKey.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    private static Cipher aes(int mode, String key) throws Exception {
        byte[] iv = Arrays.copyOf(YTConstants.IV.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
