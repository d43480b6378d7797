/*
 * Random-number helpers plus MD5 and Base64 helpers. Both the hash and the encoding go through
 * toBytes, which turns null into an empty string and encodes the text as UTF-8.
 */
package com.lorvotia.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 数字、加密工具类
 */
public class NumUtils {

    private static final Random RANDOM = new Random();

    /**
     * 4 位随机数（1000-9999）
     */
    public static int createRandomNum() {
        // nextInt(9000) gives 0 to 8999, so the result is always 1000 to 9999, which is four
        // digits.
        return 1000 + RANDOM.nextInt(9000);
    }

    /**
     * 指定位数的随机数字串
     */
    public static String getRamdom(int length) {
        StringBuilder sb = new StringBuilder();
        // Each digit is drawn independently from 0 to 9, so leading zeros are kept. A length of 0
        // or less gives an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * MD5，32 位小写十六进制；null 按空串处理
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(toBytes(str));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes negative bytes positive, and %02x pads each one to two
                // characters, so a 16-byte digest becomes 32 lowercase hex characters. For
                // example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is wrapped instead
            // of declared.
            throw new RuntimeException(e);
        }
    }

    /**
     * UTF-8 文本的 Base64（可能带换行，由调用方去掉）；null 按空串处理
     */
    public static String getBase64(String str) {
        return Base64.encodeToString(toBytes(str), Base64.DEFAULT);
    }

    private static byte[] toBytes(String str) {
        try {
            return (str == null ? "" : str).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this exception is wrapped in
            // the same way.
            throw new RuntimeException(e);
        }
    }
}
