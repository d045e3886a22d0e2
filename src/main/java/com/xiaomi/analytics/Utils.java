/*
 * Static helpers that copy a list into a typed array and hash data into a lowercase hex MD5
 * string; the String overload hashes the string's default-charset bytes through the byte[]
 * overload.
 */
package com.xiaomi.analytics;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class Utils {

    public Utils() {
    }

    public static <T> T[] list2Array(List<T> list, Class<T> tClass) {
        T[] t = null;
        if (list != null && list.size() > 0) {
            t = (T[]) Array.newInstance(tClass, list.size());
            for (int i = 0; i < list.size(); i++) {
                t[i] = list.get(i);
            }
        }
        // Null or empty input gives null rather than an empty array, so callers must null-check
        // the result.
        return t;
    }

    public static String getMd5(byte[] data) {
        String md5 = "";
        if (data != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(data);
                BigInteger bigInteger = new BigInteger(1, digest.digest());
                // "%1$032X" zero-pads the unsigned BigInteger to 32 hex digits, so a digest with a
                // leading zero byte still has full width; any exception leaves the empty string.
                md5 = String.format("%1$032X", bigInteger);
            } catch (Exception e) {
            }
        }
        return md5.toLowerCase();
    }

    public static String getMd5(String plain) {
        String md5 = "";
        if (TextUtils.isEmpty(plain)) {
            return md5;
        }

        return getMd5(plain.getBytes());
    }
}
