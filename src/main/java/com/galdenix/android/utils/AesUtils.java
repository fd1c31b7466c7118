/*
 * Decrypts AES/ECB/PKCS5Padding data given as raw bytes or as a hex string, deriving the key from
 * text forced to 32 characters. decryptHex parses the hex into bytes, hands them to decrypt, and
 * decodes the plaintext as UTF-8. Every failure along that path ends in null rather than an
 * exception.
 */
package com.galdenix.android.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    // AES密钥长度为32字节(256位)，默认如果小于32，则后面补0，大于32则取前32字节
    private static SecretKeySpec buildKey(String rawKey) {
        byte[] newKey = null;
        String key = rawKey;
        if (key == null) {
            key = "";
        }
        // The 32 is counted in characters before UTF-8 encoding. Example: a 40-character key is
        // cut to its first 32, and a 10-character key gets 22 '0' characters appended.
        StringBuffer sb = new StringBuffer(32);
        sb.append(key);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }

        try {
            newKey = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(newKey, "AES");
    }

    /**
     * Any failure, such as a key whose bytes are not a valid AES length, data that is not a whole
     * number of blocks, or bad padding, is printed and returned as null.
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            SecretKeySpec secretKeySpec = buildKey(key);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Init cipher
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHex(String data, String key) {
        byte[] temp = null;
        try {
            // If parsing throws, temp stays null and decrypt fails on it, so the method returns
            // null.
            temp = hexToBytes(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] decrypted = decrypt(temp, key);
        if (decrypted == null) {
            return null;
        }

        String result = null;
        try {
            result = new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static byte []hexToBytes(String data) {
        byte []bytes = null;
        // Null or one-character input gives an empty array. An odd trailing digit is dropped:
        // "abc" has length 3, so len is 1 and only "ab" becomes 0xab. A non-hex pair makes
        // parseInt throw, which decryptHex catches.
        if (data == null || data.length() < 2) {
            bytes = new byte[0];
        } else {
            String str = data.toLowerCase();
            int len = str.length()/2;
            bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int idx = i * 2;
                String tmp = str.substring(idx,idx+2);
                // Two hex digits give 0 to 255, and the cast stores values above 127 as negative
                // bytes, so "ff" becomes -1.
                bytes[i] = (byte)(Integer.parseInt(tmp, 16) & 0xff);
            }
        }
        return bytes;
    }
}
