/*
 * Hashes strings to lowercase hex MD5 and converts between bytes and Base64 without line breaks.
 * md5 is static, while the Base64 methods are reached through a singleton that a holder class
 * creates on first use.
 */
package com.chat.base.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class CryptoHelper {

    /**
     * Each digest byte becomes two hex digits: 0x0a gives "a" from toHexString, so a 0 is added in
     * front to make "0a". The result is 32 characters, or "" if the digest fails.
     */
    public static String md5(String text) {
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = digester.digest(text.getBytes());
            for (byte b : bytes) {
                int i = b & 0xff;
                String str = Integer.toHexString(i);
                if (str.length() < 2) {
                    builder.append(0);
                }
                builder.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        return builder.toString();
    }

    public byte[] base64Decode(String content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }

    public String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static CryptoHelper getInstance() {
        return InstanceHolder.instance;
    }

    private CryptoHelper() {
    }

    private static abstract class InstanceHolder {
        static final CryptoHelper instance = new CryptoHelper();
    }
}
