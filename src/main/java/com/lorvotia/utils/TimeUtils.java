/*
 * Formats the current time with the given pattern in the default locale, using a new formatter on
 * each call.
 */
package com.lorvotia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    // 按格式返回当前时间
    public static String getNowTimeString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
